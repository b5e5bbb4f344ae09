/*
 * Formats and parses the app's time strings in three fixed patterns, with each call building its
 * own SimpleDateFormat in the default time zone. It also turns a parsed time into a today,
 * yesterday or date label, and a birthday into a sign using two parallel twelve-entry tables
 * indexed by month.
 */
package com.evvitix.yuexin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具: 时间字符串的格式化与解析
 */
public class DateUtil {
	public static final String FORMAT_LONG = "yyyy-MM-dd HH:mm:ss";
	public static final String FORMAT_MINUTE = "yyyy-MM-dd HH:mm";
	public static final String FORMAT_DATE = "yyyy-MM-dd";

	/**
	 * Sign i covers the days from XINGZUO_START[i-1] of month i-1 up to the day before
	 * XINGZUO_START[i] of month i, with index 0 being the sign that ends in January.
	 */
	private static final String[] XINGZUO = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座" };
	// 每个月中, 从这一天起是下一个星座
	private static final int[] XINGZUO_START = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	/** "yyyy-MM-dd HH:mm:ss" */
	public static String dateToStrLong(Date date) {
		return new SimpleDateFormat(FORMAT_LONG).format(date);
	}

	/** The time hours after cal, as "yyyy-MM-dd HH:mm". */
	public static String dateToStringLong(Calendar cal, int hours) {
		// Works on a clone, so the caller's calendar keeps its time.
		Calendar end = (Calendar) cal.clone();
		end.add(Calendar.HOUR_OF_DAY, hours);
		return new SimpleDateFormat(FORMAT_MINUTE).format(end.getTime());
	}

	/** The date days from today, as "yyyy-MM-dd". */
	public static String getDateByAdd(int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat(FORMAT_DATE).format(cal.getTime());
	}

	/** "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" before; the text itself when it is no time. */
	public static String getTimeDependToday(String time) {
		Date date;
		try {
			date = new SimpleDateFormat(FORMAT_LONG).parse(time);
		} catch (ParseException e) {
			return time;
		}
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar today = Calendar.getInstance();
		String clock = new SimpleDateFormat("HH:mm").format(date);
		if (sameDay(then, today))
			return clock;
		// Moving today back one day makes the second sameDay test match yesterday, even across a
		// month or year boundary.
		today.add(Calendar.DAY_OF_MONTH, -1);
		if (sameDay(then, today))
			return "昨天 " + clock;
		return new SimpleDateFormat("MM-dd HH:mm").format(date);
	}

	/** The sign of a birthday "yyyy-MM-dd"; "" when it is no date. */
	public static String getXingZuo(String birthday) {
		Date date;
		try {
			date = new SimpleDateFormat(FORMAT_DATE).parse(birthday);
		} catch (ParseException e) {
			return "";
		} catch (NullPointerException e) {
			return "";
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int month = cal.get(Calendar.MONTH);
		// For example, a birthday on day 25 of month 0 is not before 20, so it gets index 1; day
		// 25 of month 11 is not before 22, so it gets (11+1)%12 = 0 and wraps to the first sign.
		int index = cal.get(Calendar.DAY_OF_MONTH) < XINGZUO_START[month] ? month : (month + 1) % 12;
		return XINGZUO[index];
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		// Both fields are compared because a given day-of-year number recurs every year.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
