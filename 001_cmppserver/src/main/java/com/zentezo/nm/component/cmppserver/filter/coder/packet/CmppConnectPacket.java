/*
 * Models the login request CMPP_CONNECT. The constructor fixes its length and command id. pack
 * writes the header through the base class and then the four body fields in wire order, and unpack
 * reads them back in the same order. Because the layout does not depend on the negotiated version,
 * one fixed length serves every session.
 */
package com.zentezo.nm.component.cmppserver.filter.coder.packet;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * CMPP_CONNECT：Source_Addr(6) AuthenticatorSource(16) Version(1) Timestamp(4)
 */
public class CmppConnectPacket extends CmppPacket {

	private static final long serialVersionUID = 1L;

	private String sourceAddr;
	/**
	 * Preset to 16 bytes so that unpack can fill it in place and pack can write it without a
	 * setter call.
	 */
	private byte[] authenticatorSource = new byte[16];
	private byte cmppVersion;
	private int timestamp;

	public CmppConnectPacket() {
		totalLength = CMPP_CONNECT_LENGTH;
		commandId = CMPP_CONNECT;
	}

	public byte[] pack() throws PacketException {
		super.pack();
		// Source_Addr is padded on the right to exactly 6 bytes.
		putStringRightPad(sourceAddr, 6);
		put(authenticatorSource, 0, 16);
		put(cmppVersion);
		putInt(timestamp);
		return getBytes();
	}

	public CmppPacket unpack(ByteBuffer buffer) throws PacketException {
		super.unpack(buffer);
		// Fields are read in the same order pack writes them; changing one side alone would shift
		// every later field.
		sourceAddr = getString(6);
		get(authenticatorSource);
		cmppVersion = get();
		timestamp = getInt();
		return this;
	}

	public String getSourceAddr() {
		return sourceAddr;
	}

	public void setSourceAddr(String sourceAddr) {
		this.sourceAddr = sourceAddr;
	}

	public byte[] getAuthenticatorSource() {
		return authenticatorSource;
	}

	public void setAuthenticatorSource(byte[] authenticatorSource) {
		this.authenticatorSource = authenticatorSource;
	}

	public byte getCmppVersion() {
		return cmppVersion;
	}

	public void setCmppVersion(byte cmppVersion) {
		this.cmppVersion = cmppVersion;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("CMPP_CONNECT:");
		sb.append("Sequence_Id=").append(sequenceId);
		sb.append(",Source_Addr=").append(sourceAddr);
		sb.append(",AuthenticatorSource=").append(Arrays.toString(authenticatorSource));
		// Masking with 0xFF prints the byte as unsigned, so (byte) 0x80 shows as 80 rather than
		// ffffff80.
		sb.append(",Version=0x").append(Integer.toHexString(cmppVersion & 0xFF));
		sb.append(",Timestamp=").append(timestamp);
		return sb.toString();
	}

}
