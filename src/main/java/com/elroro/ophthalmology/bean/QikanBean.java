/*
 * Holds a journal's id, title, title image and factor, each with a plain getter and setter.
 */
package com.elroro.ophthalmology.bean;

import java.io.Serializable;

/** A journal of the journal list. */
public class QikanBean implements Serializable {
	private int id;
	private String title;
	private String titleImg;
	/**
	 * Kept as a string, so a numeric factor must be parsed before it is compared or sorted; in
	 * string order "10" comes before "9".
	 */
	private String factor;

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

	public String getFactor() {
		return factor;
	}

	public void setFactor(String factor) {
		this.factor = factor;
	}
}
