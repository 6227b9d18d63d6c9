/*
 * One entry from ParserJson.toolDrugDetailListParser: a name and the address of its web page.
 */
package com.elroro.ophthalmology.model;

public class DrugDetailsModel {
	private String name;
	private String weburl;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getWeburl() { return weburl; }
	public void setWeburl(String weburl) { this.weburl = weburl; }
}
