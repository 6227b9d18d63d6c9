/*
 * Holds the duty list of strings, empty rather than null from the start.
 */
package com.elroro.ophthalmology.bean;

import java.util.ArrayList;
import java.util.List;

public class DutyBean {
	private List<String> duty = new ArrayList<String>();

	public List<String> getDuty() { return duty; }
}
