/*
 * Turns an adapter's cells into a vertical stack of horizontal rows, three cells to a row. Each
 * cell's click reports its adapter index to whatever listener is set at the moment of the click,
 * so the listener may be set before or after the adapter. Calling setGridAdapter again discards
 * all earlier rows and cells.
 */
package com.elroro.ophthalmology.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** Cells from a GridAdatper laid out three to a row, each row the same width. */
public class MyGridLayout extends LinearLayout {
	private static final int COLUMNS = 3;

	public interface GridAdatper {
		View getView(int index);

		int getCount();
	}

	public interface OnItemClickListener {
		void onItemClick(View v, int index);
	}

	private OnItemClickListener onItemClickListener;

	public MyGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setGridAdapter(GridAdatper adapter) {
		removeAllViews();
		LinearLayout row = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A row starts at indices 0, 3, 6 and so on, so seven cells give rows of 3, 3 and 1.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				row.setWeightSum(COLUMNS);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			final View cell = adapter.getView(i);
			final int index = i;
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(v, index);
					}
				}
			});
			// Width 0 with weight 1 inside a row whose weight sum is 3 gives each cell a third of
			// the width, so a short last row leaves empty space instead of stretching its cells.
			row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}
}
