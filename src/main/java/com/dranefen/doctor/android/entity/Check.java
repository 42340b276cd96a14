/*
 * Null-safe helpers that turn any object into text and parse strings into numbers, with -1
 * returned on failure instead of an exception.
 */
package com.dranefen.doctor.android.entity;

/**
 * 空值与数字转换
 */
public class Check {

	/**
	 * null 转成空串,其余取 toString()
	 */
	public static String checkStr(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 不是数字时为 -1
	 */
	public static Float checkDouble(String str) {
		try {
			return Float.valueOf(str);
		} catch (Exception e) {
			// Any failure maps to -1, including null input (which Float.valueOf rejects), so
			// callers cannot tell a parsed -1 from bad text.
			return -1f;
		}
	}

	/**
	 * 不是整数时为 -1
	 */
	public static Integer checkInt(String str) {
		try {
			return Integer.valueOf(str);
		} catch (Exception e) {
			return -1;
		}
	}
}
