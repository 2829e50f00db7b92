/*
 * Models CMPP_TERMINATE, a header-only packet: the constructor fixes its length and command id,
 * and pack and unpack handle only the header through the base class.
 */
package com.zentezo.nm.component.cmppserver.filter.coder.packet;

import java.nio.ByteBuffer;

public class CmppTerminatePacket extends CmppPacket {

	private static final long serialVersionUID = 1L;

	public CmppTerminatePacket() {
		totalLength = CMPP_TERMINATE_LENGTH;
		commandId = CMPP_TERMINATE;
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
		sb.append("CMPP_TERMINATE:");
		sb.append("Sequence_Id=").append(sequenceId);
		return sb.toString();
	}

}
