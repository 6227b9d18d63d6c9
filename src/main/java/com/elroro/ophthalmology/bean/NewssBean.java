/*
 * Holds an article's id, title, title image, time and visit count as plain fields, each with a
 * getter and setter, and checks none of them.
 */
package com.elroro.ophthalmology.bean;

import java.io.Serializable;

/** An article of a home list. */
public class NewssBean implements Serializable {
	private int id;
	private String title;
	private String titleImg;
	/**
	 * Time kept as text; no format is checked.
	 */
	private String inTime;
	/**
	 * Visit count as text, not a number.
	 */
	private String visits;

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

	public String getInTime() {
		return inTime;
	}

	public void setInTime(String inTime) {
		this.inTime = inTime;
	}

	public String getVisits() {
		return visits;
	}

	public void setVisits(String visits) {
		this.visits = visits;
	}
}
