/*
 * Plain holder for one comment entry whose fields, including id, are all strings stored without
 * parsing or checks.
 */
package com.elroro.ophthalmology.bean;

/**
 * 评论
 */
public class Comment {
	/**
	 * 评论者
	 */
	private String nickname;
	/**
	 * 回复时间
	 */
	private String minute_diff;
	/**
	 * 发布时间
	 */
	private String release_date;
	/**
	 * 回复者
	 */
	private String reply;
	/**
	 * 回复内容
	 */
	private String txt;
	/**
	 * ID
	 */
	private String id;
	
	/**
	 * All accessors pass values straight through with no trimming or defaults, so any field that
	 * was never set reads as null and callers must convert ids or times themselves.
	 */
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getMinute_diff() {
		return minute_diff;
	}
	public void setMinute_diff(String minute_diff) {
		this.minute_diff = minute_diff;
	}
	public String getRelease_date() {
		return release_date;
	}
	public void setRelease_date(String release_date) {
		this.release_date = release_date;
	}
	public String getReply() {
		return reply;
	}
	public void setReply(String reply) {
		this.reply = reply;
	}
	public String getTxt() {
		return txt;
	}
	public void setTxt(String txt) {
		this.txt = txt;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
}
