/*
 * Holds one url string behind a plain get/set pair.
 */
package com.elroro.ophthalmology.model;

public class CheckEyeModel {
	private String url;

	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
}
