/*
 * Pairs one single-recipient submit packet with its own response packet, whose msgId is set per
 * recipient, so ProcessSubmitManager can process and auto-deliver each recipient separately.
 */
package com.zentezo.nm.component.cmppserver.handler;

import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppSubmitPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppSubmitRespPacket;

class SubmitReqResp{
	CmppSubmitPacket cmppSubmitPacket;
	CmppSubmitRespPacket cmppSubmitRespPacket;
	SubmitReqResp(CmppSubmitPacket cmppSubmitPacket, CmppSubmitRespPacket cmppSubmitRespPacket) {
		this.cmppSubmitPacket = cmppSubmitPacket;
		this.cmppSubmitRespPacket = cmppSubmitRespPacket;
	}
}
