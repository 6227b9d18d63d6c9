/*
 * Holds one month label as text behind a plain get/set pair.
 */
package com.elroro.ophthalmology.model;

public class MonthListModel {
	private String month;

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}
}
