/*
 * Data holder for one tag with its id and text and a selected flag read and written through
 * isSelected and setSelected; createTime is only ever set.
 */
package unnamed;

/** One speciality tag the doctor can choose for the profile. */
public class TagItem {
	private int id;
	private String createTime;
	private String tag;
	private boolean selected;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getTag() { return tag; }
	public void setTag(String tag) { this.tag = tag; }
	public boolean isSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }
}
