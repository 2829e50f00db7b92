/*
 * Serves deliver packets per ID from queued wrappers, returning each packet only once it is at
 * least 1000 ms old.
 */
package com.zentezo.nm.component.cmppserver.deliverListenerDefault;

import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppDeliverPacket;
import com.zentezo.nm.component.cmppserver.plugins.DeliverListener;

public class DeliverListenerImpl extends BlockQueues<CmppDeliverPacketWrapper> implements DeliverListener {

    public static DeliverListenerImpl instance = new DeliverListenerImpl();

    @Override
    public CmppDeliverPacket getDeliver(String aspId) {
        // Reads through the shared static instance, so every caller sees the same queues. Null
        // here means the blocking take was interrupted.
        CmppDeliverPacketWrapper cmppDeliverPacketWrapper = instance.take(aspId);
        if (cmppDeliverPacketWrapper == null) {
            return null;
        }
        // 等待超时
        cmppDeliverPacketWrapper.toExpired();
        return cmppDeliverPacketWrapper.getCmppDeliverPacket();
    }
}
