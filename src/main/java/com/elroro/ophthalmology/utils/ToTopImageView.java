package com.elroro.ophthalmology.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

/** A button shown once its ScrollView has scrolled a screen down; a tap scrolls back to the top. */
public class ToTopImageView extends ImageView implements View.OnClickListener {
	private ScrollView scrollView;

	public ToTopImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
		setOnClickListener(this);
	}

	public void updateVisibility(ScrollView view) {
		scrollView = view;
		setVisibility(view.getScrollY() > view.getHeight() ? VISIBLE : GONE);
	}

	public void checkScroll(ScrollView view) {
		updateVisibility(view);
	}

	public void release() {
		scrollView = null;
	}

	@Override
	public void onClick(View v) {
		if (scrollView != null) {
			scrollView.smoothScrollTo(0, 0);
			setVisibility(GONE);
		}
	}
}
