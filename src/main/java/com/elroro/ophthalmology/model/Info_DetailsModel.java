/*
 * Filled by ParserJson.Info_detailParser: content and commentlist nest the other models, and
 * weburl is kept as text.
 */
package com.elroro.ophthalmology.model;

import java.util.List;

/** A detail page: its content, comments, page address and favorite state. */
public class Info_DetailsModel {
	private CommunityContentModel content;
	private List<CommentlistModel> commentlist;
	private String weburl;
	/**
	 * Only the two favorite fields have setters, so they are the parts code can change after
	 * parsing; everything else stays as read.
	 */
	private int favorite_id;
	private int if_favorite;

	public CommunityContentModel getContent() {
		return content;
	}

	public List<CommentlistModel> getCommentlist() {
		return commentlist;
	}

	public String getWeburl() {
		return weburl;
	}

	public int getFavorite_id() {
		return favorite_id;
	}

	public void setFavorite_id(int favorite_id) {
		this.favorite_id = favorite_id;
	}

	public int getIf_favorite() {
		return if_favorite;
	}

	public void setIf_favorite(int if_favorite) {
		this.if_favorite = if_favorite;
	}
}
