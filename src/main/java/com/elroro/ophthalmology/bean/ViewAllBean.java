package com.elroro.ophthalmology.bean;

import com.elroro.ophthalmology.model.MyweishiHomeModle_chatList;

import java.util.ArrayList;

/** A page of the doctor's chats (and extra-slot requests): {success, data:[...]}. */
public class ViewAllBean {
	private boolean success;
	private ArrayList<MyweishiHomeModle_chatList> data = new ArrayList<MyweishiHomeModle_chatList>();

	public boolean isSuccess() { return success; }
	public ArrayList<MyweishiHomeModle_chatList> getData() { return data; }
}
