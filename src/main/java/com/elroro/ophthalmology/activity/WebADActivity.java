/*
 * Loads the page under "url" into a JavaScript-enabled WebView beneath a title bar. The title bar
 * gets a send button only when the caller sets "where_from"; otherwise its right side is hidden. A
 * WebViewClient keeps the loading view up until the page finishes, and switches it to its error
 * state when a load fails.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.elroro.ophthalmology.activity.suifang.toolbox.SendHuanjiaoPersonListActivity;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.visionly.doctor.R;

/**
 * Shows the web page under "url", titled by "title" or "name". Opened from the patient-education
 * lists ("where_from"), its right button sends the material ("url_huanjiao", "name_huanjiao"):
 * back to the chat that asked for it ("liaotian"), or on to the patient picker.
 */
public class WebADActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		final String url = getIntent().getStringExtra("url");
		final String name = getIntent().getStringExtra("name");
		String title = getIntent().getStringExtra("title");
		TitleBar mBar = (TitleBar) findViewById(R.id.titleactionbar);
		// Falls back from "title" to "name", and then to an empty title.
		mBar.setTitle(title != null ? title : name != null ? name : "");
		mBar.setLeftBackground(R.drawable.btn_back);
		mBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only the presence of the extra counts, not its value.
		if (getIntent().hasExtra("where_from")) {
			mBar.setRigtText("发送");
			mBar.setRightOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra("url_huanjiao", url);
					data.putExtra("name_huanjiao", name);
					// A chat caller gets the material back as this screen's result. Otherwise the
					// same extras start the patient picker, and this screen stays open.
					if (getIntent().getBooleanExtra("liaotian", false)) {
						setResult(RESULT_OK, data);
						finish();
					} else {
						data.setClass(WebADActivity.this, SendHuanjiaoPersonListActivity.class);
						startActivity(data);
					}
				}
			});
		} else {
			mBar.setRigtHide();
		}

		final LoadingView loadingView = (LoadingView) findViewById(R.id.LoadingView);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			// This flag is set but never cleared, so after one error the error state stays shown
			// even when later pages finish.
			private boolean loadFailed;

			@Override
			public void onPageFinished(WebView view, String pageUrl) {
				if (!loadFailed) {
					loadingView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				loadFailed = true;
				loadingView.setVisibility(View.VISIBLE);
				loadingView.SetNetErro();
			}
		});
		webView.loadUrl(url);
	}
}
