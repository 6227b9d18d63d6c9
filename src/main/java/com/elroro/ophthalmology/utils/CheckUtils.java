/*
 * Three stateless checks: whether text has content, whether a network is connected, whether
 * external storage is mounted.
 */
package com.elroro.ophthalmology.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

public class CheckUtils {
	public static boolean isNotNull(String text) {
		// Whitespace alone counts as empty: "  " gives false.
		return text != null && text.trim().length() > 0;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both lead to false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean sdCardIsAvailable() {
		// Only full mounting passes; storage mounted read-only gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
