/*
 * Blank checks for strings, where whitespace-only counts as empty; isNotNull is the exact
 * negation.
 */
package com.letv.letvsdk.utils;

public class StringUtil {

	/**
	 * null、空串或只有空白都算空
	 */
	public static boolean isEmptyString(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 有内容的字符串
	 */
	public static boolean isNotNull(String str) {
		return !isEmptyString(str);
	}
}
