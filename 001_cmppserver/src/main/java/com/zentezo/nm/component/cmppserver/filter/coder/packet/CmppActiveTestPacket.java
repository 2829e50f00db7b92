/*
 * Models CMPP_ACTIVE_TEST, a header-only packet: the constructor fixes its length and command id,
 * pack writes just the header through the base class, and unpack reads only the header.
 */
package com.zentezo.nm.component.cmppserver.filter.coder.packet;

import java.nio.ByteBuffer;

public class CmppActiveTestPacket extends CmppPacket {

	private static final long serialVersionUID = 1L;

	public CmppActiveTestPacket() {
		totalLength = CMPP_ACTIVE_TEST_LENGTH;
		commandId = CMPP_ACTIVE_TEST;
	}

	public byte[] pack() throws PacketException {
		super.pack();
		return getBytes();
	}

	public CmppPacket unpack(ByteBuffer buffer) throws PacketException {
		super.unpack(buffer);
		return this;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("CMPP_ACTIVE_TEST:");
		sb.append("Sequence_Id=").append(sequenceId);
		return sb.toString();
	}

}
