/*
 * Holds a title, page and origin addresses, a magazine name and a release date as text, plus the
 * if_favorite and favorite_id ints. Every field has a getter and a setter, and the ints read 0
 * until set.
 */
package com.elroro.ophthalmology.bean;

public class JournalDetailsBean {
	private String title;
	private String weburl;
	private String magazine_name;
	private String release_date;
	private String origin_url;
	/**
	 * Stored as an int, not a boolean; nothing here limits its values.
	 */
	private int if_favorite;
	private int favorite_id;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getWeburl() { return weburl; }
	public void setWeburl(String weburl) { this.weburl = weburl; }
	public String getMagazine_name() { return magazine_name; }
	public void setMagazine_name(String magazine_name) { this.magazine_name = magazine_name; }
	public String getRelease_date() { return release_date; }
	public void setRelease_date(String release_date) { this.release_date = release_date; }
	public String getOrigin_url() { return origin_url; }
	public void setOrigin_url(String origin_url) { this.origin_url = origin_url; }
	public int getIf_favorite() { return if_favorite; }
	public void setIf_favorite(int if_favorite) { this.if_favorite = if_favorite; }
	public int getFavorite_id() { return favorite_id; }
	public void setFavorite_id(int favorite_id) { this.favorite_id = favorite_id; }
}
