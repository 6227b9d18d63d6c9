/*
 * Data holder for one picture of a result; only the url is read back, and ResultListAdapter loads
 * it, adding the base address when it does not start with http.
 */
package unnamed;

/** One picture of a patient's examination result. */
public class ResultImage {
	private int id;
	private String typeName;
	private int fkResultId;
	private String url;

	public void setId(int id) { this.id = id; }
	public void setTypeName(String typeName) { this.typeName = typeName; }
	public void setFkResultId(int fkResultId) { this.fkResultId = fkResultId; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
}
