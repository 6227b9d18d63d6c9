/*
 * Holds the consultation's creation time and picture, the isReply and isEnd ints, and myReplys.
 * Each Replys entry holds its time, its content and an imgList list of pictures. The lists are
 * stored as given and stay null until set, so readers must check before iterating.
 */
package com.elroro.ophthalmology.bean;

import java.util.ArrayList;

/** A consultation's detail and my replies to it. */
public class HuizhenDetailBean {
	private String createTime;
	private String pic;
	private int isReply;
	private int isEnd;
	/**
	 * Null until setMyReplys is called.
	 */
	private ArrayList<Replys> myReplys;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getIsReply() {
		return isReply;
	}

	public void setIsReply(int isReply) {
		this.isReply = isReply;
	}

	public int getIsEnd() {
		return isEnd;
	}

	public void setIsEnd(int isEnd) {
		this.isEnd = isEnd;
	}

	public ArrayList<Replys> getMyReplys() {
		return myReplys;
	}

	public void setMyReplys(ArrayList<Replys> myReplys) {
		this.myReplys = myReplys;
	}

	/** One of my replies to the consultation. */
	public static class Replys {
		private String createTime;
		private String content;
		private ArrayList<imgList> imgList;

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public ArrayList<imgList> getImgList() {
			return imgList;
		}

		public void setImgList(ArrayList<imgList> imgList) {
			this.imgList = imgList;
		}

		/** A reply picture: its thumbnail and its full-size URL. */
		public static class imgList {
			private String img;
			private String imgBig;

			public String getImg() {
				return img;
			}

			public void setImg(String img) {
				this.img = img;
			}

			public String getImgBig() {
				return imgBig;
			}

			public void setImgBig(String imgBig) {
				this.imgBig = imgBig;
			}
		}
	}
}
