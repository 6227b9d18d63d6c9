/*
 * Carries a channel's id, name and image address. Only id and name have setters, so channel_img
 * gets a value only through reflective filling such as Gson's.
 */
package com.elroro.ophthalmology.model;

/** A channel of a list screen. */
public class ChanneModel implements java.io.Serializable {
	private int channel_id;
	private String channel_img;
	private String channel_name;

	public int getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(int channel_id) {
		this.channel_id = channel_id;
	}

	public String getChannel_img() {
		return channel_img;
	}

	public String getChannel_name() {
		return channel_name;
	}

	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}
}
