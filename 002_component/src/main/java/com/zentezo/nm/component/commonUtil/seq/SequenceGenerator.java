/*
 * Hands out cyclic sequence numbers between min and max under the object's lock.
 */
package com.zentezo.nm.component.commonUtil.seq;

/**
 * 循环序列号，从min到max，到max后回到min
 */
public class SequenceGenerator {
	private long min;
	private long max;
	private long current;

	private SequenceGenerator(long min, long max) {
		this.min = min;
		this.max = max;
		this.current = min;
	}

	public static SequenceGenerator getSequenceGenerator(long min, long max) {
		return new SequenceGenerator(min, max);
	}

	/**
	 * 返回当前值，并前进1+skip(其后skip个值留给调用者)；放不下时从min开始
	 */
	public synchronized long next(short skip) {
		// Reserves a block of 1+skip values. For example, with min 1, max 10, current 9 and skip
		// 2, 9+2 exceeds 10, so the result is 1 and current becomes 4.
		if (current + skip > max) {
			current = min;
		}
		long result = current;
		current += 1 + skip;
		if (current > max) {
			current = min;
		}
		return result;
	}
}
