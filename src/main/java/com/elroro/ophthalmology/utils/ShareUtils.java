/*
 * Keeps one stateless instance; showShare builds a plain-text send intent and lets the user pick
 * the target.
 */
package com.elroro.ophthalmology.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Shares a title and link through the system's share chooser. */
public class ShareUtils {
	private static ShareUtils instance;

	/**
	 * The context argument is not used, and the instance holds no state.
	 */
	public static synchronized ShareUtils getInstance(Context context) {
		if (instance == null) {
			instance = new ShareUtils();
		}
		return instance;
	}

	public void showShare(Activity activity, String title, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// Title and link are joined by a space; a null url shows up as the text null.
		intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}
}
