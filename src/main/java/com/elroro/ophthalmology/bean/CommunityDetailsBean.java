/*
 * Holds the data for one community detail view: its content model, a comment list with a
 * separately stored count, image addresses and two URL strings. The list fields start empty while
 * content and both URLs start null.
 */
package com.elroro.ophthalmology.bean;

import com.elroro.ophthalmology.model.CommentlistModel;
import com.elroro.ophthalmology.model.CommunityContentModel;

import java.util.ArrayList;
import java.util.List;

public class CommunityDetailsBean {
	/**
	 * Set independently of commentlist, so nothing here keeps it equal to commentlist.size(); a
	 * count of 12 can sit beside a list of 3.
	 */
	private int comment_count;
	private CommunityContentModel content;
	private List<CommentlistModel> commentlist = new ArrayList<CommentlistModel>();
	/**
	 * 图片地址
	 */
	private List<String> images=new ArrayList<String>();
	/**
	 * web地址
	 */
	private String weburl;
	/**
	 * Null until setAnswerurl is called; unlike the list fields it has no default value.
	 */
	private String answerurl;
	
	public int getComment_count() {
		return comment_count;
	}
	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}
	public CommunityContentModel getContent() {
		return content;
	}
	public void setContent(CommunityContentModel content) {
		this.content = content;
	}
	public List<CommentlistModel> getCommentlist() {
		return commentlist;
	}
	public void setCommentlist(List<CommentlistModel> commentlist) {
		this.commentlist = commentlist;
	}
	public List<String> getImages() {
		return images;
	}
	public void setImages(List<String> images) {
		this.images = images;
	}
	public String getWeburl() {
		return weburl;
	}
	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}
	public String getAnswerurl() {
		return answerurl;
	}
	public void setAnswerurl(String answerurl) {
		this.answerurl = answerurl;
	}
	
}
