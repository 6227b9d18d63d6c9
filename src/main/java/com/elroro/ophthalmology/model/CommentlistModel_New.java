package com.elroro.ophthalmology.model;

/** A reply to a comment. */
public class CommentlistModel_New {
	private String reply;
	private String txt;

	public String getReply() {
		return reply;
	}

	public String getTxt() {
		return txt;
	}
}
