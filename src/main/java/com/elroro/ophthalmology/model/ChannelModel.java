/*
 * Describes a channel as ParserJson.ChannelModelParser reads it: id, name, background colour text
 * and title image address. sublist holds children of this same type, so one reply can form a tree
 * of any depth. It stays null when a reply lacks the key.
 */
package com.elroro.ophthalmology.model;

import java.util.List;

public class ChannelModel {
	private int channel_id;
	private String channel_name;
	private String bgcolor;
	private String title_img;
	private List<ChannelModel> sublist;

	public int getChannel_id() { return channel_id; }
	public void setChannel_id(int channel_id) { this.channel_id = channel_id; }
	public String getChannel_name() { return channel_name; }
	public void setChannel_name(String channel_name) { this.channel_name = channel_name; }
	public String getBgcolor() { return bgcolor; }
	public void setBgcolor(String bgcolor) { this.bgcolor = bgcolor; }
	public String getTitle_img() { return title_img; }
	public void setTitle_img(String title_img) { this.title_img = title_img; }
	public List<ChannelModel> getSublist() { return sublist; }
	public void setSublist(List<ChannelModel> sublist) { this.sublist = sublist; }
}
