/*
 * Describes one answer: ids, counts, its text and time, its author as a UserBean, and a list of
 * attachments. The nested Files type is also the base of RoundTableCommentBean.Files, so a field
 * added to it shows up on comment attachments too.
 */
package com.elroro.ophthalmology.bean;

import java.util.ArrayList;

/** An answer to a round table. */
public class RoundTableReplyBean {
	private int id;
	/**
	 * A stored count; nothing here updates it when comments are added.
	 */
	private int commentNum;
	private int myPraise;
	private int rank;
	private int roundTableId;
	private int praiseNum;
	private String url;
	private String uid;
	private String content;
	private String createTime;
	/**
	 * Accessor names keep the m prefix: getmUserBean and setmUserBean.
	 */
	private UserBean mUserBean;
	/**
	 * null until setmFiles is called; the setter stores the given list itself, not a copy.
	 */
	private ArrayList<Files> mFiles;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getMyPraise() {
		return myPraise;
	}

	public void setMyPraise(int myPraise) {
		this.myPraise = myPraise;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setRoundTableId(int roundTableId) {
		this.roundTableId = roundTableId;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public UserBean getmUserBean() {
		return mUserBean;
	}

	public void setmUserBean(UserBean mUserBean) {
		this.mUserBean = mUserBean;
	}

	public void setmFiles(ArrayList<Files> mFiles) {
		this.mFiles = mFiles;
	}

	/** A picture or video attached to an answer. */
	public static class Files {
		/**
		 * Fields of one attachment; type is a plain string, so no set of allowed kinds is enforced
		 * here.
		 */
		private int id;
		/**
		 * Thumbnail and full url are kept separately; nothing ties one to the other.
		 */
		private String thumbnailUrl;
		private String url;
		private String type;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setThumbnailUrl(String thumbnailUrl) {
			this.thumbnailUrl = thumbnailUrl;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}
}
