/*
 * Holds an id, a title, a short_title, an author, a pdf_url and a magazine_name. Every field is
 * plain and mutable through its getter and setter; the id reads 0 until set.
 */
package com.elroro.ophthalmology.bean;

public class JournalContentBean {
	private int id;
	private String title;
	private String short_title;
	private String author;
	private String pdf_url;
	private String magazine_name;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getShort_title() { return short_title; }
	public void setShort_title(String short_title) { this.short_title = short_title; }
	public String getAuthor() { return author; }
	public void setAuthor(String author) { this.author = author; }
	public String getPdf_url() { return pdf_url; }
	public void setPdf_url(String pdf_url) { this.pdf_url = pdf_url; }
	public String getMagazine_name() { return magazine_name; }
	public void setMagazine_name(String magazine_name) { this.magazine_name = magazine_name; }
}
