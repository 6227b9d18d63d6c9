/*
 * Shows a centred dialog that can't be cancelled, with an image, an optional text line and two
 * buttons, and passes button clicks to a DialogOnclick callback. The confirm button works as a
 * two-step toggle kept in mState, and setState updates its label. showYuYinDialog must run before
 * any click, because it creates the views and stores the callback.
 */
package com.elroro.ophthalmology.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.visionly.doctor.R;

public class YuYinDialog implements View.OnClickListener {

	private Context mContext;
	private Dialog mDialog;
	private TextView mCalCel, mOk;
	private int mState = 0;
	private TextView mDialogText;
	private ImageView mDialogImaeg;

	private DialogOnclick mDialogOnclick;

	public YuYinDialog(Context context) {
		mContext = context;
	}

	public void showYuYinDialog(boolean isShowDialogText,
			DialogOnclick onclick) {
		// Each show builds a new dialog and starts again from state 0.
		mState = 0;
		mDialog = new Dialog(mContext, R.style.Dialog);
		mDialog.setCancelable(false);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_layout, null);
		mCalCel = (TextView) view.findViewById(R.id.calcel);
		mOk = (TextView) view.findViewById(R.id.ok);
		mCalCel.setOnClickListener(this);
		mOk.setOnClickListener(this);
		mDialog.setContentView(view);
		Window dialogWindow = mDialog.getWindow();
		mDialogText = (TextView) view.findViewById(R.id.time);
		if (!isShowDialogText) {
			mDialogText.setVisibility(View.GONE);
		}
		mDialogImaeg = (ImageView) view.findViewById(R.id.ly_image);
		mDialogImaeg.setBackgroundResource(R.drawable.video_recorder_start_btn);
		dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		mDialogOnclick = onclick;
		mDialog.show();
	}

	public interface DialogOnclick {
		public void ok();

		public void calcel();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == mOk.getId()) {
			{
				mDialogOnclick.ok(); // 接口实现
				// Every confirm click calls ok() first. The first click then moves to state 1 and
				// relabels the button "结束"; the second click dismisses the dialog and goes back to
				// state 0 with "开始".
				if (mState == 0) {
					mState = 1;
				} else {
					mDialog.dismiss();
					mState = 0;
				}
				setState(mState);
			}
		} else if (v.getId() == mCalCel.getId()) {
			{
				// Cancel dismisses the dialog in either state and leaves mState unchanged.
				mDialog.dismiss();
				mDialogOnclick.calcel();
			}
		}

	}

	public void setState(int index) {
		if (index == 0) {
			mOk.setText("开始");
			mState = 0;
		} else if (index == 1) {
			mOk.setText("结束");
			mState = 1;

		}
	}

	public int state() {

		return mState;
	}

}
