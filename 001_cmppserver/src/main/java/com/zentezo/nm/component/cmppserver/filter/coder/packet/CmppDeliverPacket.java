/*
 * Models CMPP_DELIVER, both as an ordinary short message and as a status report. When
 * registeredDelivery is set, the report fields (ismgMsgId through smscSequence) stand in for
 * Msg_Content. Otherwise msgContent is sent as it is. The version picks the terminal-id width (32
 * or 21) and adds either the 3.0 fields (Src_terminal_type, LinkID) or the 2.0 Reserved field.
 * contentLength() is used both for Total_Length and for the Msg_Length byte, so the two always
 * agree.
 */
package com.zentezo.nm.component.cmppserver.filter.coder.packet;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * CMPP_DELIVER，2.0与3.0的格式：
 * Msg_Id(8) Dest_Id(21) Service_Id(10) TP_pid(1) TP_udhi(1) Msg_Fmt(1) Src_terminal_Id(2.0为21，3.0为32)
 * [3.0: Src_terminal_type(1)] Registered_Delivery(1) Msg_Length(1) Msg_Content [2.0: Reserved(8)] [3.0: LinkID(20)]
 * 状态报告时Msg_Content为：Msg_Id(8) Stat(7) Submit_time(10) Done_time(10) Dest_terminal_Id(21或32) SMSC_sequence(4)
 */
public class CmppDeliverPacket extends CmppPacket {

	private static final long serialVersionUID = 1L;

	/**
	 * 自动生成deliver时对应submit的时间
	 */
	public long autoDeliverSubmitTime;

	private long msgId;
	private String destId;
	private String serviceId;
	private byte tpPid;
	private byte tpUdhi;
	private byte msgFmt;
	private String srcTerminalId;
	private byte srcTerminalType;
	private boolean registeredDelivery;
	/**
	 * Empty rather than null, so that pack and contentLength work for a message with no content
	 * set.
	 */
	private byte[] msgContent = new byte[0];
	private String linkId;
	private String reserved;
	// 状态报告
	private long ismgMsgId;
	private String stat;
	private String submitTime;
	private String doneTime;
	private String destTerminalId;
	private int smscSequence;

	public CmppDeliverPacket() {
		commandId = CMPP_DELIVER;
	}

	public CmppDeliverPacket(Version version) {
		super(version);
		commandId = CMPP_DELIVER;
	}

	private int terminalIdLength() {
		// Width of every terminal-id field: 32 bytes in 3.0, 21 in 2.0.
		return version.isVersion3() ? 32 : 21;
	}

	private int contentLength() {
		// A report body has a fixed size: 8+7+10+10+21+4 = 60 bytes in 2.0 and 71 in 3.0. For
		// other messages the size is the length of msgContent.
		return registeredDelivery ? 8 + 7 + 10 + 10 + terminalIdLength() + 4 : msgContent.length;
	}

	public byte[] pack() throws PacketException {
		boolean v3 = version.isVersion3();
		// Total length is the version's minimum plus the content, so a 2.0 report packs to
		// CMPP_DELIVER_LENGTH_MIN_V20 + 60.
		totalLength = (v3 ? CMPP_DELIVER_LENGTH_MIN_V30 : CMPP_DELIVER_LENGTH_MIN_V20) + contentLength();
		super.pack();
		putLong(msgId);
		putStringRightPad(destId, 21);
		putStringRightPad(serviceId, 10);
		put(tpPid);
		put(tpUdhi);
		put(msgFmt);
		putStringRightPad(srcTerminalId, terminalIdLength());
		if (v3) {
			put(srcTerminalType);
		}
		put((byte) (registeredDelivery ? 1 : 0));
		// The same value as in Total_Length, cast to one byte.
		put((byte) contentLength());
		// In a report msgContent is ignored, and only the report fields are written.
		if (registeredDelivery) {
			putLong(ismgMsgId);
			putStringRightPad(stat, 7);
			putStringRightPad(submitTime, 10);
			putStringRightPad(doneTime, 10);
			putStringRightPad(destTerminalId, terminalIdLength());
			putInt(smscSequence);
		} else {
			put(msgContent);
		}
		if (v3) {
			putStringRightPad(linkId, 20);
		} else {
			putStringRightPad(reserved, 8);
		}
		return getBytes();
	}

	public CmppPacket unpack(ByteBuffer buffer) throws PacketException {
		super.unpack(buffer);
		boolean v3 = version.isVersion3();
		try {
			msgId = getLong();
			destId = getString(21);
			serviceId = getString(10);
			tpPid = get();
			tpUdhi = get();
			msgFmt = get();
			srcTerminalId = getString(terminalIdLength());
			if (v3) {
				srcTerminalType = get();
			}
			// Only the value 1 marks a report; every other value is read as an ordinary message.
			registeredDelivery = get() == 1;
			// Read as unsigned, so 0xC8 gives 200.
			int length = get() & 0xFF;
			// The report branch does not use the length byte; the fixed report layout decides how
			// many bytes are read.
			if (registeredDelivery) {
				ismgMsgId = getLong();
				stat = getString(7);
				submitTime = getString(10);
				doneTime = getString(10);
				destTerminalId = getString(terminalIdLength());
				smscSequence = getInt();
			} else {
				msgContent = new byte[length];
				get(msgContent);
			}
			if (v3) {
				linkId = getString(20);
			} else {
				reserved = getString(8);
			}
		} catch (RuntimeException e) {
			throw new PacketException("CMPP_DELIVER body invalid: TotalLength=" + totalLength, e);
		}
		return this;
	}

	/**
	 * 按Msg_Fmt解码短信内容：8为UCS2，15为GBK，其他为ASCII
	 */
	public static String contentToString(byte[] content, byte msgFmt) {
		// A null content gives null instead of failing.
		if (content == null) {
			return null;
		}
		try {
			// For example, msgFmt 0 decodes one character per byte through ISO-8859-1, and msgFmt
			// 8 decodes two bytes per character.
			return new String(content, msgFmt == 8 ? "UTF-16BE" : msgFmt == 15 ? "GBK" : "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			// If the JVM lacks the charset, the result is null rather than an exception.
			return null;
		}
	}

	/**
	 * 是否为状态报告
	 */
	public boolean isSMSReport() {
		// Reads the same flag as isRegisteredDelivery.
		return registeredDelivery;
	}

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public String getDestId() {
		return destId;
	}

	public void setDestId(String destId) {
		this.destId = destId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public byte getTpPid() {
		return tpPid;
	}

	public void setTpPid(byte tpPid) {
		this.tpPid = tpPid;
	}

	public byte getTpUdhi() {
		return tpUdhi;
	}

	public void setTpUdhi(byte tpUdhi) {
		this.tpUdhi = tpUdhi;
	}

	public byte getMsgFmt() {
		return msgFmt;
	}

	public void setMsgFmt(byte msgFmt) {
		this.msgFmt = msgFmt;
	}

	public String getSrcTerminalId() {
		return srcTerminalId;
	}

	public void setSrcTerminalId(String srcTerminalId) {
		this.srcTerminalId = srcTerminalId;
	}

	public byte getSrcTerminalType() {
		return srcTerminalType;
	}

	public void setSrcTerminalType(byte srcTerminalType) {
		this.srcTerminalType = srcTerminalType;
	}

	public boolean isRegisteredDelivery() {
		return registeredDelivery;
	}

	public void setRegisteredDelivery(boolean registeredDelivery) {
		this.registeredDelivery = registeredDelivery;
	}

	public byte[] getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(byte[] msgContent) {
		this.msgContent = msgContent;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) throws UnsupportedEncodingException {
		this.linkId = linkId;
	}

	public String getReserved() {
		return reserved;
	}

	public void setReserved(String reserved) {
		this.reserved = reserved;
	}

	public long getIsmgMsgId() {
		return ismgMsgId;
	}

	public void setIsmgMsgId(long ismgMsgId) {
		this.ismgMsgId = ismgMsgId;
	}

	public String getStat() {
		return stat;
	}

	public void setStat(String stat) {
		this.stat = stat;
	}

	public String getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}

	public String getDoneTime() {
		return doneTime;
	}

	public void setDoneTime(String doneTime) {
		this.doneTime = doneTime;
	}

	public String getDestTerminalId() {
		return destTerminalId;
	}

	public void setDestTerminalId(String destTerminalId) {
		this.destTerminalId = destTerminalId;
	}

	public int getSmscSequence() {
		return smscSequence;
	}

	public void setSmscSequence(int smscSequence) {
		this.smscSequence = smscSequence;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("CMPP_DELIVER:");
		sb.append("Sequence_Id=").append(sequenceId);
		sb.append(",Msg_Id=").append(msgId);
		sb.append(",Dest_Id=").append(destId);
		sb.append(",Service_Id=").append(serviceId);
		sb.append(",Msg_Fmt=").append(msgFmt);
		sb.append(",Src_terminal_Id=").append(srcTerminalId);
		sb.append(",Registered_Delivery=").append(registeredDelivery);
		if (registeredDelivery) {
			sb.append(",Report[Msg_Id=").append(ismgMsgId);
			sb.append(",Stat=").append(stat);
			sb.append(",Submit_time=").append(submitTime);
			sb.append(",Done_time=").append(doneTime);
			sb.append(",Dest_terminal_Id=").append(destTerminalId);
			sb.append(",SMSC_sequence=").append(smscSequence).append("]");
		} else {
			// Content is decoded with contentToString so the log shows text; LinkID is printed for
			// both versions, which gives null on a 2.0 packet unless set.
			sb.append(",Msg_Content=").append(contentToString(msgContent, msgFmt));
		}
		sb.append(",LinkID=").append(linkId);
		return sb.toString();
	}

}
