/*
 * Formats the current time with a new SimpleDateFormat on each call, and renders how long ago a
 * millisecond timestamp was.
 */
package com.zentezo.nm.component.commonUtil.date;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 当前时间，yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurDateTime() {
		return getCurDateTimeFormat("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 按pattern格式化的当前时间
	 */
	public static String getCurDateTimeFormat(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * millis距今多久，如"12秒前"；0为"无"
	 */
	public static String getTimeFromCurrent(long millis) {
		if (millis == 0) {
			return "无";
		}
		// Whole seconds, truncated. For example, 150 seconds ago gives 2分钟前, and a future
		// timestamp gives a negative number of seconds.
		long sec = (System.currentTimeMillis() - millis) / 1000;
		if (sec < 60) {
			return sec + "秒前";
		}
		if (sec < 60 * 60) {
			return sec / 60 + "分钟前";
		}
		if (sec < 24 * 60 * 60) {
			return sec / (60 * 60) + "小时前";
		}
		return sec / (24 * 60 * 60) + "天前";
	}
}
