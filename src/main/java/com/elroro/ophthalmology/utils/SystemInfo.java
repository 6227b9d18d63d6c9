package com.elroro.ophthalmology.utils;

import android.content.Context;
import android.provider.Settings;

/** The device id, used for users who are not logged in. */
public class SystemInfo {
	public static String machId = "";

	public static void initSystemInfo(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null) {
			machId = id;
		}
	}

	public static String getUserId() {
		return Constant_new.getUserId();
	}
}
