/*
 * Holds one patient case as plain fields, each with a getter and setter; nothing is validated or
 * derived, and the visit date and birthday are kept as the strings given. It is Serializable, and
 * each field is an int or a String.
 */
package com.elroro.ophthalmology.model;

import java.io.Serializable;

/** A patient case. */
public class CaseModel implements Serializable {
	private int id;
	private String case_type;
	private String visit_date;
	private String name;
	/**
	 * Text here, unlike the int sex of UserInfo.
	 */
	private String sex;
	/**
	 * Stored as given and not worked out from birthday, so the two can disagree.
	 */
	private int age;
	private String birthday;
	/**
	 * The patient's identifier as text, separate from the case's own int id.
	 */
	private String patient_id;
	private String mobile;
	private String record_no;
	private String diagnosis;
	private String conditions;
	/**
	 * An int kept apart from the text case_type; this class does not keep the two in step.
	 */
	private int type_id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCase_type() {
		return case_type;
	}

	public void setCase_type(String case_type) {
		this.case_type = case_type;
	}

	public String getVisit_date() {
		return visit_date;
	}

	public void setVisit_date(String visit_date) {
		this.visit_date = visit_date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPatient_id() {
		return patient_id;
	}

	public void setPatient_id(String patient_id) {
		this.patient_id = patient_id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getRecord_no() {
		return record_no;
	}

	public void setRecord_no(String record_no) {
		this.record_no = record_no;
	}

	public String getDiagnosis() {
		return diagnosis;
	}

	public void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

	public String getConditions() {
		return conditions;
	}

	public void setConditions(String conditions) {
		this.conditions = conditions;
	}

	public int getType_id() {
		return type_id;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}
}
