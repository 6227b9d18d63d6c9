/*
 * Plain data holder for one reply, with its text, release date and author details, filled through
 * setters and read back through getters.
 */
package unnamed;

/** A reply under a ShiGuang comment. */
public class ReplyItem {
	private String txt;
	private String releaseDate;
	/**
	 * Links the reply to the item it answers; this class only stores it.
	 */
	private int parentId;
	private boolean authen;
	private String avatar;
	private String nickname;

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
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
}
