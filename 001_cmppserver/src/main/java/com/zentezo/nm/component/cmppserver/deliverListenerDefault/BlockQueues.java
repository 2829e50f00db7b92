/*
 * Keeps one unbounded blocking FIFO queue per ID string. Either take or put creates the queue on
 * first use, so a consumer can block on an ID before anything has been queued for it.
 */
package com.zentezo.nm.component.cmppserver.deliverListenerDefault;

import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;

/**
 *
 * 用户拉取信息
 **/
public class BlockQueues<T> {
    /**
     * Hashtable synchronizes each single get or put. The check-then-create steps below still need
     * the synchronized block so two threads never install separate queues for one ID.
     */
    private Hashtable<String, LinkedBlockingQueue<T>> queues = new Hashtable<>();

    public T take(String aspId) {
        if (queues.get(aspId) == null) {
            synchronized (this) {
                if (queues.get(aspId) == null) {
                    queues.put(aspId, new LinkedBlockingQueue<>());
                }
            }
        }
        try {
            // Blocks until an item exists for this ID. On interruption the flag is restored and
            // null is returned.
            return queues.get(aspId).take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    public boolean put(String aspId, T packet) {

        if (queues.get(aspId) == null) {
            synchronized (this) {
                if (queues.get(aspId) == null) {
                    queues.put(aspId, new LinkedBlockingQueue<>());
                }
            }
        }
        try {
            queues.get(aspId).put(packet);
        } catch (InterruptedException e) {
        }
        return true;
    }
}
