/*
 * Models CMPP_CONNECT_RESP, whose Status width depends on the version: 3.0 uses a 4-byte int and
 * 2.0 a single byte. The packet's length is therefore picked in pack from the version, not in the
 * constructor. The codec creates it with the no-argument constructor and sets the version before
 * unpack; the Version constructor is for building replies.
 */
package com.zentezo.nm.component.cmppserver.filter.coder.packet;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * CMPP_CONNECT_RESP：Status(2.0为1，3.0为4) AuthenticatorISMG(16) Version(1)
 */
public class CmppConnectRespPacket extends CmppPacket {

	private static final long serialVersionUID = 1L;

	private int status;
	private byte[] authenticatorISMG = new byte[16];
	private byte cmppVersion;

	public CmppConnectRespPacket() {
		commandId = CMPP_CONNECT_RESP;
	}

	public CmppConnectRespPacket(Version version) {
		super(version);
		commandId = CMPP_CONNECT_RESP;
	}

	public byte[] pack() throws PacketException {
		// The length is chosen from the version before super.pack() runs, because it differs by
		// three bytes between 2.0 and 3.0.
		totalLength = version.isVersion3() ? CMPP_CONNECT_RESP_LENGTH_V30 : CMPP_CONNECT_RESP_LENGTH_V20;
		super.pack();
		if (version.isVersion3()) {
			putInt(status);
		} else {
			// In 2.0 only the low byte of status is written.
			put((byte) status);
		}
		put(authenticatorISMG, 0, 16);
		put(cmppVersion);
		return getBytes();
	}

	public CmppPacket unpack(ByteBuffer buffer) throws PacketException {
		super.unpack(buffer);
		// A 2.0 status byte is read as unsigned, so 0xFF becomes 255, not -1.
		status = version.isVersion3() ? getInt() : get() & 0xFF;
		get(authenticatorISMG);
		cmppVersion = get();
		return this;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public byte[] getAuthenticatorISMG() {
		return authenticatorISMG;
	}

	public void setAuthenticatorISMG(byte[] authenticatorISMG) {
		this.authenticatorISMG = authenticatorISMG;
	}

	public byte getCmppVersion() {
		return cmppVersion;
	}

	public void setCmppVersion(byte cmppVersion) {
		this.cmppVersion = cmppVersion;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("CMPP_CONNECT_RESP:");
		sb.append("Sequence_Id=").append(sequenceId);
		sb.append(",Status=").append(status);
		sb.append(",AuthenticatorISMG=").append(Arrays.toString(authenticatorISMG));
		sb.append(",Version=0x").append(Integer.toHexString(cmppVersion & 0xFF));
		return sb.toString();
	}

}
