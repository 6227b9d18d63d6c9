/*
 * Loading dialog that shows a message and cannot be cancelled; pressing back finishes the activity
 * that owns it.
 */
package com.elroro.ophthalmology.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.visionly.doctor.R;

public class DialogLoadding extends Dialog {
	public Activity mContext;

	public String mContent;

	private Callback mCallback;


	public DialogLoadding(Activity context, String content) {
		super(context, R.style.dialog);
		mContext = context;
		mContent = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		// With cancelable set to false, Dialog.onBackPressed does not cancel, so the only effect
		// of the back key is the finish() call below.
		setCancelable(false);
		TextView tvContent = (TextView) findViewById(R.id.tv_content);
		// Null or empty content leaves the text that the dialog_loading layout already defines.
		if (!TextUtils.isEmpty(mContent)) {
			tvContent.setText(mContent);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (mContext != null) {
			// Finishing the activity tears down the screen behind the spinner, so back leaves that
			// screen instead of just hiding the dialog.
			mContext.finish();
		}
	}
	
	public interface Callback {

		void onClickOK();
	}
}
