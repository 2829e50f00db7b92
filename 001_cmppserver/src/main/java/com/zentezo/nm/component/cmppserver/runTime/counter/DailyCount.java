/*
 * Counts events for the current calendar day and keeps the previous day's total. Every access
 * rolls the day first, under the object's lock.
 */
package com.zentezo.nm.component.cmppserver.runTime.counter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 今日与昨日的计数，跨天时今日的计数成为昨日的
 */
public class DailyCount {
	private String today = today();
	private long count;
	private long yesToDayCount;

	private static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/**
	 * Compares today's yyyyMMdd string with the stored one. If whole days pass with no access,
	 * yesterday holds the last active day's total. For example, 5 on day 1, nothing on day 2, and
	 * a read on day 3 give 5, not 0.
	 */
	private void roll() {
		String now = today();
		if (!now.equals(today)) {
			yesToDayCount = count;
			count = 0;
			today = now;
		}
	}

	synchronized void increment() {
		roll();
		count++;
	}

	public synchronized long getCount() {
		roll();
		return count;
	}

	public synchronized long getYesToDayCount() {
		roll();
		return yesToDayCount;
	}
}
