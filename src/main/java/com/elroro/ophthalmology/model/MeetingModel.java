/*
 * Holds one meeting: ids, name, place, begin and end time texts, manager text and its sessions.
 * Each field has a get/set pair, so an instance can be filled reflectively or built by hand.
 */
package com.elroro.ophthalmology.model;

import java.util.ArrayList;
import java.util.List;

/** A meeting; if_schedule 1 = in my schedule. */
public class MeetingModel {
	private int meeting_id;
	private int schedule_id;
	/**
	 * Stored apart from schedule_id, and nothing here keeps the two in step when one of them is
	 * set.
	 */
	private int if_schedule;
	private String name;
	private String address;
	/**
	 * Times stay as text; no parsing or ordering of begin_time and end_time happens in this class.
	 */
	private String begin_time;
	private String end_time;
	private String manage;
	/**
	 * Starts as an empty list, so a meeting made with new, or filled without a sub_meeting key,
	 * returns an empty list rather than null. setSub_meeting replaces the list itself and can
	 * store null.
	 */
	private List<Sub_meetingModel> sub_meeting = new ArrayList<Sub_meetingModel>();

	public int getMeeting_id() {
		return meeting_id;
	}

	public void setMeeting_id(int meeting_id) {
		this.meeting_id = meeting_id;
	}

	public int getSchedule_id() {
		return schedule_id;
	}

	public void setSchedule_id(int schedule_id) {
		this.schedule_id = schedule_id;
	}

	public int getIf_schedule() {
		return if_schedule;
	}

	public void setIf_schedule(int if_schedule) {
		this.if_schedule = if_schedule;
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

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getManage() {
		return manage;
	}

	public void setManage(String manage) {
		this.manage = manage;
	}

	public List<Sub_meetingModel> getSub_meeting() {
		return sub_meeting;
	}

	public void setSub_meeting(List<Sub_meetingModel> sub_meeting) {
		this.sub_meeting = sub_meeting;
	}
}
