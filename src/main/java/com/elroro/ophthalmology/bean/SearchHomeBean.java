/*
 * Holds one search hit with an id, title, title image, creation time, type and url, each a plain
 * field with a getter and setter.
 */
package com.elroro.ophthalmology.bean;

/** A result of the site search. */
public class SearchHomeBean {
	private int id;
	private String title;
	private String titleImg;
	private String createTime;
	/**
	 * A free string; this class does not limit which values it takes, so a caller branching on it
	 * must handle unknown ones.
	 */
	private String type;
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleImg() {
		return titleImg;
	}

	public void setTitleImg(String titleImg) {
		this.titleImg = titleImg;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
