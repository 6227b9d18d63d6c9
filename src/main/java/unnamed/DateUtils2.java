package unnamed;

import java.util.Calendar;

/** Reads one part of a "yyyy-MM-dd" date. */
public class DateUtils2 {
	/** part 1 is the day, 2 the month, 3 the year; a date that can't be read counts as today. */
	public static int getDatePart(String date, int part) {
		String[] p = date == null ? new String[0] : date.trim().split("\\D+");
		if (p.length < 3 || part < 1 || part > 3) {
			Calendar c = Calendar.getInstance();
			return part == 3 ? c.get(Calendar.YEAR) : part == 2 ? c.get(Calendar.MONTH) + 1 : c.get(Calendar.DAY_OF_MONTH);
		}
		return Integer.parseInt(p[3 - part]);
	}
}
