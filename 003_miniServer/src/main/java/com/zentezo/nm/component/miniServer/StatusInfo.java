/*
 * Counts open connections in an atomic integer, so open and close can be called from different
 * threads without a lock.
 */
package com.zentezo.nm.component.miniServer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 服务器状态：当前打开的连接数
 */
public class StatusInfo {

	private AtomicInteger connections = new AtomicInteger();

	public void open() {
		connections.incrementAndGet();
	}

	public void close() {
		connections.decrementAndGet();
	}
}
