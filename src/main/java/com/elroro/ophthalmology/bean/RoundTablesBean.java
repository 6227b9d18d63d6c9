/*
 * Describes one round table for a list row: its title and image, who created it and where they
 * work, a summary, a link, a visit count, and the doctors taking part as UserBeans. Every field is
 * a plain value with no checks.
 */
package com.elroro.ophthalmology.bean;

import java.util.ArrayList;

/** A round table of the round-table list. */
public class RoundTablesBean {
	private int id;
	private String title;
	private String titleImg;
	/**
	 * Creation time as text, unparsed.
	 */
	private String createTime;
	private String hospital;
	private String img;
	private String uid;
	private String userName;
	/**
	 * Visit count as text, not a number.
	 */
	private String visits;
	private String summary;
	private String url;
	/**
	 * An int that can be set; 0 when never set.
	 */
	private int verify;
	/**
	 * null until setmUsersBeans is called; the getter returns that same list, so changes made
	 * through it change this bean.
	 */
	private ArrayList<UserBean> mUsersBeans;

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

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getVisits() {
		return visits;
	}

	public void setVisits(String visits) {
		this.visits = visits;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVerify(int verify) {
		this.verify = verify;
	}

	public ArrayList<UserBean> getmUsersBeans() {
		return mUsersBeans;
	}

	public void setmUsersBeans(ArrayList<UserBean> mUsersBeans) {
		this.mUsersBeans = mUsersBeans;
	}
}
