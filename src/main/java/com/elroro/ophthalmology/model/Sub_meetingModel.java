/*
 * One session inside MeetingModel.sub_meeting: begin time text, name, place and manager text, each
 * a plain get/set pair. Unlike its meeting, a session has no end time field.
 */
package com.elroro.ophthalmology.model;

/** A session of a meeting. */
public class Sub_meetingModel {
	private String begin_time;
	private String name;
	private String address;
	private String manage;

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getManage() {
		return manage;
	}

	public void setManage(String manage) {
		this.manage = manage;
	}
}
