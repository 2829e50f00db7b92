/*
 * Counts failures with an atomic running total, a daily counter and the time of the latest
 * increment. FailCounter builds its per-reason breakdown on this class.
 */
package com.zentezo.nm.component.cmppserver.runTime.counter;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 失败(或拒绝)计数：总数、今日与昨日、最后计数时间
 */
public class FailDetailCounter {
	private AtomicLong count = new AtomicLong();
	private DailyCount dailyCount = new DailyCount();
	/**
	 * Milliseconds since the epoch; it stays 0 until the first increment.
	 */
	private volatile long lastCountTimes;

	public void increment() {
		count.incrementAndGet();
		dailyCount.increment();
		lastCountTimes = System.currentTimeMillis();
	}

	public long getCount() {
		return count.get();
	}

	public DailyCount getDailyCount() {
		return dailyCount;
	}

	public long getLastCountTimes() {
		return lastCountTimes;
	}
}
