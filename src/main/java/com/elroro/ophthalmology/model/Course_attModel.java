/*
 * Describes one attachment of a case course: address, type number, duration text, preview image
 * address and name. Every field has a setter, so an instance can be built by hand or filled
 * reflectively. Serializable lets it pass in a Bundle. att_type is stored as given, without any
 * check here.
 */
package com.elroro.ophthalmology.model;

import java.io.Serializable;

/** An attachment of a case course. */
public class Course_attModel implements Serializable {
	private String att_url;
	private int att_type;
	private String duration;
	private String shortcut_url;
	private String att_name;

	public String getAtt_url() {
		return att_url;
	}

	public void setAtt_url(String att_url) {
		this.att_url = att_url;
	}

	public int getAtt_type() {
		return att_type;
	}

	public void setAtt_type(int att_type) {
		this.att_type = att_type;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getShortcut_url() {
		return shortcut_url;
	}

	public void setShortcut_url(String shortcut_url) {
		this.shortcut_url = shortcut_url;
	}

	public String getAtt_name() {
		return att_name;
	}

	public void setAtt_name(String att_name) {
		this.att_name = att_name;
	}
}
