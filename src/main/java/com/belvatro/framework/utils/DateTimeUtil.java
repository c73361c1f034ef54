/*
 * Formats timestamps for display and computes whole-day or whole-minute gaps between two
 * millisecond times. The context-aware formatter falls back to the plain date formatter for
 * anything other than today or yesterday.
 */
package com.belvatro.framework.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateTimeUtil {

	public static final int MIN = 60000;
	public static final int DAY = 86400000;
	public static String formatTime(long time){
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			return formatter.format(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String formatTime(Context context,long when) {
		Time then = new Time();
		then.set(when);
		Time now = new Time();
		now.setToNow();

		int formatFlags = DateUtils.FORMAT_NO_NOON_MIDNIGHT
				| DateUtils.FORMAT_CAP_AMPM
				| DateUtils.FORMAT_ABBREV_ALL;
		formatFlags |= DateUtils.FORMAT_24HOUR;

		// Example: a time on 31 Dec seen on 1 Jan has a different year, so it shows as yyyy-MM-dd
		// rather than as yesterday. A future day in the same year gives a negative distance and
		// also falls through to the date.
		if (then.year != now.year) {
			return formatTime(when);
		} else if (then.yearDay != now.yearDay) {
			int dayDistance = now.yearDay - then.yearDay;
			if (dayDistance == 1) {
				formatFlags |= DateUtils.FORMAT_SHOW_TIME;
				return "昨天 " + DateUtils.formatDateTime(context, when, formatFlags);
			}
			return formatTime(when);
		} else {
			formatFlags |= DateUtils.FORMAT_SHOW_TIME;
			return "今天 " + DateUtils.formatDateTime(context, when, formatFlags);
		}
	}

	
	/**
	 * 计算俩个日期相差的天数
	 */
	public static int computeDay(Long oldDay,Long newDay){
		if(newDay > oldDay){
			long day =  newDay - oldDay;
			// The division truncates toward zero, so 90,000,000 ms apart gives 1 day, and a newDay
			// that is not after oldDay gives 0.
			return (int) (day / DAY);
		}
		return 0;
	}

	/**
	 * 计算俩个时间相差分钟数
	 */
	public static int computeMin(Long oldDay,Long newDay){
		if(newDay > oldDay){
			long day =  newDay - oldDay;
			return (int) (day / MIN);
		}
		return 0;
	}
}
