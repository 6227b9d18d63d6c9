package com.elroro.ophthalmology.utils;

/** Tells a second tap within half a second from a real one. */
public class DoubleClickUtil {
	private static long lastClickTime;

	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		boolean fast = now - lastClickTime < 500;
		lastClickTime = now;
		return fast;
	}
}
