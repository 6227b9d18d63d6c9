/*
 * Holds a schedule entry's name and its begin and end time texts behind plain get/set pairs. The
 * strings are never split or parsed here, so any date work falls to the caller.
 */
package com.elroro.ophthalmology.model;

/** One schedule entry; times are "date time". */
public class SchedulesModel {
	private String begin_time;
	private String end_time;
	private String name;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
