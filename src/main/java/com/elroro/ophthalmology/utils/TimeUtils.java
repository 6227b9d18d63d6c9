package com.elroro.ophthalmology.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	/** A duration in milliseconds as mm:ss. */
	public static String format(long millis) {
		long seconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** A time in milliseconds (as text) in the given date pattern. */
	public static String formatTime(String pattern, String millis) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(millis)));
	}
}
