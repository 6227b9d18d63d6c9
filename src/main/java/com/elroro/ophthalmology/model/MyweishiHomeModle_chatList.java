/*
 * Every field has only a getter, so entries come from reflective filling. Serializable lets the
 * chatList of MyweishiHomeModle travel with its parent. dateTime stays text. id, count and flag
 * are ints that keep 0 when their keys are absent.
 */
package com.elroro.ophthalmology.model;

import java.io.Serializable;

/** The last message of one patient's chat. */
public class MyweishiHomeModle_chatList implements Serializable {
	private int id;
	private String openId;
	private String nickname;
	private String photo;
	private String chatName;
	private String content;
	private String typeName;
	private String dateTime;
	private int count;
	private int flag;

	public int getId() {
		return id;
	}

	public String getOpenId() {
		return openId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhoto() {
		return photo;
	}

	public String getChatName() {
		return chatName;
	}

	public String getContent() {
		return content;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getDateTime() {
		return dateTime;
	}

	public int getCount() {
		return count;
	}

	public int getFlag() {
		return flag;
	}
}
