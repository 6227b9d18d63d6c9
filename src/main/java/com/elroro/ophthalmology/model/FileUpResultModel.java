/*
 * Holds what ParserJson.FileUpResultParser reads for each uploaded file: url, path and type
 * number.
 */
package com.elroro.ophthalmology.model;

import android.graphics.Bitmap;

/** An uploaded file as the server stored it. */
public class FileUpResultModel {
	private String url;
	private String path;
	private int type;
	/**
	 * Transient, so Gson skips it both ways; it exists only in memory after setBitmap, and the
	 * class offers no getter for it.
	 */
	private transient Bitmap bitmap;

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
