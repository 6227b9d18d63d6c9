/*
 * Holds a category's id, name and num; Gson fills these from a JSON array in
 * ParserJson.categoryModelParser, and Serializable lets an instance travel in a Bundle.
 */
package com.elroro.ophthalmology.model;

/** A case folder. */
public class CategoryModel implements java.io.Serializable {
	private int id;
	private String name;
	private int num;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
