/*
 * Plain data holder for a guide entry: an int id, a title and two addresses, url and fileUrl, each
 * with a getter and a setter that do no conversion.
 */
package unnamed;

public class GuideBean {
	private int id;
	private String title;
	private String url;
	private String fileUrl;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getFileUrl() { return fileUrl; }
	public void setFileUrl(String fileUrl) { this.fileUrl = fileUrl; }
}
