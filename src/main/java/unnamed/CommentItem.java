package unnamed;

import java.util.ArrayList;

/** A comment on a ShiGuang article with its replies (never null). */
public class CommentItem {
	private int id;
	private boolean authen;
	private String avatar;
	private String nickname;
	private int parentId;
	private String releaseDate;
	private String txt;
	private ArrayList<ReplyItem> replies = new ArrayList<ReplyItem>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isAuthen() {
		return authen;
	}

	public void setAuthen(boolean authen) {
		this.authen = authen;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public ArrayList<ReplyItem> getReplies() {
		return replies;
	}

	public void setReplies(ArrayList<ReplyItem> replies) {
		this.replies = replies;
	}
}
