/*
 * One-button message dialog with a title, content text and a commit button that dismisses it and
 * then calls an optional callback. The four constructors cover the combinations of gravity and
 * callback; when gravity is omitted it stays 0.
 */
package com.elroro.ophthalmology.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.visionly.doctor.R;

public class DialogTip extends Dialog {
	public Activity mContext;

	private Callback mCallback;

	public String mTitle;

	public String mContent;

	/**
	 * 0 (Gravity.NO_GRAVITY) unless passed in; CtoDialog passes Gravity.CENTER for its
	 * network-fail and login prompts.
	 */
	public int mGravity;

	public DialogTip(Activity context, String title, String content) {
		super(context, R.style.dialog);
		mTitle = title;
		mContent = content;
		mContext = context;
	}

	public DialogTip(Activity context, String title, String content, int gravity) {
		super(context, R.style.dialog);
		mTitle = title;
		mContent = content;
		mContext = context;
		mGravity = gravity;
	}

	public DialogTip(Activity context, String title, String content,
			Callback callback) {
		super(context, R.style.dialog);
		mTitle = title;
		mContent = content;
		mContext = context;
		mCallback = callback;
	}

	public DialogTip(Activity context, String title, String content,
			int gravity, Callback callback) {
		super(context, R.style.dialog);
		mTitle = title;
		mContent = content;
		mContext = context;
		mGravity = gravity;
		mCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_tip);
		// The back key can close the dialog, and that path never calls the callback; only the
		// commit button does.
		setCancelable(true);
		TextView tvTitle =(TextView) findViewById(R.id.tv_title);
		TextView tvContent = (TextView) findViewById(R.id.tv_content);
		tvContent.setGravity(mGravity);
		Button btnCommit = (Button) findViewById(R.id.btn_commit);
		tvTitle.setText(mTitle);
		tvContent.setText(mContent);
		btnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Dismissing before the callback runs means the dialog is already closing when
				// onClickOK starts another activity, as the login prompt in CtoDialog does.
				dismiss();
				if (mCallback != null) {
					mCallback.onClickOK();
				}
			}
		});
	}

	/**
	 * The only hook is onClickOK, which runs after the dialog has dismissed itself.
	 */
	public interface Callback {

		void onClickOK();
	}
}
