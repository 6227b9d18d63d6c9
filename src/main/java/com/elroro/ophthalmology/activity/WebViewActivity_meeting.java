/*
 * Opens a meeting's detail page in a JavaScript-enabled WebView, with a fixed title and a back
 * button.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elroro.ophthalmology.view.TitleBar;
import com.visionly.doctor.R;

import unnamed.ApiConfig;

/**
 * Shows one meeting's page; callers pass the meeting id as "id".
 */
public class WebViewActivity_meeting extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_meeting);
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleactionbar);
		titleBar.setTitle("会议详情");
		titleBar.setLeftBackground(R.drawable.icon_back);
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setRigtHide();
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes links load inside this WebView instead of handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		// For id 12 the address is BASE_URL + "meeting/detail?id=12&os=android"; without the extra
		// the id is -1.
		webView.loadUrl(ApiConfig.BASE_URL + "meeting/detail?id=" + getIntent().getIntExtra("id", -1) + "&os=android");
	}
}
