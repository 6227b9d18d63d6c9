/*
 * One row of a patient list: openId, nickname, photo, section, category id and name, creation
 * date, and a selection flag, all set and read through plain accessors.
 */
package unnamed;

/** A patient row of the doctor's lists; checked marks him for a mass message. */
public class PatientItem {
    private String openId;
    private String nickName;
    private String photo;
    private String section;
    private String typeId;
    private String typeName;
    private String createDate;
    /**
     * False until setChecked(true), so a new row starts unselected.
     */
    private boolean checked;

    public String getOpenId() { return openId; }
    public void setOpenId(String openId) { this.openId = openId; }
    /**
     * Returns the nickName exactly as set, or null if it was never set, with no fallback to
     * another field.
     */
    public String getDisplayName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public void setSection(String section) { this.section = section; }
    public void setTypeId(String typeId) { this.typeId = typeId; }
    public String getTypeName() { return typeName; }
    public void setTypeName(String typeName) { this.typeName = typeName; }
    public String getCreateDate() { return createDate; }
    public void setCreateDate(String createDate) { this.createDate = createDate; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
