/*
 * A plain holder of a consultation's id, appeal, summary, name and creation time, the time kept as
 * text. isReply and isEnd are ints stored as given, and nothing here limits their values. Every
 * field has both a getter and a setter.
 */
package com.elroro.ophthalmology.bean;

/** A consultation of the consultation list. */
public class HuizhenBean {
	private int id;
	private String appeal;
	private String summary;
	private String name;
	private String createTime;
	private int isReply;
	private int isEnd;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAppeal() {
		return appeal;
	}

	public void setAppeal(String appeal) {
		this.appeal = appeal;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getIsReply() {
		return isReply;
	}

	public void setIsReply(int isReply) {
		this.isReply = isReply;
	}

	public int getIsEnd() {
		return isEnd;
	}

	public void setIsEnd(int isEnd) {
		this.isEnd = isEnd;
	}
}
