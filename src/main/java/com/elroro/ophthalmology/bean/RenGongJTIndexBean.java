/*
 * Holds a title and an image reference as two strings with plain accessors and no checks.
 */
package com.elroro.ophthalmology.bean;

public class RenGongJTIndexBean {
	private String title;
	private String img;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getImg() { return img; }
	public void setImg(String img) { this.img = img; }
}
