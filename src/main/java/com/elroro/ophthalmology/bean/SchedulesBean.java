/*
 * Groups the schedule models that belong to one date with that date, which is kept as a plain
 * string.
 */
package com.elroro.ophthalmology.bean;

import com.elroro.ophthalmology.model.SchedulesModel;

import java.util.ArrayList;
import java.util.List;

public class SchedulesBean {
	
	/**
	 * Starts empty, so getSchedules returns a non-null list until setSchedules is given null.
	 */
	private List<SchedulesModel> schedules = new ArrayList<SchedulesModel>();
	/**
	 * 日期
	 */
	private String schedule_date;

	public List<SchedulesModel> getSchedules() {
		return schedules;
	}

	public void setSchedules(List<SchedulesModel> schedules) {
		this.schedules = schedules;
	}

	public String getSchedule_date() {
		return schedule_date;
	}

	public void setSchedule_date(String schedule_date) {
		this.schedule_date = schedule_date;
	}

}
