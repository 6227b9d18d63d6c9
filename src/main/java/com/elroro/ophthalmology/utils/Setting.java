package com.elroro.ophthalmology.utils;

/**
 * Keys of the "config" preferences and the app's broadcast actions.
 */
public class Setting {
	public static final String SETTINGS_USER_NAME_KEY = "settingsUsername";
	public static final String SETTINGS_USER_ID_KEY = "uid";
	public static final String SETTINGS_USER_ID_AUTHEN = "authen";
	/** Broadcast sent by DownloadCallBack while a download starts, fails or ends. */
	public static final String Downloaded_BR = "com.visionly.doctor.action.DOWNLOADED";
}
