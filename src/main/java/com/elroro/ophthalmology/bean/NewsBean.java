/*
 * One entry shared by several lists; every field is read-only except channel_name, the only one
 * with a setter.
 */
package com.elroro.ophthalmology.bean;

import java.io.Serializable;

/** An entry of the old lists (news, lectures, guides, journals, atlas, favorites). */
public class NewsBean implements Serializable {
	private int id;
	private String title;
	/**
	 * Field names keep underscores, and the getters repeat them, for example getTitle_img.
	 */
	private String title_img;
	private String description;
	private String release_date;
	private String pdf_url;
	private String name;
	/**
	 * An int count, so 0 when none was ever set.
	 */
	private int comment_num;
	/**
	 * Held as text rather than a boolean.
	 */
	private String subscribed;
	private String channel_name;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getTitle_img() {
		return title_img;
	}

	public String getDescription() {
		return description;
	}

	public String getRelease_date() {
		return release_date;
	}

	public String getPdf_url() {
		return pdf_url;
	}

	public String getName() {
		return name;
	}

	public int getComment_num() {
		return comment_num;
	}

	public String getSubscribed() {
		return subscribed;
	}

	public String getChannel_name() {
		return channel_name;
	}

	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}
}
