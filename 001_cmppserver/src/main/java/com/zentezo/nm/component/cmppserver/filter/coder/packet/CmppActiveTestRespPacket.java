/*
 * Models CMPP_ACTIVE_TEST_RESP, which is the header followed by one reserved byte. The constructor
 * fixes its length and command id, and pack and unpack handle that byte after the base class
 * handles the header.
 */
package com.zentezo.nm.component.cmppserver.filter.coder.packet;

import java.nio.ByteBuffer;

public class CmppActiveTestRespPacket extends CmppPacket {

	private static final long serialVersionUID = 1L;

	private byte reserved;

	public CmppActiveTestRespPacket() {
		totalLength = CMPP_ACTIVE_TEST_RESP_LENGTH;
		commandId = CMPP_ACTIVE_TEST_RESP;
	}

	public byte[] pack() throws PacketException {
		super.pack();
		// The single reserved byte is the whole body.
		put(reserved);
		return getBytes();
	}

	public CmppPacket unpack(ByteBuffer buffer) throws PacketException {
		super.unpack(buffer);
		reserved = get();
		return this;
	}

	public byte getReserved() {
		return reserved;
	}

	public void setReserved(byte reserved) {
		this.reserved = reserved;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("CMPP_ACTIVE_TEST_RESP:");
		sb.append("Sequence_Id=").append(sequenceId);
		sb.append(",Reserved=").append(reserved);
		return sb.toString();
	}

}
