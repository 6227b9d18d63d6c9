/*
 * Holds the time and description of one income or charge line as two plain text fields with
 * getters and setters.
 */
package unnamed;

/** One income/charge line: when and what. */
public class ChargeRecord {
	private String dateTime;
	private String description;

	public String getDateTime() { return dateTime; }
	public void setDateTime(String dateTime) { this.dateTime = dateTime; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
}
