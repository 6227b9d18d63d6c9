package com.elroro.ophthalmology.utils;

import android.util.Base64;

public class Base64Utils {
	/** Decodes a Base64 login name; a name that is not Base64 is returned as it is. */
	public static String decodeLoginInfo(String text) {
		try {
			return new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}
}
