/*
 * Describes one attachment, with path holding the file location or address and type the kind
 * number. Decoded bitmaps sit beside the text fields, so a list of these keeps several images in
 * memory at once. Each field is a plain get/set pair with no checks.
 */
package com.elroro.ophthalmology.model;

import android.graphics.Bitmap;

/** An attachment (0 image, 1 audio, 2 video), local or on the server. */
public class SendFileModel {
	private int type;
	private boolean net;
	private String path;
	private Bitmap bitmap;
	/**
	 * bitmap and bitmap_nomal are separate slots; nothing here derives one from the other, so each
	 * must be set on its own.
	 */
	private Bitmap bitmap_nomal;
	/**
	 * Stored as text, unchanged; no number conversion happens here.
	 */
	private String duration;
	private String shortcut_url;
	private String suoluetu;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isNet() {
		return net;
	}

	public void setNet(boolean net) {
		this.net = net;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap_nomal() {
		return bitmap_nomal;
	}

	public void setBitmap_nomal(Bitmap bitmap_nomal) {
		this.bitmap_nomal = bitmap_nomal;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getShortcut_url() {
		return shortcut_url;
	}

	public void setShortcut_url(String shortcut_url) {
		this.shortcut_url = shortcut_url;
	}

	public String getSuoluetu() {
		return suoluetu;
	}

	public void setSuoluetu(String suoluetu) {
		this.suoluetu = suoluetu;
	}
}
