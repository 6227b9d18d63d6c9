/*
 * Holds the logged-in doctor's profile fields. username, dept, sex, address and city have getters
 * only, so once the object exists they can be read but not changed through this class; the others
 * can be set.
 */
package com.elroro.ophthalmology.bean;

/** The logged-in doctor, as the server's user calls return it. */
public class UserInfo {
	private String uid;
	private String cname;
	private String username;
	/**
	 * Kept as an int; 0 when never set.
	 */
	private int authen;
	private String avatar;
	private String hospital;
	private String duty;
	private String dept;
	/**
	 * An int here, while CaseModel keeps a patient's sex as a string.
	 */
	private int sex;
	private String address;
	private String city;
	private String mobile;
	/**
	 * Another int, set independently of authen.
	 */
	private int flag;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getUsername() {
		return username;
	}

	public int getAuthen() {
		return authen;
	}

	public void setAuthen(int authen) {
		this.authen = authen;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getDept() {
		return dept;
	}

	public int getSex() {
		return sex;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
