/*
 * Describes one in-site message: ids, a mark, the image, title and text, a link, its time, a type
 * and the uid it belongs to, all plain fields with accessors.
 */
package com.elroro.ophthalmology.bean;

/** An in-site message. */
public class ZNMessageBean {
	private int id;
	/**
	 * An int, 0 when never set; the class never changes it on its own.
	 */
	private int mark;
	/**
	 * Holds the id of related content, apart from the message's own id.
	 */
	private int contentId;
	private String img;
	private String content;
	private String title;
	private String url;
	/**
	 * Time as text, not parsed.
	 */
	private String createTime;
	/**
	 * A free string; no allowed values are enforced.
	 */
	private String type;
	private String uid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
