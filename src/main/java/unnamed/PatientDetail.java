/*
 * Data holder for one patient's detail page. It keeps a nickname, creation time, category name and
 * photo, a plus entry made of a date, a flag and two int coordinates, and the nested PatientInfo,
 * CaseInfo and ResultItem list. It does no conversion.
 */
package unnamed;

import java.util.ArrayList;

/** A patient as the patient detail page shows him: profile, case summary, results, extra slot. */
public class PatientDetail {
	private String nickname, createTime, typeName, photo, plusDate;
	private boolean hasPlus;
	/**
	 * Both coordinates are 0 until their setters are called.
	 */
	private int plusX, plusY;
	private PatientInfo patientInfo;
	private CaseInfo caseInfo;
	/**
	 * Null until setResultList is called, since nothing here creates an empty list, unlike
	 * PatientGroup.
	 */
	private ArrayList<ResultItem> resultList;

	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getTypeName() { return typeName; }
	public void setTypeName(String typeName) { this.typeName = typeName; }
	public String getPhoto() { return photo; }
	public void setPhoto(String photo) { this.photo = photo; }
	public String getPlusDate() { return plusDate; }
	public void setPlusDate(String plusDate) { this.plusDate = plusDate; }
	public boolean hasPlus() { return hasPlus; }
	public void setHasPlus(boolean hasPlus) { this.hasPlus = hasPlus; }
	public void setPlusX(int plusX) { this.plusX = plusX; }
	public void setPlusY(int plusY) { this.plusY = plusY; }
	public void setPatientInfo(PatientInfo patientInfo) { this.patientInfo = patientInfo; }
	public void setCaseInfo(CaseInfo caseInfo) { this.caseInfo = caseInfo; }
	public void setResultList(ArrayList<ResultItem> resultList) { this.resultList = resultList; }
}
