/*
 * One hospital name from the list that ParserJson.HospitalParser reads.
 */
package com.elroro.ophthalmology.model;

public class HospitalModel {
	private String name;

	public String getName() { return name; }
}
