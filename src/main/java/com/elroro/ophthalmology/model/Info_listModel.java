package com.elroro.ophthalmology.model;

/** A channel with its news list (InformationHomeModle) and the channel's background colour. */
public class Info_listModel extends InformationHomeModle {
	private String bgcolor;

	public String getBgcolor() {
		return bgcolor;
	}
}
