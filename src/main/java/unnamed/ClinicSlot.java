package unnamed;

/** One clinic-hours cell: weekday, time of day and the doctor's note. */
public class ClinicSlot {
	private String desc;
	private int id;
	private String timeSlot;
	private String week;

	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
	public void setId(int id) { this.id = id; }
	public void setTimeSlot(String timeSlot) { this.timeSlot = timeSlot; }
	public void setWeek(String week) { this.week = week; }
}
