/*
 * Holds banner data. It is Serializable, so it can be passed as an Intent extra. Title, flag,
 * position, createTime and updateTime have setters only, so this class can fill them but not read
 * them back. The other fields have both getters and setters. The int fields read 0 until set.
 */
package com.elroro.ophthalmology.bean;

import java.io.Serializable;

/** A banner of the home and talent screens. */
public class BannersBean implements Serializable {
	private int id;
	private String type;
	private int contentId;
	private String contentUid;
	private String img;
	private String url;
	private String title;
	private String flag;
	private String position;
	private String createTime;
	private String updateTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public String getContentUid() {
		return contentUid;
	}

	public void setContentUid(String contentUid) {
		this.contentUid = contentUid;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
