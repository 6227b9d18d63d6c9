/*
 * Data holder for one day of extra slots: weekday and date as text, and the booking count, which
 * ScheduleGridAdapter shows only when above zero.
 */
package unnamed;

/** One day of the doctor's extra-slot schedule. */
public class ScheduleDay {
	private int count;
	private String plusDate;
	private String week;

	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
	public String getPlusDate() { return plusDate; }
	public void setPlusDate(String plusDate) { this.plusDate = plusDate; }
	public String getWeek() { return week; }
	public void setWeek(String week) { this.week = week; }
}
