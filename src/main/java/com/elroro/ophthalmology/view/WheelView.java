/*
 * Holds one vertical LinearLayout inside a ScrollView and sizes itself to 2×offset+1 rows, so item
 * i sits in the middle exactly when scrollY equals i×itemHeight. Lifting a finger starts a poll
 * that waits for scrolling to stop, then snaps, recolors and reports. setSeletion moves and
 * recolors without reporting.
 */
package com.elroro.ophthalmology.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: offset empty rows above and below, the middle row is the selection.
 * It snaps to a row when scrolling stops and then tells its listener.
 */
public class WheelView extends ScrollView {
	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private final LinearLayout views;
	private List<String> items = new ArrayList<String>();
	private int offset = 1;
	/**
	 * Height of one row in pixels, taken from the first row; it stays 0 until setItems runs, and
	 * the snap check guards against that.
	 */
	private int itemHeight;
	private int selectedIndex;
	private int lastScrollY;
	private OnWheelViewListener listener;

	private final Runnable scrollCheck = new Runnable() {
		@Override
		public void run() {
			// Rescheduled every 50 ms until two checks in a row see the same scrollY, which means
			// the fling has stopped.
			if (getScrollY() != lastScrollY) {
				lastScrollY = getScrollY();
				postDelayed(this, 50);
				return;
			}
			if (itemHeight == 0) {
				return;
			}
			// Picks the nearest row and clamps it to the items: offset 1, itemHeight 60 and
			// scrollY 130 give round(2.17) = 2, so the wheel snaps to 120 and selects item 2.
			int index = Math.min(Math.max(Math.round((float) lastScrollY / itemHeight), 0), items.size() - 1);
			smoothScrollTo(0, index * itemHeight);
			select(index);
			// With no items the clamp gives -1, and the listener is not called.
			if (listener != null && index >= 0) {
				listener.onSelected(index, items.get(index));
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items = new ArrayList<String>(list);
		views.removeAllViews();
		for (int i = 0; i < offset; i++) {
			views.addView(createRow(""));
		}
		for (String item : items) {
			views.addView(createRow(item));
		}
		for (int i = 0; i < offset; i++) {
			views.addView(createRow(""));
		}
		TextView first = (TextView) views.getChildAt(0);
		first.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		itemHeight = first.getMeasuredHeight();
		// getLayoutParams() is null until the wheel has a parent, so setItems must come after the
		// wheel is added or inflated.
		getLayoutParams().height = itemHeight * (offset * 2 + 1);
		requestLayout();
		// Keeps the previous selection when it still fits, and otherwise moves it to the last
		// item.
		select(Math.min(selectedIndex, items.size() - 1));
	}

	/** Moves the wheel to the item at position, without telling the listener. */
	public void setSeletion(final int position) {
		select(position);
		// Posted so the scroll runs after the layout that setItems requested; before that the
		// content has no height and the scroll would stop at 0.
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, position * itemHeight);
			}
		});
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// -1 never equals a real scrollY, so the first check always waits one more round;
			// removing pending checks keeps only one poll running.
			lastScrollY = -1;
			removeCallbacks(scrollCheck);
			post(scrollCheck);
		}
		return super.onTouchEvent(ev);
	}

	private void select(int index) {
		selectedIndex = index;
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(i == index + offset ? Color.BLACK : Color.GRAY);
		}
	}

	private TextView createRow(String text) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setGravity(Gravity.CENTER);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		tv.setPadding(padding, padding, padding, padding);
		tv.setText(text);
		return tv;
	}
}
