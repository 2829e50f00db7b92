/*
 * Provides a blocking socket client for tests that encodes packets with their own pack and decodes
 * replies with the server's decoder through a ProtocolCodecSession carrying the chosen version.
 * Sequence ids come from a static counter shared by every client in the JVM.
 */
package com.zentezo.nm.component.cmppserver;

import com.zentezo.nm.component.cmppserver.filter.coder.CmppCodecFactory;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppConnectPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppConnectRespPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.Version;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.ProtocolDecoder;

/**
 * 测试用的CMPP客户端，用项目自己的报文和解码器
 */
public class CmppClient {
	private static int sequence = 1;

	private Socket socket;
	private DataInputStream in;
	private Version version;
	private ProtocolCodecSession codecSession = new ProtocolCodecSession();
	private ProtocolDecoder decoder;

	public CmppClient(int port, Version version) throws IOException {
		socket = new Socket("127.0.0.1", port);
		// A read that waits 15 s fails, and read turns that into null.
		socket.setSoTimeout(15000);
		in = new DataInputStream(socket.getInputStream());
		this.version = version;
		codecSession.setAttribute(CmppCodecFactory.VERSION, version);
		decoder = new CmppCodecFactory().getDecoder(codecSession);
	}

	public static byte[] md5(byte[]... parts) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		for (byte[] part : parts) {
			md5.update(part);
		}
		return md5.digest();
	}

	public CmppConnectRespPacket connect(String user, String pass) throws Exception {
		CmppConnectPacket connect = new CmppConnectPacket();
		connect.setSourceAddr(user);
		connect.setCmppVersion(version.getVersion());
		// The authenticator hashes the same digits as the timestamp, matching the server's
		// ten-digit formatting.
		connect.setTimestamp(1210170102);
		connect.setAuthenticatorSource(md5(user.getBytes(), new byte[9], pass.getBytes(), "1210170102".getBytes()));
		send(connect);
		return (CmppConnectRespPacket) read();
	}

	public int send(CmppPacket packet) throws Exception {
		// An id is assigned only when it is 0, so a response can keep the id it copied from the
		// server's packet.
		if (packet.getSequenceId() == 0) {
			packet.setSequenceId(sequence++);
		}
		packet.setVersion(version);
		socket.getOutputStream().write(packet.pack());
		return packet.getSequenceId();
	}

	/**
	 * 读一个报文，连接关闭时返回null
	 */
	public CmppPacket read() throws Exception {
		int length;
		try {
			// End of stream and read timeout both surface as IOException here, so either one
			// returns null.
			length = in.readInt();
		} catch (IOException e) {
			return null;
		}
		byte[] frame = new byte[length];
		// The length is written back into the first four bytes because the decoder expects the
		// whole packet, including its length field.
		ByteBuffer.wrap(frame).putInt(length);
		in.readFully(frame, 4, length - 4);
		decoder.decode(codecSession, IoBuffer.wrap(frame), codecSession.getDecoderOutput());
		// Returns null when the decoder produced no packet.
		return (CmppPacket) codecSession.getDecoderOutputQueue().poll();
	}

	public void close() throws IOException {
		socket.close();
	}
}
