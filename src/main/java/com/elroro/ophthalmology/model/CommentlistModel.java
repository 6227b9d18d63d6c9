/*
 * Holds one comment of a detail reply. Gson fills the fields by name, and code can only read them.
 * subcomment holds its replies as CommentlistModel_New entries and is null if the reply lacks that
 * key.
 */
package com.elroro.ophthalmology.model;

import java.util.List;

/** A comment with its replies. */
public class CommentlistModel {
	private int id;
	private String avatar;
	private int authen;
	private String reply;
	private String txt;
	private String release_date;
	private List<CommentlistModel_New> subcomment;

	public int getId() {
		return id;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getAuthen() {
		return authen;
	}

	public String getReply() {
		return reply;
	}

	public String getTxt() {
		return txt;
	}

	public String getRelease_date() {
		return release_date;
	}

	public List<CommentlistModel_New> getSubcomment() {
		return subcomment;
	}
}
