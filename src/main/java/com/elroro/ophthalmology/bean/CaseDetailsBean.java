/*
 * Serializable holder that pairs one case record with its list of course entries; serializing it
 * also serializes the CaseModel and every Case_coursesBean, so each of those must be Serializable
 * as well.
 */
package com.elroro.ophthalmology.bean;

import com.elroro.ophthalmology.model.CaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CaseDetailsBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as an empty list, so getCase_courses returns a non-null list until setCase_courses is
	 * given null; the setter keeps the caller's list itself rather than a copy.
	 */
	private List<Case_coursesBean>  case_courses = new ArrayList<Case_coursesBean>();
	private CaseModel cases;
	public List<Case_coursesBean> getCase_courses() {
		return case_courses;
	}
	public void setCase_courses(List<Case_coursesBean> case_courses) {
		this.case_courses = case_courses;
	}
	public CaseModel getCases() {
		return cases;
	}
	public void setCases(CaseModel cases) {
		this.cases = cases;
	}

}
