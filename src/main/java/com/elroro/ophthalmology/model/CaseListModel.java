package com.elroro.ophthalmology.model;

/** A case record in a folder. */
public class CaseListModel {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
