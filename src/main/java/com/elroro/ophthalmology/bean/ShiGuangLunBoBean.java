/*
 * Holds one slideshow banner as an id and a url, with plain getters and setters.
 */
package com.elroro.ophthalmology.bean;

/** A banner of the ShiGuang slideshow. */
public class ShiGuangLunBoBean {
	private int id;
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
