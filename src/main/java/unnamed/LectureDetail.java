package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A ShiGuang article: its page address, title and comments. */
public class LectureDetail {
	private int id;
	private String title;
	private String info;
	private int count;
	private String createTime;
	private String webUrl;
	private List<CommentItem> comments = new ArrayList<CommentItem>();

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	/** The page path relative to the server, as set by setWebUrl. */
	public String getUrlPath() {
		return webUrl;
	}

	public List<CommentItem> getComments() {
		return comments;
	}

	public void setComments(List<CommentItem> comments) {
		this.comments = comments;
	}
}
