/*
 * Pairs a success value, kept as text rather than a boolean, with a data object; there are no
 * setters here, so both stay null unless filled directly.
 */
package com.elroro.ophthalmology.bean;

import java.io.Serializable;
import com.elroro.ophthalmology.model.MyweishiHomeModle;

/** Reply of the follow-up home call. */
public class MyWeishiHomeBean implements Serializable {
	private String success;
	private MyweishiHomeModle data;

	public String getSuccess() {
		return success;
	}

	public MyweishiHomeModle getData() {
		return data;
	}
}
