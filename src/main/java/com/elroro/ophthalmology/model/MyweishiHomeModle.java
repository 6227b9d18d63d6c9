/*
 * The fields have only getters, so values come from reflective filling. The class is Serializable,
 * and chatList is an ArrayList of Serializable entries, so the whole object can pass as a
 * Serializable extra.
 */
package com.elroro.ophthalmology.model;

import java.io.Serializable;
import java.util.ArrayList;

/** The follow-up home: counts, the doctor's photo and state, and the chats. */
public class MyweishiHomeModle implements Serializable {
	private int isShow;
	private int auth;
	/**
	 * The counts are strings, not numbers; a caller needing arithmetic must parse them.
	 */
	private String scheduleCount;
	private String noReadCount;
	private String photo;
	private ArrayList<MyweishiHomeModle_chatList> chatList;

	public int getIsShow() {
		return isShow;
	}

	public int getAuth() {
		return auth;
	}

	public String getScheduleCount() {
		return scheduleCount;
	}

	public String getNoReadCount() {
		return noReadCount;
	}

	public String getPhoto() {
		return photo;
	}

	public ArrayList<MyweishiHomeModle_chatList> getChatList() {
		return chatList;
	}
}
