/*
 * Lazily creates one BitmapUtils, synchronized so concurrent first calls still share a single
 * instance.
 */
package com.elroro.ophthalmology.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/** One BitmapUtils for the whole app. */
public class BitmapHelp {
	private static BitmapUtils bitmapUtils;

	public static synchronized BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null) {
			// Uses the application context, so the shared instance never keeps an Activity alive.
			bitmapUtils = new BitmapUtils(context.getApplicationContext());
		}
		return bitmapUtils;
	}
}
