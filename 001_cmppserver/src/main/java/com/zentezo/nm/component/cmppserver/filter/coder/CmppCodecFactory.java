/*
 * Turns the CMPP byte stream into packet objects and back for MINA. The decoder keeps unread bytes
 * per session in the BUFFER attribute, appends each read, and cuts as many whole frames as the
 * buffer holds, using Total_Length. For each frame it picks a packet class from Command_Id, gives
 * it the session's VERSION attribute (UNKNOW_VERSION if absent) and lets the packet unpack its own
 * body. The encoder writes whatever the packet's pack() returns. One encoder and one decoder
 * instance serve all sessions; all per-session state lives in session attributes.
 */
package com.zentezo.nm.component.cmppserver.filter.coder;

import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppActiveTestPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppActiveTestRespPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppConnectPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppConnectRespPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppDeliverPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppDeliverRespPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppSubmitPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppSubmitRespPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppTerminatePacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppTerminateRespPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.PacketException;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.Version;

import java.nio.ByteBuffer;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderAdapter;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.springframework.stereotype.Service;

/**
 * CMPP编解码：解码按Total_Length等齐一帧，再按Command_Id和会话登录的版本解包；编码写出pack()的结果
 */
@Service
public class CmppCodecFactory implements ProtocolCodecFactory {

	/**
	 * 会话中保存登录版本({@link Version})的属性名
	 */
	public static final String VERSION = "cmpp.version";

	/**
	 * 一帧的最大长度
	 */
	private static final int MAX_LENGTH = 4096;

	/**
	 * 会话中保存未成帧字节的属性名
	 */
	private static final String BUFFER = "cmpp.buffer";

	/**
	 * Holds no state of its own; the partial-frame buffer is kept per session so frames from
	 * different connections never mix.
	 */
	private ProtocolDecoder decoder = new ProtocolDecoderAdapter() {
		@Override
		public void decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
			IoBuffer buffer = (IoBuffer) session.getAttribute(BUFFER);
			if (buffer == null) {
				// Starts at 256 bytes and grows with auto-expand, so a frame up to MAX_LENGTH fits
				// even if it arrives in many reads.
				buffer = IoBuffer.allocate(256).setAutoExpand(true);
				session.setAttribute(BUFFER, buffer);
			}
			// Append the new bytes, then flip so reading starts at the oldest unread byte.
			buffer.put(in);
			buffer.flip();
			try {
				// A single read can hold several frames; the loop ends when the rest is too short
				// for a whole frame.
				while (decodeFrame(session, buffer, out)) {
					// 一次读到的可能有多帧
				}
			} finally {
				// Compact moves the unread tail to the front and leaves the buffer ready for the
				// next put; it runs in finally, so the bytes still left are kept even when
				// decoding throws.
				buffer.compact();
			}
		}
	};

	/**
	 * 够一帧时解出一个报文并返回true
	 */
	private static boolean decodeFrame(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		// Four bytes are needed to read Total_Length.
		if (in.remaining() < 4) {
			return false;
		}
		// Absolute getInt peeks without moving the position, so a short frame stays in place. For
		// example, with 10 bytes buffered and Total_Length 12, the method returns false and
		// consumes nothing.
		int totalLength = in.getInt(in.position());
		// Lengths below the header size or above 4096 cannot be CMPP, so the stream is rejected
		// rather than waiting for bytes that may never come.
		if (totalLength < CmppPacket.HEADER_LENGTH || totalLength > MAX_LENGTH) {
			throw new ProtocolDecoderException("not CMPP: Total_Length=" + totalLength);
		}
		if (in.remaining() < totalLength) {
			return false;
		}
		byte[] bytes = new byte[totalLength];
		in.get(bytes);
		// The version stored on the session decides which 2.0 or 3.0 layout the body uses; before
		// it is set, UNKNOW_VERSION is used.
		Version version = (Version) session.getAttribute(VERSION, Version.UNKNOW_VERSION);
		// Command_Id is the int at offset 4 of the frame, after Total_Length.
		CmppPacket packet = newPacket(ByteBuffer.wrap(bytes).getInt(4));
		packet.setVersion(version);
		try {
			out.write(packet.unpack(ByteBuffer.wrap(bytes)));
		} catch (PacketException e) {
			// Packet errors are rethrown as decoder errors, so MINA reports them through its
			// normal decode-failure path.
			throw new ProtocolDecoderException(e);
		}
		return true;
	}

	private ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
		@Override
		public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
			// The message must be a CmppPacket; any other object fails the cast.
			out.write(IoBuffer.wrap(((CmppPacket) message).pack()));
		}
	};

	/**
	 * Maps each of the ten known Command_Id values to an empty packet of that type; any other id
	 * ends decoding with an exception.
	 */
	private static CmppPacket newPacket(int commandId) throws ProtocolDecoderException {
		switch (commandId) {
		case CmppPacket.CMPP_CONNECT:
			return new CmppConnectPacket();
		case CmppPacket.CMPP_CONNECT_RESP:
			return new CmppConnectRespPacket();
		case CmppPacket.CMPP_SUBMIT:
			return new CmppSubmitPacket();
		case CmppPacket.CMPP_SUBMIT_RESP:
			return new CmppSubmitRespPacket();
		case CmppPacket.CMPP_DELIVER:
			return new CmppDeliverPacket();
		case CmppPacket.CMPP_DELIVER_RESP:
			return new CmppDeliverRespPacket();
		case CmppPacket.CMPP_ACTIVE_TEST:
			return new CmppActiveTestPacket();
		case CmppPacket.CMPP_ACTIVE_TEST_RESP:
			return new CmppActiveTestRespPacket();
		case CmppPacket.CMPP_TERMINATE:
			return new CmppTerminatePacket();
		case CmppPacket.CMPP_TERMINATE_RESP:
			return new CmppTerminateRespPacket();
		default:
			throw new ProtocolDecoderException("not CMPP: Command_Id=0x" + Integer.toHexString(commandId));
		}
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) {
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) {
		return decoder;
	}
}
