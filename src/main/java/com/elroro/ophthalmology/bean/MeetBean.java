/*
 * Groups two lists for a meetings screen: months, and the meetings of one month. Both start empty,
 * and each setter stores the list it is handed rather than a copy, so later edits to that list
 * show through the getter.
 */
package com.elroro.ophthalmology.bean;

import java.util.ArrayList;
import java.util.List;
import com.elroro.ophthalmology.model.MeetingModel;
import com.elroro.ophthalmology.model.MonthListModel;

/** Meeting months and the meetings of a month. */
public class MeetBean {
	private List<MonthListModel> monthList = new ArrayList<MonthListModel>();
	private List<MeetingModel> meetingList = new ArrayList<MeetingModel>();

	public List<MonthListModel> getMonthList() {
		return monthList;
	}

	public void setMonthList(List<MonthListModel> monthList) {
		this.monthList = monthList;
	}

	public List<MeetingModel> getMeetingList() {
		return meetingList;
	}

	public void setMeetingList(List<MeetingModel> meetingList) {
		this.meetingList = meetingList;
	}
}
