package com.zentezo.nm.component.cmppserver.plugins;

import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppSubmitPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppSubmitRespPacket;

/**
 * 收到短信后的回调处理接口
 */
public interface ProcessSubmit {
    /**
     * 对消息进行处理，返回RESULT_OK时（开启autoDeliver的情况下）将产生一条凭空而成的deliver.
     * 否则认为发送者提交消息失败，不产生deliver.
     */
    int process(CmppSubmitPacket cmppSubmitPacket, CmppSubmitRespPacket cmppSubmitRespPacket, String auth, String clientIp);

}
