package com.allavel.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for times given in milliseconds since the epoch.
 */
public class DateUtil {

	/** Upcoming show time on a list row: "07月18日 20:30". */
	public static String transferLongToDate(long time) {
		return format("MM月dd日 HH:mm", time);
	}

	/** Start time on a detail page: "2016-07-18 20:30". */
	public static String formatLongDate(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** Time of a paid order: "2016-07-18 20:30:05". */
	public static String formatRewardDate(long time) {
		return format("yyyy-MM-dd HH:mm:ss", time);
	}

	/** Day of a show, as the watch history lists it: "2016.07.18". */
	public static String getLiveTime(long time) {
		return format("yyyy.MM.dd", time);
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}
}
