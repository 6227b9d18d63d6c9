/*
 * One city name from the list that ParserJson.HospitalCityParser reads.
 */
package com.elroro.ophthalmology.model;

public class HospitalCityModel {
	private String city;

	public String getCity() { return city; }
}
