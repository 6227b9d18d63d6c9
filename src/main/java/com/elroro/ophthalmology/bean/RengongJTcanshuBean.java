/*
 * Holds four strings, num_No, title, title_img and url, each with a plain getter and setter.
 */
package com.elroro.ophthalmology.bean;

public class RengongJTcanshuBean {
	/**
	 * Text, so values sort as strings: "10" comes before "2".
	 */
	private String num_No;
	private String title;
	private String title_img;
	private String url;

	public String getNum_No() { return num_No; }
	public void setNum_No(String num_No) { this.num_No = num_No; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getTitle_img() { return title_img; }
	public void setTitle_img(String title_img) { this.title_img = title_img; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
}
