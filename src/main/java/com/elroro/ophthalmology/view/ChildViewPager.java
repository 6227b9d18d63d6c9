/*
 * A ViewPager that keeps drags for itself and reports taps. Down and move events ask the parent
 * not to intercept when there are several pages, and they clear the flag that canContinue reads;
 * up and cancel events set it again. The down position is kept so the up event can tell a tap from
 * a drag and call the registered listener.
 */
package com.elroro.ophthalmology.view;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ChildViewPager extends ViewPager {
	private Handler mHandler;
	OnSingleTouchListener onSingleTouchListener;
	private boolean isContinue = true;
	/**
	 * Set on each down event and read on the up event that follows it.
	 */
	PointF downPoint = new PointF();

	public ChildViewPager(Context context) {
		super(context);
	}
	/**
	 * False from the down event until the up or cancel event, and true at all other times.
	 */
	public boolean canContinue(){
		return isContinue;
		
	}
	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		switch (evt.getAction()) {
		case MotionEvent.ACTION_DOWN:
			System.out.print("ChildViewPager");
			isContinue = false;
			downPoint.x = evt.getX();
			downPoint.y = evt.getY();
			if (getChildCount() > 1) {
				this.getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			isContinue = true;
			// A tap is a lift within 5 pixels of the down point: down at (10,10) and up at (13,13)
			// gives about 4.24, which counts as a tap.
			if (PointF.length(evt.getX() - downPoint.x, evt.getY()
					- downPoint.y) < 5.0f) {
				onSingleTouch(this);
				// Returning here skips the ViewPager handling of this up event.
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			isContinue = true;
			break;
		case MotionEvent.ACTION_MOVE:
			isContinue = false;
			if (getChildCount() > 1) {
				this.getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return super.onTouchEvent(evt);
	}

	public void onSingleTouch(View v) {
		if (onSingleTouchListener != null) {
			onSingleTouchListener.onSingleTouch(v);
		}
	}

	public void setOnSingleTouchListener(
			OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	public interface OnSingleTouchListener {
		public void onSingleTouch(View v);
	}
}
