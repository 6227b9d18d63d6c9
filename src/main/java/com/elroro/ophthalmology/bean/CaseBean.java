package com.elroro.ophthalmology.bean;

import java.util.ArrayList;

/** Reply data of the case-discussion search: the discussions found. */
public class CaseBean {
	private ArrayList<CaseDiscussionNewBean> caseDiscussions;

	public ArrayList<CaseDiscussionNewBean> getCaseDiscussions() {
		return caseDiscussions;
	}
}
