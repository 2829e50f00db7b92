/*
 * Models CMPP_SUBMIT_RESP, which echoes a Msg_Id and a Result. The Result width depends on the
 * version (4 bytes in 3.0, 1 in 2.0), so pack picks the total length from the version before
 * writing, and unpack reads the matching width.
 */
package com.zentezo.nm.component.cmppserver.filter.coder.packet;

import java.nio.ByteBuffer;

/**
 * CMPP_SUBMIT_RESP：Msg_Id(8) Result(2.0为1，3.0为4)
 */
public class CmppSubmitRespPacket extends CmppPacket {

	private static final long serialVersionUID = 1L;

	/**
	 * Result value that signals success.
	 */
	public static final int RESULT_OK = 0;

	private long msgId;
	private int result;

	public CmppSubmitRespPacket() {
		commandId = CMPP_SUBMIT_RESP;
	}

	public CmppSubmitRespPacket(Version version) {
		super(version);
		commandId = CMPP_SUBMIT_RESP;
	}

	public byte[] pack() throws PacketException {
		// The length is set from the version before super.pack() runs.
		totalLength = version.isVersion3() ? CMPP_SUBMIT_RESP_LENGTH_V30 : CMPP_SUBMIT_RESP_LENGTH_V20;
		super.pack();
		putLong(msgId);
		if (version.isVersion3()) {
			putInt(result);
		} else {
			// In 2.0 only the low byte of result is written.
			put((byte) result);
		}
		return getBytes();
	}

	public CmppPacket unpack(ByteBuffer buffer) throws PacketException {
		super.unpack(buffer);
		msgId = getLong();
		// A 2.0 result byte is read as unsigned, so 0xFF gives 255.
		result = version.isVersion3() ? getInt() : get() & 0xFF;
		return this;
	}

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("CMPP_SUBMIT_RESP:");
		sb.append("Sequence_Id=").append(sequenceId);
		sb.append(",Msg_Id=").append(msgId);
		sb.append(",Result=").append(result);
		return sb.toString();
	}

}
