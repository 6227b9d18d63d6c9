package com.elroro.ophthalmology.view;

import android.content.Context;
import android.util.AttributeSet;

/** A GridView that shows all its cells (see NoScrollGridView). */
public class MyGridView extends NoScrollGridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
