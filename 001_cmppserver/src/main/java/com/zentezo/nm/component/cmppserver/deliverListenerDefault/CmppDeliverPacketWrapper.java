/*
 * Pairs a deliver packet with the time it was wrapped, so a reader can hold the packet back until
 * at least 1000 ms have passed since wrapping.
 */
package com.zentezo.nm.component.cmppserver.deliverListenerDefault;

import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppDeliverPacket;

public class CmppDeliverPacketWrapper {


    public CmppDeliverPacketWrapper(CmppDeliverPacket cmppDeliverPacket) {
        // The timestamp is set only here, so replacing the packet through the setter keeps the
        // original age.
        this.createTime = System.currentTimeMillis();
        this.cmppDeliverPacket = cmppDeliverPacket;
    }

    public CmppDeliverPacket getCmppDeliverPacket() {
        return cmppDeliverPacket;
    }

    public void setCmppDeliverPacket(CmppDeliverPacket cmppDeliverPacket) {
        this.cmppDeliverPacket = cmppDeliverPacket;
    }

    // 生成时间
    private long createTime;
    private CmppDeliverPacket cmppDeliverPacket;


    // 生成后至少等待的毫秒数
    private int toExpiredTime = 1000;
    /**
     * 超时逻辑，当前时间与生成时间间隔过小的情况下，等待足够的毫秒值
     */
    public void toExpired() {
        // Example: wrapped 300 ms ago gives time 300, below 1000, so the thread sleeps 700 ms. At
        // 1000 or more it returns at once.
        long time = System.currentTimeMillis() - createTime;
        if (time < toExpiredTime) {
            try {
                // 等待到超时阈值
                Thread.sleep(this.toExpiredTime - time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
