/*
 * Counts calls per wall-clock second under the object's lock. The previous second's count is
 * logged when the first call of a new second arrives, so the last busy second is logged only after
 * another call.
 */
package com.zentezo.nm.component.commonUtil.flow;

import org.apache.log4j.Logger;

/**
 * 统计每秒调用次数，有调用的一秒结束后以debug输出 "name: N/s"
 */
public class InvokeRate {
	private static Logger logger = Logger.getLogger(InvokeRate.class);

	private String name;
	private long second;
	private int count;

	public InvokeRate(String name) {
		this.name = name;
	}

	public synchronized void count() {
		long now = System.currentTimeMillis() / 1000;
		if (now != second) {
			if (count > 0) {
				logger.debug(name + ": " + count + "/s");
			}
			second = now;
			count = 0;
		}
		count++;
	}
}
