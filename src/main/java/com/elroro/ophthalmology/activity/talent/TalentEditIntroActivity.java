/*
 * Lets the user type a personal introduction and send it to the server through
 * ApiClient.updateResume. A click on the commit button runs submitIntro, which rejects empty text,
 * shows the loading view and sends the request. The response handler then hides the loading view
 * and either closes the screen on success or shows the server's message. The loading view is the
 * only state that the request path and its callbacks share.
 */
package com.elroro.ophthalmology.activity.talent;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ToastUtil;

/**
 * 编辑个人简介
 * 
 */
public class TalentEditIntroActivity extends BaseUserActivity {

	private LoadingView loadingView;
	private TextView commitButton;
	private EditText introEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talent_edit_intro);

		initTitleBar();

		initViews();
	}

	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleactionbar);
		titleBar.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		titleBar.setTitle("编辑简介");
		titleBar.setLeftBackground(R.drawable.btn_back);
	}

	private void initViews() {
		loadingView = (LoadingView) findViewById(R.id.LoadingView);
		introEdit = (EditText) findViewById(R.id.et_talent_edit_intro);
		commitButton = (TextView) findViewById(R.id.bt_talent_edit_commit);
		commitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				submitIntro();

			}
		});

	}

	/**
	 * Unlike hideLoading, this keeps the loading view visible and hands it to SetNetErro, so a
	 * failed request leaves that view on screen.
	 */
	private void stopLoading() {
		loadingView.SetNetErro();
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	private void submitIntro() {
		String intro = introEdit.getText().toString();

		// isEmpty only catches null or zero length, so text made only of spaces is still sent.
		if (TextUtils.isEmpty(intro)) {
			ToastUtil.show(getApplicationContext(), "请输入您的简介");
			return;
		}
		showLoading();

		ApiClient.updateResume(intro, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bodyByte) {
				hideLoading();
				// A body that is not valid UTF-8 JSON is only logged; the loading view is already
				// hidden and the screen stays open.
				try {
					String body = new String(bodyByte, "UTF-8");
					JSONObject json = new JSONObject(body);
					if (json.optBoolean("success")) {
						ToastUtil.show(getApplicationContext(), "您的个人简介已修改");
						finish();
					} else {
						ToastUtil.show(getApplicationContext(), json.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				stopLoading();
			}
		});
	}
}
