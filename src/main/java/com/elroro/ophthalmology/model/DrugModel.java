/*
 * One drug channel as ParserJson.toolDrugListParser reads it: its id and name, each behind a plain
 * get/set pair.
 */
package com.elroro.ophthalmology.model;

public class DrugModel {
	private int channel_id;
	private String channel_name;

	public int getChannel_id() { return channel_id; }
	public void setChannel_id(int channel_id) { this.channel_id = channel_id; }
	public String getChannel_name() { return channel_name; }
	public void setChannel_name(String channel_name) { this.channel_name = channel_name; }
}
