/*
 * A title bar with a left button, two right buttons and a centred title, all found by id when
 * inflation finishes. Setters then change the title's text, size, colour and gravity, and the
 * buttons' backgrounds, text, visibility and click listeners. The left button and the primary
 * right button can be replaced with new ones, which are added with their own layout rules. The
 * secondary right button always stays the inflated one.
 */
package com.elroro.ophthalmology.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.visionly.doctor.R;

public class TitleBar extends RelativeLayout implements View.OnClickListener {
	/** Title栏中心View **/
	private TextView mCenterView;
	private Button mLeftView;
	private Button mRightView;
	private Button mRightView_0;
	private Context mContext;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		mLeftView = (Button) findViewById(R.id.titlebar_leftview);
		mRightView = (Button) findViewById(R.id.titlebar_rightview);
		mRightView_0 = (Button) findViewById(R.id.titlebar_rightview_0);
		mCenterView = (TextView) findViewById(R.id.titlebar_centerview);
		mCenterView.setGravity(Gravity.CENTER);
	}

	public void onClick(View v) {
	}

	public void setTitle(CharSequence title) {
		// Titles longer than 25 characters are cut: a 30-character title shows its first 13
		// characters followed by "...".
		if (String.valueOf(title).length() > 25) {
			mCenterView.setText(String.valueOf(title).substring(0, 13) + "...");
		} else {
			mCenterView.setText(title);
		}
	}

	public void setTitleSize(int size) {
		mCenterView.setTextSize(size);
	}
	public void setTitleColor(int color) {
		mCenterView.setTextColor(color);
	}
	public void setTitle(int resid) {
		// Resource titles use a tighter limit: a 10-character string shows its first 6 characters
		// plus "...", and one of 6 or fewer characters is set whole.
		if (mContext.getResources().getString(resid).length() > 6) {
			mCenterView.setText(mContext.getResources().getString(resid)
					.substring(0, 6) + "...");
		} else {
			mCenterView.setText(resid);
		}
	}
	
	public void setTitleGravity(int gravity){
		mCenterView.setGravity(gravity);
	}

	public void setLeftView(Button view) {
		// The current button is removed first. Passing null leaves no left button, so getLeftView
		// then returns null and setLeftOnClickListener does nothing.
		this.removeView(mLeftView);
		mLeftView = view;
		if (null != mLeftView) {
			LayoutParams layout = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
			layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			addView(mLeftView, layout);
		}
	}

	public void setRightView(Button view) {
		this.removeView(mRightView);
		mRightView = view;
		if (null != mRightView) {
			// The left button fills the bar's height, but the right button wraps its content and
			// is centred vertically against the right edge.
			LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layout.addRule(RelativeLayout.CENTER_VERTICAL);
			this.addView(mRightView, layout);
		}
	}

	public View getLeftView() {

		return mLeftView;
	}

	public View getRightView() {

		return mRightView;
	}

	public void setLeftOnClickListener(OnClickListener onClickListener) {
		if (mLeftView != null)
			mLeftView.setOnClickListener(onClickListener);

	}
	
	public void setRight_0OnClickListener(OnClickListener onClickListener) {
		if (mRightView_0 != null)
			mRightView_0.setOnClickListener(onClickListener);

	}

	public void setRightOnClickListener(OnClickListener onClickListener) {
		if (mRightView != null)
			mRightView.setOnClickListener(onClickListener);
	}

	public void setLeftHide() {
		mLeftView.setVisibility(View.GONE);
	}

	public void setRigtHide() {
		mRightView.setVisibility(View.GONE);
		mRightView_0.setVisibility(View.GONE);
	}

	public void setLeftBackground(int resid) {
		mLeftView.setBackgroundResource(resid);

	}
	
	public void setRigt_0Background(int resid) {
		// Setting a background also makes the secondary right button visible, which undoes
		// setRigtHide for that button.
		mRightView_0.setVisibility(View.VISIBLE);
		mRightView_0.setBackgroundResource(resid);

	}

	public void setRigtBackground(int resid) {
		mRightView.setBackgroundResource(resid);

	}

	public void setBackground(int resId) {
		Drawable draw = mContext.getResources().getDrawable(resId);
		setBackgroundDrawable(draw);
	}

	public void setRigtText(int resid) {
		mRightView.setText(resid);
		// A text label replaces any background image with a transparent colour taken from the
		// Vitamio library resources.
		mRightView.setBackgroundColor(mContext.getResources().getColor(io.vov.vitamio.R.color.transparent));
	}

	public void setRigtText(String text) {
		mRightView.setText(text);
		mRightView.setBackgroundColor(mContext.getResources().getColor(io.vov.vitamio.R.color.transparent));
	}

}
