/*
 * Input dialog whose commit button sends the typed text, together with a URL-encoded copy of url,
 * to the server through NetUtil.set_EMAIL_EDITCAT and then toasts the server's message. It reuses
 * the dialog_tip layout but reads tv_content as an EditText. Empty input only shows a toast and
 * keeps the dialog open; cancel dismisses and then notifies the optional callback.
 */
package com.elroro.ophthalmology.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elroro.ophthalmology.model.ResultModel;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;

public class DialogEdit extends Dialog {
	public Activity mContext;

	private Callback mCallback;
	
	/**
	 * Set only by the two-argument constructor; it must be non-null before commit because
	 * URLEncoder.encode throws NullPointerException on null input.
	 */
	public String url;

	public String mTitle;

	public String mContent;

	/**
	 * Stays 0 (Gravity.NO_GRAVITY) unless a gravity constructor is used.
	 */
	public int mGravity;

	public DialogEdit(Activity context, String url) {
		super(context, R.style.dialog);
		mContext = context;
		this.url=url;
	}
	
	public DialogEdit(Activity context, String title, String content) {
		super(context, R.style.dialog);
		mTitle = title;
		mContent = content;
		mContext = context;
	}

	public DialogEdit(Activity context, String title, String content, int gravity) {
		super(context, R.style.dialog);
		mTitle = title;
		mContent = content;
		mContext = context;
		mGravity = gravity;
	}

	public DialogEdit(Activity context, String title, String content,
			Callback callback) {
		super(context, R.style.dialog);
		mTitle = title;
		mContent = content;
		mContext = context;
		mCallback = callback;
	}

	public DialogEdit(Activity context, String title, String content,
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
		// The layout must define tv_content as an EditText, otherwise the cast below throws
		// ClassCastException.
		setContentView(R.layout.dialog_tip);
		setCancelable(true);
		TextView view =(TextView) findViewById(R.id.tv_title);
		EditText tvContent = (EditText) findViewById(R.id.tv_content);
		tvContent.setGravity(mGravity);
		final Button btnCommit = (Button) findViewById(R.id.btn_commit);
		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EditText tvContent = (EditText) findViewById(R.id.tv_content);
				// TextUtils.isEmpty treats both null and zero-length text as empty, so a blank
				// field shows the toast below instead of sending a request.
				if(!TextUtils.isEmpty(tvContent.getText())){
					// The dialog closes before the request starts, so the response can only be
					// reported through a toast using the dialog's context.
					dismiss();
					String str = null;
					try {
						// UTF-8 is a charset every Java platform must support, so the catch should
						// not run; if it did, str would stay null and be sent as is.
						str = URLEncoder.encode(url, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					// Appending "" turns the Editable into a String holding the typed text.
					NetUtil.set_EMAIL_EDITCAT(tvContent.getText()+"",str, new AsyncHttpResponseHandler() {
			            @Override
			            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			                try
			                {
			                    // The body is decoded as UTF-8 before ParserJson turns it into a
			                    // ResultModel carrying a code and a message.
			                    String responseSting = new String(responseBody, "UTF-8");
			                    ResultModel mResultModel = ParserJson.ResultParser(responseSting);
			                    // Code 1 and any other code both end in a toast of the server's
			                    // message, so the user sees the same kind of feedback either way.
			                    if(mResultModel.getCode()==1){
			                    	ToastUtil.makeText(getContext(), mResultModel.getMsg());
			                    } else{
			                    	ToastUtil.makeText(getContext(), mResultModel.getMsg());
			                    }
			                }
			                catch (UnsupportedEncodingException e)
			                {
			                    e.printStackTrace();
			                }
			            }
			            @Override
			            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			            }
			        });
				}else{
					ToastUtil.makeText(getContext(), "邮箱不能为空");
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dismisses first, then calls onClickCancel only when one of the callback
				// constructors supplied a listener.
				dismiss();
				if (mCallback != null) {
					mCallback.onClickCancel();
				}
			}
		});
	}

	public interface Callback {

		void onClickOK();

		void onClickCancel();
	}
}
