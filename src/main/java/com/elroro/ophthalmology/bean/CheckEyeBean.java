/*
 * Holds a title, a description, a title image address and an attlist of CheckEyeModel entries. The
 * list is stored as given and stays null until set, so readers must check it before iterating.
 */
package com.elroro.ophthalmology.bean;

import com.elroro.ophthalmology.model.CheckEyeModel;

import java.util.List;

public class CheckEyeBean {
	private String title;
	private String description;
	private String title_img;
	private List<CheckEyeModel> attlist;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getTitle_img() { return title_img; }
	public void setTitle_img(String title_img) { this.title_img = title_img; }
	public List<CheckEyeModel> getAttlist() { return attlist; }
	public void setAttlist(List<CheckEyeModel> attlist) { this.attlist = attlist; }
}
