package com.elroro.ophthalmology.model;

/** An attachment of a post. */
public class Content_attModel {
	private String url;

	public String getUrl() {
		return url;
	}
}
