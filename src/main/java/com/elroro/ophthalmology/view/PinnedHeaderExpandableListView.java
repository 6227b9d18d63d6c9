/*
 * Paints, over the normal list, a copy of the current group's row whenever the top visible row is
 * a child of an expanded group. The copy is only drawn and never added as a child, so it takes no
 * touches, and taps land on the rows beneath it. When the next group's row rises into the copy,
 * the copy is pushed up by the overlap.
 */
package com.elroro.ophthalmology.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/** An ExpandableListView that keeps the row of the open group at the top while its children scroll. */
public class PinnedHeaderExpandableListView extends ExpandableListView {
	private View header;
	private int headerGroup = -1;

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ExpandableListAdapter adapter = getExpandableListAdapter();
		int first = getFirstVisiblePosition();
		long packed = getExpandableListPosition(first);
		int group = getPackedPositionGroup(packed);
		// No copy is drawn when the top row is itself a group row, because the real row is already
		// visible.
		if (adapter == null || group < 0 || !isGroupExpanded(group)
				|| getPackedPositionType(packed) != PACKED_POSITION_TYPE_CHILD) {
			return;
		}
		// The view is rebuilt only when the top group changes, and the old view is handed back as
		// convertView.
		if (header == null || group != headerGroup) {
			header = adapter.getGroupView(group, true, header, this);
			headerGroup = group;
		}
		header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		header.layout(0, 0, getWidth(), header.getMeasuredHeight());
		int offset = 0;
		if (group + 1 < adapter.getGroupCount()) {
			View next = getChildAt(getFlatListPosition(getPackedPositionForGroup(group + 1)) - first);
			// Example: with a header 80 px tall and the next group's row at top 50, offset is -30,
			// so the copy ends exactly where that row begins.
			if (next != null && next.getTop() < header.getHeight()) {
				offset = next.getTop() - header.getHeight();
			}
		}
		canvas.save();
		canvas.translate(0, offset);
		header.draw(canvas);
		canvas.restore();
	}
}
