/*
 * Formats epoch-millisecond times with SimpleDateFormat fixed to GMT and the China locale, and
 * works out a whole-year age from a birthday given in seconds. Every formatter goes through
 * getTimeStr, so its output reads the instant's GMT fields without any shift.
 */
package com.dranefen.doctor.android.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间格式化. 与 entity/Time 相同,按 GMT 格式化: 服务器时间是当作 GMT 存的北京时间,
 * 调用者需要时自己加 8 小时
 */
public class DateUtils {

	private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

	public static String getTimeStr(long time, String pattern) {
		// A new formatter on each call keeps SimpleDateFormat, which is not thread-safe, from
		// being shared; Locale.CHINA makes EEEE print Chinese weekday names.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		format.setTimeZone(GMT);
		return format.format(new Date(time));
	}

	/**
	 * 如 2015-06-01 14:30
	 */
	public static String getDefaultTimeStr(long time) {
		return getTimeStr(time, "yyyy-MM-dd HH:mm");
	}

	public static String getHHMMTimeStr(long time) {
		return getTimeStr(time, "HH:mm");
	}

	/**
	 * 如 06-01
	 */
	public static String getDateMonthDay(long time) {
		return getTimeStr(time, "MM-dd");
	}

	/**
	 * 如 2015-06-01 星期一
	 */
	public static String getYYMMDDWEEKStr(long time) {
		return getTimeStr(time, "yyyy-MM-dd EEEE");
	}

	/**
	 * 由出生日期(秒)算周岁
	 */
	public static String getDiffYear(long birthday) {
		Calendar birth = Calendar.getInstance(GMT);
		birth.setTimeInMillis(birthday * 1000);
		Calendar now = Calendar.getInstance(GMT);
		// Only the current time is shifted 8 hours, so today is the UTC+8 calendar date; the
		// birthday is read unshifted.
		now.setTimeInMillis(System.currentTimeMillis() + 8 * 3600 * 1000);
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// Subtracts one while this year's birthday is still ahead, e.g. born on day 200 of 1990
		// and today is day 150 of 2020: 30 - 1 = 29.
		if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		return String.valueOf(age);
	}
}
