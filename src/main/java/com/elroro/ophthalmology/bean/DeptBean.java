/*
 * Holds the dept list of strings, empty rather than null from the start.
 */
package com.elroro.ophthalmology.bean;

import java.util.ArrayList;
import java.util.List;

public class DeptBean {
	private List<String> dept = new ArrayList<String>();

	public List<String> getDept() { return dept; }
}
