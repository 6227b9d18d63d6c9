/*
 * Bundles two lists, case items and channels, into one object; both start as empty ArrayLists, so
 * their getters return non-null lists unless a setter passes null.
 */
package com.elroro.ophthalmology.bean;

import com.elroro.ophthalmology.model.ChanneModel;
import com.elroro.ophthalmology.model.CommunityModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 精彩病例实体
 */
public class CommunityBean {
	/**
	 * 病例
	 */
	private List<CommunityModel> newsList = new ArrayList<CommunityModel>();
	/**
	 * 频道
	 */
	private List<ChanneModel> channeList = new ArrayList<ChanneModel>();
	
	public List<CommunityModel> getNewsList() {
		return newsList;
	}
	/**
	 * Stores the caller's list reference, not a copy, so later edits to that list are seen through
	 * getNewsList.
	 */
	public void setNewsList(List<CommunityModel> newsList) {
		this.newsList = newsList;
	}

	public List<ChanneModel> getChanneList() {
		return channeList;
	}
	public void setChanneList(List<ChanneModel> channeList) {
		this.channeList = channeList;
	}
}
