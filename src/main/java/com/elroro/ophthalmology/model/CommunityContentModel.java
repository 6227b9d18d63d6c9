/*
 * Carries the text, author and expert fields of one post as the reply gives them. With only
 * getters, instances come from reflective filling, nested in Info_DetailsModel or CommunityModel.
 * Dates and minute_diff stay as text, so any formatting falls to the caller. Keys missing from a
 * reply leave their fields null or 0, so a post without an expert keeps expert, duty, expert_img
 * and answer null.
 */
package com.elroro.ophthalmology.model;

/** The text part of a post (and, for a case discussion, the expert's answer). */
public class CommunityContentModel {
	private int id;
	private String title;
	private String subhead;
	private String txt;
	private String title_img;
	private String avatar;
	private String nickname;
	private int authen;
	private int comment_num;
	private String release_date;
	private String expert;
	private String duty;
	private String expert_img;
	private String answer;
	private String minute_diff;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSubhead() {
		return subhead;
	}

	public String getTxt() {
		return txt;
	}

	public String getTitle_img() {
		return title_img;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public int getAuthen() {
		return authen;
	}

	public int getComment_num() {
		return comment_num;
	}

	public String getRelease_date() {
		return release_date;
	}

	public String getExpert() {
		return expert;
	}

	public String getDuty() {
		return duty;
	}

	public String getExpert_img() {
		return expert_img;
	}

	public String getAnswer() {
		return answer;
	}

	public String getMinute_diff() {
		return minute_diff;
	}
}
