/*
 * Adds a fixed header row and a fixed footer row at construction, each shown or hidden by its own
 * setter, and installs itself as the list's real scroll listener. It remembers the last scroll
 * state and forwards every scroll event to the single listener the caller sets, adding
 * onXScrolling calls while a finger drags the list.
 */
package com.elroro.ophthalmology.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with an optional "pull to refresh" header row and "load more" footer row, and a
 * scroll listener that is also told while the user's finger scrolls the list.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		void onXScrolling(View view);
	}

	private final TextView header;
	private final TextView footer;
	private OnScrollListener scrollListener;
	private int scrollState = SCROLL_STATE_IDLE;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = createRow(context, "下拉刷新");
		footer = createRow(context, "查看更多");
		// Both rows count as list positions even when GONE, so click positions include the header
		// at 0 even while it is hidden; false keeps both rows unselectable.
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		// Calls super directly because this class's own setOnScrollListener only stores the
		// caller's listener.
		super.setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		header.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		scrollState = state;
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, state);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			// Called only during a finger drag, not during a fling or while idle; the state comes
			// from onScrollStateChanged.
			if (scrollState == SCROLL_STATE_TOUCH_SCROLL && scrollListener instanceof OnXScrollListener) {
				((OnXScrollListener) scrollListener).onXScrolling(this);
			}
		}
	}

	private static TextView createRow(Context context, String text) {
		TextView row = new TextView(context);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		row.setPadding(padding, padding, padding, padding);
		row.setGravity(Gravity.CENTER);
		row.setText(text);
		return row;
	}
}
