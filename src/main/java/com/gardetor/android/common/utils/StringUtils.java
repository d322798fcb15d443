package com.gardetor.android.common.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null 或 "" 为空
	 */
	public static boolean isEmpty(String str) {
		// Whitespace such as " " counts as not empty.
		return str == null || str.length() == 0;
	}
}
