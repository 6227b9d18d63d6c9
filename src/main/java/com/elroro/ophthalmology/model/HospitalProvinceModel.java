/*
 * A province name and its id, both kept as text, from ParserJson.HospitalProvinceParser.
 */
package com.elroro.ophthalmology.model;

public class HospitalProvinceModel {
	private String province;
	private String provinceid;

	public String getProvince() { return province; }
	public String getProvinceid() { return provinceid; }
}
