/*
 * Calls View.postOnAnimation, an API 16 method, under a TargetApi(16) annotation.
 */
package com.elroro.ophthalmology.view;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

	public static void postOnAnimation(View view, Runnable action) {
		view.postOnAnimation(action);
	}
}
