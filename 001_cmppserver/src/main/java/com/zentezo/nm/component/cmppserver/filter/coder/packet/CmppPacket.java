/*
 * Base class for protocol messages with a 12-byte big-endian header holding total length, command
 * id and sequence id. pack allocates a buffer of totalLength bytes and writes the header, leaving
 * the position at 12 for a subclass to append its body. unpack adopts a received buffer, reads the
 * header and checks its length against the command id and the current version, leaving the body
 * for the subclass to read. The version must therefore be set before unpack, because it chooses
 * between the two sets of lengths.
 */
package com.zentezo.nm.component.cmppserver.filter.coder.packet;

import java.io.Serializable;
import java.nio.ByteBuffer;

public abstract class CmppPacket extends Packet implements Serializable {

	private static final long serialVersionUID = 1L;

	public Object bizParams;

	public final static int CMPP_CONNECT = 0x00000001;

	public final static int CMPP_CONNECT_LENGTH = 39;

	/**
	 * Each response id is its request id with the top bit set: CMPP_CONNECT is 0x00000001 and
	 * CMPP_CONNECT_RESP is 0x80000001. The USMP ids follow the same rule.
	 */
	public final static int CMPP_CONNECT_RESP = 0x80000001;

	public final static int CMPP_CONNECT_RESP_LENGTH_V30 = 33;

	public final static int CMPP_CONNECT_RESP_LENGTH_V20 = 30;

	public final static int CMPP_TERMINATE = 0x00000002;

	public final static int CMPP_TERMINATE_LENGTH = 12;

	public final static int CMPP_TERMINATE_RESP = 0x80000002;

	public final static int CMPP_TERMINATE_RESP_LENGTH = 12;

	public final static int CMPP_SUBMIT = 0x00000004;

	public final static int CMPP_SUBMIT_LENGTH_MIN_V30 = 163;

	public final static int CMPP_SUBMIT_LENGTH_MIN_V20 = 136;

	public final static int CMPP_SUBMIT_RESP = 0x80000004;

	public final static int CMPP_SUBMIT_RESP_LENGTH_V30 = 24;

	public final static int CMPP_SUBMIT_RESP_LENGTH_V20 = 21;

	public final static int CMPP_DELIVER = 0x00000005;

	public final static int CMPP_DELIVER_LENGTH_MIN_V30 = 109;

	public final static int CMPP_DELIVER_LENGTH_MIN_V20 = 85;

	public final static int CMPP_DELIVER_RESP = 0x80000005;

	public final static int CMPP_DELIVER_RESP_LENGTH_V30 = 24;

	public final static int CMPP_DELIVER_RESP_LENGTH_V20 = 21;

	public final static int CMPP_QUERY = 0x00000006;

	public final static int CMPP_QUERY_LENGTH_V30 = -1;

	public final static int CMPP_QUERY_RESP = 0x80000006;

	public final static int CMPP_QUERY_RESP_LENGTH_V30 = -1;

	public final static int CMPP_CANCEL = 0x00000007;

	public final static int CMPP_CANCEL_LENGTH_V30 = -1;

	public final static int CMPP_CANCEL_RESP = 0x80000007;

	public final static int CMPP_CANCEL_RESP_LENGTH_V30 = -1;

	public final static int CMPP_ACTIVE_TEST = 0x00000008;

	public final static int CMPP_ACTIVE_TEST_LENGTH = 12;

	public final static int CMPP_ACTIVE_TEST_RESP = 0x80000008;

	/**
	 * One byte longer than the 12-byte header.
	 */
	public final static int CMPP_ACTIVE_TEST_RESP_LENGTH = 13;

	public final static int USMP_SUBMITPUSH = 0x10000001;

	public final static int USMP_SUBMITPUSH_LENGTH_MIN = 161;

	public final static int USMP_SUBMITPUSH_LENGTH_MAX = 3761;

	public final static int USMP_SUBMITPUSH_RESP = 0x90000001;

	public final static int USMP_SUBMITPUSH_RESP_LENGTH = 24;

	public final static int USMP_PUSHNOTIFY = 0x10000002;

	public final static int USMP_PUSHNOTIRY_LENGTH = 68;

	public final static int USMP_PUSHNOTIRY_RESP = 0x90000002;

	public final static int USMP_PUSHNOTIRY_RESP_LENGTH = 24;

	public final static int HEADER_LENGTH = 12;

	/**
	 * Starts as UNKNOW_VERSION, for which isVersion3 is false, so header checks use the V20
	 * lengths until setVersion is called.
	 */
	protected Version version = Version.UNKNOW_VERSION;

	protected int commandId;// 命令字
	protected int sequenceId;// 顺序号
	protected int totalLength;

	public CmppPacket() {
	}

	public CmppPacket(Version version) {
		this.version = version;
	}

	/**
	 * Shared placeholder packet whose unpack only reads and checks the header and whose pack
	 * returns null.
	 */
	public static CmppPacket UNKNOW_PACKET = new CmppPacket() {

		private static final long serialVersionUID = 1L;

		public byte[] pack() throws PacketException {
			return null;
		}

		public CmppPacket unpack(ByteBuffer buffer) throws PacketException {
			super.unpack(buffer);
			return this;
		}

	};

	/**
	 * 打包报文头
	 * 
	 * @throws PacketException
	 *             报文头打包失败
	 */
	private void packHeader(int totalLength, int commandId, int sequenceId) throws PacketException {
		try {
			// The buffer is sized for the whole packet, so totalLength must already include the
			// body before pack runs, or the subclass's body writes overflow the buffer.
			allocate(totalLength);
			putInt(totalLength);// 0
			putInt(commandId);// 4
			putInt(sequenceId);// 8
		} catch (Exception e) {
			throw new PacketException("Unexpected Exception on packing CmppPacket header: TotalLength=" + totalLength + ", CommandId=" + Integer.toHexString(commandId) + ", SequenceId=" + sequenceId, e);
		}
	}

	private void unpackHeader() throws PacketException {
		// A buffer with fewer than 4 bytes left fails here and is reported as a PacketException.
		try {
			totalLength = getInt();// 0
		} catch (Exception e) {
			throw new PacketException("Unexpected Exception on packing CmppPacket header: ", e);
		}
		if (totalLength < HEADER_LENGTH)
			throw new PacketException("CmppPacket header invalid: TotalLength=" + totalLength + ", CommandId=0x" + Integer.toHexString(commandId) + ", SequenceId=" + sequenceId);
		commandId = getInt();// 4
		sequenceId = getInt(); // 8
		// This fails when the command id has no case in isValidHeader, or when the length does not
		// match that case for the current version.
		if (!isValidHeader())
			throw new PacketException("CmppPacket header invalid: TotalLength=" + totalLength + ", CommandId=0x" + Integer.toHexString(commandId) + ", SequenceId=" + sequenceId);
	}

	protected boolean isValidHeader() {
		boolean r = false;
		// Fixed-size commands need an exact length. SUBMIT and DELIVER need more than their
		// minimum, so a version 3 submit of 163 bytes fails and one of 164 passes. USMP_SUBMITPUSH
		// accepts 161 to 3761 inclusive. Any command id without a case, such as
		// USMP_SUBMITPUSH_RESP or USMP_PUSHNOTIFY, leaves r false.
		switch (commandId) {
		case CMPP_CONNECT_RESP:
			// Example: a 33-byte connect response passes under a version 3 Version and fails under
			// any other Version, which expects 30 bytes.
			r = totalLength == (version.isVersion3() ? CMPP_CONNECT_RESP_LENGTH_V30 : CMPP_CONNECT_RESP_LENGTH_V20);
			break;
		case CMPP_TERMINATE_RESP:
			r = totalLength == CMPP_TERMINATE_RESP_LENGTH;
			break;
		case CMPP_SUBMIT_RESP:
			r = totalLength == (version.isVersion3() ? CMPP_SUBMIT_RESP_LENGTH_V30 : CMPP_SUBMIT_RESP_LENGTH_V20);
			break;
		case CMPP_DELIVER_RESP:
			r = totalLength == (version.isVersion3() ? CMPP_DELIVER_RESP_LENGTH_V30 : CMPP_DELIVER_RESP_LENGTH_V20);
			break;
		case CMPP_QUERY_RESP:
			r = totalLength == CMPP_QUERY_RESP_LENGTH_V30;
			break;
		case CMPP_CANCEL_RESP:
			r = totalLength == CMPP_CANCEL_RESP_LENGTH_V30;
			break;
		case CMPP_ACTIVE_TEST_RESP:
			r = totalLength == CMPP_ACTIVE_TEST_RESP_LENGTH;
			break;
		case CMPP_CONNECT:
			r = totalLength == CMPP_CONNECT_LENGTH;
			break;
		case CMPP_TERMINATE:
			r = totalLength == CMPP_TERMINATE_LENGTH;
			break;
		case CMPP_SUBMIT:
			r = totalLength > (version.isVersion3() ? CMPP_SUBMIT_LENGTH_MIN_V30 : CMPP_SUBMIT_LENGTH_MIN_V20);
			break;
		case CMPP_DELIVER:
			r = totalLength > (version.isVersion3() ? CMPP_DELIVER_LENGTH_MIN_V30 : CMPP_DELIVER_LENGTH_MIN_V20);
			break;
		case CMPP_QUERY:
			r = totalLength == CMPP_QUERY_LENGTH_V30;
			break;
		case CMPP_CANCEL:
			r = totalLength == CMPP_CANCEL_LENGTH_V30;
			break;
		case CMPP_ACTIVE_TEST:
			r = totalLength == CMPP_ACTIVE_TEST_LENGTH;
			break;
		// usmp
		case USMP_SUBMITPUSH:
			r = totalLength >= USMP_SUBMITPUSH_LENGTH_MIN && totalLength <= USMP_SUBMITPUSH_LENGTH_MAX;
			break;
		case USMP_PUSHNOTIRY_RESP:
			r = totalLength == USMP_PUSHNOTIRY_RESP_LENGTH;
			break;
		}
		return r;
	}

	public byte[] pack() throws PacketException {
		// Writes only the header into a fresh buffer and returns the whole backing array; a
		// subclass that calls this first then writes its body into the same buffer.
		packHeader(totalLength, commandId, sequenceId);
		return getBytes();
	}

	public CmppPacket unpack(ByteBuffer buffer) throws PacketException {
		// The packet keeps a reference to the caller's buffer and reads from its current position,
		// advancing it by 12.
		setByteBuffer(buffer);
		unpackHeader();
		return this;
	}

	public int getCommandId() {
		return commandId;
	}

	public void setCommandId(int commandId) {
		this.commandId = commandId;
	}

	public int getSequenceId() {
		return sequenceId;
	}

	public void setSequenceId(int sequenceId) {
		this.sequenceId = sequenceId;
	}

	public int getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(int totalLength) {
		this.totalLength = totalLength;
	}

	/**
	 * Must be called before unpack for responses, SUBMIT and DELIVER, whose accepted lengths
	 * depend on the version.
	 */
	public void setVersion(Version version) {
		this.version = version;
	}

}
