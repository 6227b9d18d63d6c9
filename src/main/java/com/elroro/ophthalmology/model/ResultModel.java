/*
 * Read by ParserJson.ResultParser or getResultParser. Fields a reply lacks stay 0 or null, so a
 * reply without code reads as code 0, which is not success.
 */
package com.elroro.ophthalmology.model;

/** Reply of the old server calls: code 1 means success. */
public class ResultModel {
	private int code;
	private String msg;
	private String uid;
	private int authen;
	private String url;
	private int favorite_id;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getUid() {
		return uid;
	}

	public int getAuthen() {
		return authen;
	}

	public String getUrl() {
		return url;
	}

	public int getFavorite_id() {
		return favorite_id;
	}
}
