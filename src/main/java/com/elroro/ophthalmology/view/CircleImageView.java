/*
 * Reuses RoundImageView's circular clip, offering only the constructor that layout inflation
 * calls.
 */
package com.elroro.ophthalmology.view;

import android.content.Context;
import android.util.AttributeSet;

/** A round avatar (see RoundImageView). */
public class CircleImageView extends RoundImageView {

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
