/*
 * Holds four text fields of a patient's case summary: date, type name, description and diagnosis.
 * Each has a plain getter and setter, and nothing checks or converts the values, so any may be
 * null.
 */
package unnamed;

/** A patient's case summary on the patient detail page. */
public class CaseInfo {
	/**
	 * Kept as text; it is never parsed as a date.
	 */
	private String caseDate;
	private String typeName;
	private String description;
	private String diagnose;

	public String getCaseDate() { return caseDate; }
	public void setCaseDate(String caseDate) { this.caseDate = caseDate; }
	public String getTypeName() { return typeName; }
	public void setTypeName(String typeName) { this.typeName = typeName; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getDiagnose() { return diagnose; }
	public void setDiagnose(String diagnose) { this.diagnose = diagnose; }
}
