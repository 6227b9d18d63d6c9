package unnamed;

import java.util.ArrayList;

/** A comment on a ShiGuang article: a reply's fields, its id, and its replies (never null). */
public class CommentItem extends ReplyItem {
	private int id;
	private ArrayList<ReplyItem> replies = new ArrayList<ReplyItem>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ArrayList<ReplyItem> getReplies() {
		return replies;
	}

	public void setReplies(ArrayList<ReplyItem> replies) {
		this.replies = replies;
	}
}
