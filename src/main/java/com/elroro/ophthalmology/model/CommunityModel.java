package com.elroro.ophthalmology.model;

import java.util.List;

/** A post: its text and its attachments. */
public class CommunityModel {
	private CommunityContentModel content;
	private List<Content_attModel> content_att;

	public CommunityContentModel getContent() {
		return content;
	}

	public List<Content_attModel> getContent_att() {
		return content_att;
	}
}
