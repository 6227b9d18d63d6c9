/*
 * Each call reads the clock anew, so separate calls made near midnight can mix parts of two days.
 */
package com.elroro.ophthalmology.calendar.view;

import java.util.Calendar;

/** Today's date parts; the month counts from 1. */
public class DateUtil {

	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static int getMonth() {
		// Calendar.MONTH counts from 0, so adding 1 gives 1 for January and 12 for December.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getCurrentMonthDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}
}
