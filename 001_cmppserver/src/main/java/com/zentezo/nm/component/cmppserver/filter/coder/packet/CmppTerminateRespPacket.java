/*
 * Header-only terminate response: totalLength is fixed at 12, so pack yields a 12-byte array and
 * unpack accepts exactly 12 bytes.
 */
package com.zentezo.nm.component.cmppserver.filter.coder.packet;

import java.nio.ByteBuffer;

public class CmppTerminateRespPacket extends CmppPacket {

	private static final long serialVersionUID = 1L;

	public CmppTerminateRespPacket() {
		// sequenceId stays 0 unless setSequenceId is called before pack.
		totalLength = HEADER_LENGTH;
		commandId = CMPP_TERMINATE_RESP;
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
		sb.append("CMPP_TERMINATE_RESP:");
		sb.append("Sequence_Id=").append(sequenceId);
		return sb.toString();
	}

}
