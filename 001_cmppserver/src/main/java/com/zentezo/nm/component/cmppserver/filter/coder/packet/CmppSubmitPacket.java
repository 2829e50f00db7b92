/*
 * Models CMPP_SUBMIT in its 2.0 and 3.0 layouts. pack works out Total_Length from the fixed part,
 * the number of destinations and the content length, then writes the fields in wire order. unpack
 * reads them back in that order, and the version decides terminal-id widths and whether the
 * 3.0-only fields or the 2.0 Reserve field are present. The destination count and content length
 * are single bytes on the wire and are taken from the array lengths when packing.
 */
package com.zentezo.nm.component.cmppserver.filter.coder.packet;

import java.nio.ByteBuffer;

/**
 * CMPP_SUBMIT，2.0与3.0的格式：
 * Msg_Id(8) Pk_total(1) Pk_number(1) Registered_Delivery(1) Msg_level(1) Service_Id(10) Fee_UserType(1)
 * Fee_terminal_Id(2.0为21，3.0为32) [3.0: Fee_terminal_type(1)] TP_pId(1) TP_udhi(1) Msg_Fmt(1) Msg_src(6)
 * FeeType(2) FeeCode(6) ValId_Time(17) At_Time(17) Src_Id(21) DestUsr_tl(1) Dest_terminal_Id(21或32 * DestUsr_tl)
 * [3.0: Dest_terminal_type(1)] Msg_Length(1) Msg_Content(Msg_Length) [2.0: Reserve(8)] [3.0: LinkID(20)]
 */
public class CmppSubmitPacket extends CmppPacket {

	private static final long serialVersionUID = 1L;

	private long msgId;
	/**
	 * Defaults of 1 and 1 describe a message in a single part.
	 */
	private byte pkTotal = 1;
	private byte pkNumber = 1;
	private byte registeredDelivery;
	private byte msgLevel;
	private String serviceId;
	private byte feeUserType;
	private String feeTerminalId;
	private byte feeTerminalType;
	private byte tpPid;
	private byte tpUdhi;
	private byte msgFmt;
	private String msgSrc;
	private String feeType;
	private String feeCode;
	private String valIdTime;
	private String atTime;
	private String srcId;
	/**
	 * Empty arrays let pack run with no destinations or content set, writing counts of 0.
	 */
	private String[] destTerminalId = new String[0];
	private byte destTerminalType;
	private byte[] msgContent = new byte[0];
	private String linkId;
	private String reserve;

	public CmppSubmitPacket() {
		commandId = CMPP_SUBMIT;
	}

	public CmppSubmitPacket(Version version) {
		super(version);
		commandId = CMPP_SUBMIT;
	}

	private int terminalIdLength() {
		return version.isVersion3() ? 32 : 21;
	}

	public byte[] pack() throws PacketException {
		boolean v3 = version.isVersion3();
		// The fixed body is 117 bytes up to DestUsr_tl, plus Msg_Length and Reserve for 2.0 (126),
		// or 129 plus Dest_terminal_type, Msg_Length and LinkID for 3.0 (151). Example: 2.0 with
		// two destinations and 10 content bytes gives HEADER_LENGTH + 126 + 2*21 + 10 =
		// HEADER_LENGTH + 178.
		totalLength = HEADER_LENGTH + (v3 ? 129 + 1 + 1 + 20 : 117 + 1 + 8)
				+ terminalIdLength() * destTerminalId.length + msgContent.length;
		super.pack();
		putLong(msgId);
		put(pkTotal);
		put(pkNumber);
		put(registeredDelivery);
		put(msgLevel);
		putStringRightPad(serviceId, 10);
		put(feeUserType);
		putStringRightPad(feeTerminalId, terminalIdLength());
		if (v3) {
			put(feeTerminalType);
		}
		put(tpPid);
		put(tpUdhi);
		put(msgFmt);
		putStringRightPad(msgSrc, 6);
		putStringRightPad(feeType, 2);
		putStringRightPad(feeCode, 6);
		putStringRightPad(valIdTime, 17);
		putStringRightPad(atTime, 17);
		putStringRightPad(srcId, 21);
		// DestUsr_tl comes from the array length, so it always matches the number of ids written
		// next.
		put((byte) destTerminalId.length);
		for (String terminalId : destTerminalId) {
			putStringRightPad(terminalId, terminalIdLength());
		}
		if (v3) {
			put(destTerminalType);
		}
		// Msg_Length is likewise the content array length.
		put((byte) msgContent.length);
		put(msgContent);
		if (v3) {
			putStringRightPad(linkId, 20);
		} else {
			putStringRightPad(reserve, 8);
		}
		return getBytes();
	}

	public CmppPacket unpack(ByteBuffer buffer) throws PacketException {
		super.unpack(buffer);
		boolean v3 = version.isVersion3();
		try {
			msgId = getLong();
			pkTotal = get();
			pkNumber = get();
			registeredDelivery = get();
			msgLevel = get();
			serviceId = getString(10);
			feeUserType = get();
			feeTerminalId = getString(terminalIdLength());
			if (v3) {
				feeTerminalType = get();
			}
			tpPid = get();
			tpUdhi = get();
			msgFmt = get();
			msgSrc = getString(6);
			feeType = getString(2);
			feeCode = getString(6);
			valIdTime = getString(17);
			atTime = getString(17);
			srcId = getString(21);
			// The destination count is read as unsigned, and each id is read at the version's
			// width.
			destTerminalId = new String[get() & 0xFF];
			for (int i = 0; i < destTerminalId.length; i++) {
				destTerminalId[i] = getString(terminalIdLength());
			}
			if (v3) {
				destTerminalType = get();
			}
			// The content array is sized by the unsigned Msg_Length byte, then filled.
			msgContent = new byte[get() & 0xFF];
			get(msgContent);
			if (v3) {
				linkId = getString(20);
			} else {
				reserve = getString(8);
			}
		} catch (RuntimeException e) {
			throw new PacketException("CMPP_SUBMIT body invalid: TotalLength=" + totalLength, e);
		}
		return this;
	}

	/**
	 * 接收号码，以逗号分隔
	 */
	public String getDestTerminateIds() {
		// Joins the ids with commas; no destinations gives an empty string.
		StringBuilder sb = new StringBuilder();
		for (String terminalId : destTerminalId) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(terminalId);
		}
		return sb.toString();
	}

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public byte getPkTotal() {
		return pkTotal;
	}

	public void setPkTotal(byte pkTotal) {
		this.pkTotal = pkTotal;
	}

	public byte getPkNumber() {
		return pkNumber;
	}

	public void setPkNumber(byte pkNumber) {
		this.pkNumber = pkNumber;
	}

	public byte getRegisteredDelivery() {
		return registeredDelivery;
	}

	public void setRegisteredDelivery(byte registeredDelivery) {
		this.registeredDelivery = registeredDelivery;
	}

	public byte getMsgLevel() {
		return msgLevel;
	}

	public void setMsgLevel(byte msgLevel) {
		this.msgLevel = msgLevel;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public byte getFeeUserType() {
		return feeUserType;
	}

	public void setFeeUserType(byte feeUserType) {
		this.feeUserType = feeUserType;
	}

	public String getFeeTerminalId() {
		return feeTerminalId;
	}

	public void setFeeTerminalId(String feeTerminalId) {
		this.feeTerminalId = feeTerminalId;
	}

	public byte getFeeTerminalType() {
		return feeTerminalType;
	}

	public void setFeeTerminalType(byte feeTerminalType) {
		this.feeTerminalType = feeTerminalType;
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

	public String getMsgSrc() {
		return msgSrc;
	}

	public void setMsgSrc(String msgSrc) {
		this.msgSrc = msgSrc;
	}

	public String getFeeType() {
		return feeType;
	}

	public void setFeeType(String feeType) {
		this.feeType = feeType;
	}

	public String getFeeCode() {
		return feeCode;
	}

	public void setFeeCode(String feeCode) {
		this.feeCode = feeCode;
	}

	public String getValIdTime() {
		return valIdTime;
	}

	public void setValIdTime(String valIdTime) {
		this.valIdTime = valIdTime;
	}

	public String getAtTime() {
		return atTime;
	}

	public void setAtTime(String atTime) {
		this.atTime = atTime;
	}

	public String getSrcId() {
		return srcId;
	}

	public void setSrcId(String srcId) {
		this.srcId = srcId;
	}

	public String[] getDestTerminalId() {
		return destTerminalId;
	}

	public void setDestTerminalId(String[] destTerminalId) {
		this.destTerminalId = destTerminalId;
	}

	public byte getDestTerminalType() {
		return destTerminalType;
	}

	public void setDestTerminalType(byte destTerminalType) {
		this.destTerminalType = destTerminalType;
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

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public String getReserve() {
		return reserve;
	}

	public void setReserve(String reserve) {
		this.reserve = reserve;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("CMPP_SUBMIT:");
		sb.append("Sequence_Id=").append(sequenceId);
		sb.append(",Msg_Id=").append(msgId);
		sb.append(",Pk_total=").append(pkTotal);
		sb.append(",Pk_number=").append(pkNumber);
		sb.append(",Registered_Delivery=").append(registeredDelivery);
		sb.append(",Service_Id=").append(serviceId);
		sb.append(",Msg_Fmt=").append(msgFmt);
		sb.append(",Msg_src=").append(msgSrc);
		sb.append(",Src_Id=").append(srcId);
		sb.append(",Dest_terminal_Id=").append(getDestTerminateIds());
		// Uses the same Msg_Fmt charset rule as CMPP_DELIVER for the log text.
		sb.append(",Msg_Content=").append(CmppDeliverPacket.contentToString(msgContent, msgFmt));
		sb.append(",LinkID=").append(linkId);
		return sb.toString();
	}

}
