/*
 * One image address from the list that ParserJson.Info_indexadParser reads.
 */
package com.elroro.ophthalmology.model;

public class Info_indexadModel {
	private String image_url;

	public String getImage_url() { return image_url; }
}
