/*
 * Describes one comment: its author, praise counts, the id of the answer it belongs to, its
 * attachments, and another comment of the same type that it replies to. Attachments use a nested
 * Files that adds nothing to RoundTableReplyBean.Files, so both share one set of fields.
 */
package com.elroro.ophthalmology.bean;

import java.util.ArrayList;

/** A comment on a round-table answer, with the comment it replies to. */
public class RoundTableCommentBean {
	private int id;
	/**
	 * Kept as an int, separate from praiseNum; this class does not keep the two in step.
	 */
	private int myPraise;
	private int praiseNum;
	/**
	 * Holds only the id of the answer, not the answer itself.
	 */
	private int roundTableReplyId;
	private String content;
	private String createTime;
	private UserBean user;
	/**
	 * null until setFiles is called.
	 */
	private ArrayList<Files> files;
	/**
	 * Same type as this class, so replies nest; null ends the chain, and anything walking it must
	 * stop there.
	 */
	private RoundTableCommentBean roundTableComment;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMyPraise() {
		return myPraise;
	}

	public void setMyPraise(int myPraise) {
		this.myPraise = myPraise;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public int getRoundTableReplyId() {
		return roundTableReplyId;
	}

	public void setRoundTableReplyId(int roundTableReplyId) {
		this.roundTableReplyId = roundTableReplyId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	public ArrayList<Files> getFiles() {
		return files;
	}

	public void setFiles(ArrayList<Files> files) {
		this.files = files;
	}

	public RoundTableCommentBean getRoundTableComment() {
		return roundTableComment;
	}

	public void setRoundTableComment(RoundTableCommentBean roundTableComment) {
		this.roundTableComment = roundTableComment;
	}

	/** A picture or video attached to a comment. */
	public static class Files extends RoundTableReplyBean.Files {
	}
}
