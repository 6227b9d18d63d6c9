/*
 * Holds one extra-slot booking's fields. openId and type can be set but not read back through this
 * class, while createTime, nickName, photo and typeName have getters.
 */
package unnamed;

/** One extra-slot booking of a day (morning, afternoon or evening). */
public class DateRecord {
	private String createTime;
	private String nickName;
	private String openId;
	private String photo;
	/**
	 * A number kept beside typeName, its text; nothing here keeps the two in step.
	 */
	private int type;
	private String typeName;

	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getNickName() { return nickName; }
	public void setNickName(String nickName) { this.nickName = nickName; }
	public void setOpenId(String openId) { this.openId = openId; }
	public String getPhoto() { return photo; }
	public void setPhoto(String photo) { this.photo = photo; }
	public void setType(int type) { this.type = type; }
	public String getTypeName() { return typeName; }
	public void setTypeName(String typeName) { this.typeName = typeName; }
}
