/*
 * Prototype-scoped counter. Each increment updates a per-second speed counter and a daily counter,
 * then records the time of the call. Each part locks separately, so the three updates are not
 * atomic together.
 */
package com.zentezo.nm.component.cmppserver.runTime.counter;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 计数：总数与速度、今日与昨日、最后计数时间
 */
@Scope("prototype")
@Component
public class Counter {
	private SpeedCounter speedCounter = new SpeedCounter();
	private DailyCount dailyCount = new DailyCount();
	private volatile long lastCountTimes;

	public void increment() {
		speedCounter.increment();
		dailyCount.increment();
		lastCountTimes = System.currentTimeMillis();
	}

	public SpeedCounter getSpeedCounter() {
		return speedCounter;
	}

	public DailyCount getDailyCount() {
		return dailyCount;
	}

	public long getLastCountTimes() {
		return lastCountTimes;
	}
}
