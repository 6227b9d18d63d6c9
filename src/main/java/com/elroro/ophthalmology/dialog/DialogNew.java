/*
 * Confirmation dialog with a title and two buttons: commit hands control to the callback without
 * closing the dialog, while cancel just dismisses.
 */
package com.elroro.ophthalmology.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.visionly.doctor.R;

public class DialogNew extends Dialog {
	public Activity mContext;

	private Callback mCallback;

	public String mTitle;

	/**
	 * The callback must be non-null, because the commit listener calls it without a null check.
	 */
	public DialogNew(Activity context, String title,Callback callback) {
		super(context, R.style.dialog);
		mTitle = title;
		mContext = context;
		mCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_new);
		setCancelable(true);
		TextView tvTitle =(TextView) findViewById(R.id.tv_title);
		Button btnCommit = (Button) findViewById(R.id.btn_commit);
		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		tvTitle.setText(mTitle);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the dialog without calling onClickCancel.
				dismiss();
			}
		});
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing dismisses the dialog on commit, so the callback must close it if needed.
				mCallback.onClickOK("");
			}
		});
	}

	public interface Callback {
		void onClickOK(String id);
		void onClickCancel();
	}
}
