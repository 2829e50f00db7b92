/*
 * Keeps a running total and the number of events in the previous whole second, all under the
 * object's lock.
 */
package com.zentezo.nm.component.cmppserver.runTime.counter;

/**
 * 总数与即时速度(上一秒的计数)
 */
public class SpeedCounter {
	private long count;
	private long second;
	private long countInSecond;
	private long countPerSec;

	private void roll(long now) {
		if (now != second) {
			// Only the immediately preceding second counts. For example, 7 events in second 100
			// read at second 101 give 7, but read at second 102 give 0.
			countPerSec = now == second + 1 ? countInSecond : 0;
			countInSecond = 0;
			second = now;
		}
	}

	synchronized void increment() {
		roll(System.currentTimeMillis() / 1000);
		count++;
		countInSecond++;
	}

	public synchronized long getCount() {
		return count;
	}

	public synchronized long getCountPerSec() {
		roll(System.currentTimeMillis() / 1000);
		return countPerSec;
	}
}
