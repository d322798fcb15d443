/*
 * Formats the current date with a caller-given pattern, and turns a count of seconds into a
 * clock-style duration string.
 */
package com.gardetor.android.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间格式化
 */
public class DateUtil {

	/**
	 * 当前时间按 pattern 格式化，如 "MM-dd HH:mm"
	 */
	public static String getCurrDateStr(String pattern) {
		// A fresh formatter per call means no instance is shared between threads. It uses the
		// default locale and time zone.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * 秒数转为时长文字：不足一小时为 "mm:ss"，否则 "h:mm:ss"，如 125 为 "02:05"，3725 为 "1:02:05"
	 */
	public static String formatLongToTimeStr(Integer seconds) {
		int h = seconds / 3600;
		int m = seconds % 3600 / 60;
		int s = seconds % 60;
		return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
	}
}
