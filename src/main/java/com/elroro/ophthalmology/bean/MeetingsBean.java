/*
 * Carries one meeting as plain fields with accessors; nothing is computed or validated, and the
 * start date, end date and visits are kept as the strings they were given.
 */
package com.elroro.ophthalmology.bean;

import java.io.Serializable;

/** A meeting of the meeting list. */
public class MeetingsBean implements Serializable {
	/**
	 * 0 until setId is called, since an int field cannot be null.
	 */
	private int id;
	private String type;
	private String title;
	private String titleImg;
	private String address;
	/**
	 * Text, not a date type: ordering meetings by this field orders them as strings.
	 */
	private String startDate;
	private String endDate;
	private String url;
	/**
	 * A count kept as text, so arithmetic on it needs a parse first.
	 */
	private String visits;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVisits() {
		return visits;
	}

	public void setVisits(String visits) {
		this.visits = visits;
	}
}
