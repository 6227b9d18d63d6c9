/*
 * Collects free-text feedback about consultations and sends it to the server. Tapping the commit
 * text checks the input, then calls submitFeedback, which posts it through ApiClient. The screen
 * closes only when the server's JSON reply reports success; other outcomes show a toast and leave
 * the text in place.
 */
package com.elroro.ophthalmology.activity.huizhen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.view.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ToastUtil;

public class HuiZhenFankuiActivity extends BaseUserActivity {

	private EditText et_huizhen_fankui;
	private TextView tv_huizhen_fankui_commit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huizhen_fankui);
		initTitleBar();
		initViews();
	}
	
	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleactionbar);
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitle("\u53CD\u9988\u610F\u89C1");
		titleBar.setLeftBackground(R.drawable.btn_back);
	}
	
	private void initViews() {
		et_huizhen_fankui = (EditText) findViewById(R.id.et_huizhen_fankui);
		tv_huizhen_fankui_commit = (TextView) findViewById(R.id.tv_huizhen_fankui_commit);
		tv_huizhen_fankui_commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = et_huizhen_fankui.getText().toString();
				// Only the empty string and strings of exactly one or two spaces are rejected;
				// three spaces or any other whitespace mix still gets submitted.
				if (TextUtils.isEmpty(content) || content.equals(" ") || content.equals("  ")) {
					ToastUtil.show(getApplicationContext(), "\u53CD\u9988\u5185\u5BB9\u4E0D\u53EF\u4E3A\u7A7A");
					return;
				}
				submitFeedback(content);
			}
		});
	}
	
	/**
	 * The callback runs after the request completes, so finish() here may run after the user has
	 * already left the screen.
	 */
	private void submitFeedback(String content) {
		ApiClient.submitHuizhenFeedback(content, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The body is decoded as UTF-8 JSON; a body that fails to parse is caught
					// below and only logged, so the user sees no toast and the screen stays open.
					String response = new String(responseBody, "UTF-8");
					JSONObject json = new JSONObject(response);
					// optBoolean yields false when the "success" key is missing, so a reply
					// without it counts as a failure.
					if (json.optBoolean("success")) {
						ToastUtil.show(getApplicationContext(), "\u5DF2\u53D1\u9001\u53CD\u9988\u610F\u89C1");
						// Closing only on success keeps the typed text on screen so the user can
						// retry after a failure.
						finish();
					}else {
						ToastUtil.show(getApplicationContext(), "\u8BF7\u6C42\u5931\u8D25\uFF0C\u8BF7\u7A0D\u540E\u91CD\u8BD5~");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.show(getApplicationContext(), "\u8BF7\u6C42\u5931\u8D25\uFF0C\u8BF7\u7A0D\u540E\u91CD\u8BD5~");
			}
		});
	}
	
}
