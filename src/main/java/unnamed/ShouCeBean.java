/*
 * Data holder for one published item with its title, cover picture, author, publication date and
 * address; being Serializable, it can be passed whole, for instance as an Intent extra.
 */
package unnamed;

import java.io.Serializable;

public class ShouCeBean implements Serializable {
	private int id;
	private String title;
	/**
	 * Kept as given; nothing here joins it to a base address.
	 */
	private String titleImg;
	private String author;
	private String publicationDate;
	private String url;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getTitleImg() { return titleImg; }
	public void setTitleImg(String titleImg) { this.titleImg = titleImg; }
	public String getAuthor() { return author; }
	public void setAuthor(String author) { this.author = author; }
	public String getPublicationDate() { return publicationDate; }
	public void setPublicationDate(String publicationDate) { this.publicationDate = publicationDate; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
}
