/*
 * Holds an id, a name and a title image address, each with a getter and a setter.
 */
package com.elroro.ophthalmology.bean;

public class JournalBean {
	private int id;
	private String name;
	private String title_img;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getTitle_img() { return title_img; }
	public void setTitle_img(String title_img) { this.title_img = title_img; }
}
