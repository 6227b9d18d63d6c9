/*
 * Describes one doctor by numeric id, text uid, name, image, hospital and mark. It is
 * Serializable, and each field it holds is an int or a String, which keeps it so.
 */
package com.elroro.ophthalmology.bean;

import java.io.Serializable;

/** A doctor of a round table. */
public class UserBean implements Serializable {
	private int id;
	private String uid;
	private String userName;
	private String img;
	private String hospital;
	/**
	 * An int, 0 when never set.
	 */
	private int mark;

	public void setId(int id) {
		this.id = id;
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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}
}
