/*
 * Serializable record of one course entry within a case, with a visit date, memo and type held as
 * plain strings, a numeric id, a list of attachment models and a boolean flag. Serializing it also
 * serializes every Course_attModel in course_att, so those must be Serializable too.
 */
package com.elroro.ophthalmology.bean;

import com.elroro.ophthalmology.model.Course_attModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Case_coursesBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private String course_visit_date;
	private String memo;
	private String course_type;
	/**
	 * Stays 0 until setCourse_id is called.
	 */
	private int course_id;
	/**
	 * Starts empty, so getCourse_att is non-null until a setter passes null; setCourse_att stores
	 * the given list reference, so later changes by the caller show here.
	 */
	private List<Course_attModel> course_att = new ArrayList<Course_attModel>();
	/**
	 * Defaults to true; the accessors are named isFWQ and setFWQ in bean style rather than after
	 * the field.
	 */
	private boolean isFWQ=true;
	
	public List<Course_attModel> getCourse_att() {
		return course_att;
	}
	public void setCourse_att(List<Course_attModel> course_att) {
		this.course_att = course_att;
	}
	public String getCourse_visit_date() {
		return course_visit_date;
	}
	public void setCourse_visit_date(String course_visit_date) {
		this.course_visit_date = course_visit_date;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getCourse_type() {
		return course_type;
	}
	public void setCourse_type(String course_type) {
		this.course_type = course_type;
	}
	
	public boolean isFWQ() {
		return isFWQ;
	}
	public void setFWQ(boolean isFWQ) {
		this.isFWQ = isFWQ;
	}
	/**
	 * 治疗ID
	 */
	public int getCourse_id() {
		return course_id;
	}
	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}
	
}
