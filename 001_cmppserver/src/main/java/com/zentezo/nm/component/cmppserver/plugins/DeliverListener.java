/*
 * Plugin contract that, given a user name, supplies a ready CMPP deliver packet for that user.
 */
package com.zentezo.nm.component.cmppserver.plugins;

import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppDeliverPacket;

public interface DeliverListener {
    /**
     * 根据用户返回对应的deliver消息
     */
    CmppDeliverPacket getDeliver(String user);
}
