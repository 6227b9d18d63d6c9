/*
 * Reusable input dialog that shows a title, uses mContent as the hint of an EditText, and hands
 * the typed text to Callback.onClickOK on commit. The caller decides what to do with the text and
 * when to close the dialog; cancel simply dismisses.
 */
package com.elroro.ophthalmology.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.visionly.doctor.R;

public class DialogEditNew extends Dialog {
	public Activity mContext;

	private Callback mCallback;
	
	public String url;

	public String mTitle;

	public String mContent;

	public int mGravity;

	public DialogEditNew(Activity context, String url) {
		super(context, R.style.dialog);
		mContext = context;
		this.url=url;
	}
	
	public DialogEditNew(Activity context, String title, String content) {
		super(context, R.style.dialog);
		mTitle = title;
		mContent = content;
		mContext = context;
	}

	public DialogEditNew(Activity context, String title, String content, int gravity) {
		super(context, R.style.dialog);
		mTitle = title;
		mContent = content;
		mContext = context;
		mGravity = gravity;
	}

	public DialogEditNew(Activity context, String title, String content,
			Callback callback) {
		super(context, R.style.dialog);
		mTitle = title;
		mContent = content;
		mContext = context;
		mCallback = callback;
	}

	public DialogEditNew(Activity context, String title, String content,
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
		setCancelable(true);
		TextView tvTitle =(TextView) findViewById(R.id.tv_title);
		final EditText tvContent = (EditText) findViewById(R.id.tv_content);
		// mGravity stays 0 unless a gravity constructor set it.
		tvContent.setGravity(mGravity);
		Button btnCommit = (Button) findViewById(R.id.btn_commit);
		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		tvTitle.setText(mTitle);
		// The content string becomes a hint, not text, so the field starts empty and getText
		// returns only what the user typed.
		tvContent.setHint(mContent);
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Commit does not dismiss, so the callback must close the dialog if needed.
				// Without a callback (built with a constructor that takes none), commit does nothing.
				if (mCallback != null) {
					// Text is passed as is, with no emptiness check, so the callback may receive
					// an empty string and must validate it.
					mCallback.onClickOK(tvContent.getText().toString());
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the dialog without calling onClickCancel, even when a callback was
				// given.
				dismiss();
			}
		});
	}

	public interface Callback {

		void onClickOK(String string);

		void onClickCancel();
	}
}
