/*
 * Keeps one DownloadManager per process, made on the first request.
 */
package com.elroro.ophthalmology.download;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/**
 * Holds the app's one DownloadManager.
 */
public class DownloadService {
	private static DownloadManager sManager;

	public static synchronized DownloadManager getDownloadManager(Context context) {
		if (sManager == null) {
			// Uses the application context, so the shared manager does not hold a caller's
			// activity.
			sManager = new DownloadManager(context.getApplicationContext());
		}
		return sManager;
	}

	public static DbUtils getDbUtils(Context context) {
		return DbUtils.create(context);
	}
}
