/*
 * Reads the guide id from the intent, requests the guide's details and stores them in the
 * inherited mBean. Once mBean is set, the web view loads the guide's page under
 * Constant.SERVER_HOST and the favorite icon is drawn from mBean's favorite flag. Both right-hand
 * title-bar buttons do nothing until that response arrives, since they read mBean. When the page
 * finishes loading, its own title replaces the fixed title.
 */
package com.elroro.ophthalmology.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * 指南详情: the page of the guide "id" (a guide without PDF), with favorite (type 4) and share.
 */
public class GuideDetailActivity extends BaseUserActivity {
	private TitleBar mBar;
	private WebView webview;
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_graph_detail);
		// -1 when the extra is missing; the request is still sent with it.
		id = getIntent().getIntExtra("id", -1);
		mBar = (TitleBar) findViewById(R.id.titleactionbar);
		mBar.setTitle("指南详情");
		mBar.setLeftBackground(R.drawable.btn_back);
		mBar.setLeftOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mBar.setRigtBackground(R.drawable.ic_add_share);
		// Flag 0 adds the favorite with type 4 and this guide's id; otherwise the stored favorite
		// id is cancelled. Both go through BaseUserActivity, which calls refavoritesView on
		// success.
		mBar.setRight_0OnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mBean == null) {
					return;
				}
				if (mBean.getIf_favorite() == 0) {
					addFavorites(4, id);
				} else {
					cancelFavorites(mBean.getFavorite_id());
				}
			}
		});
		mBar.setRightOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mBean != null) {
					// Shares the page's current title with mBean's relative web address; showShare
					// prefixes the server host.
					showShare(String.valueOf(webview.getTitle()), mBean.getWeburl());
				}
			}
		});
		webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mBar.setTitle(view.getTitle());
			}
		});
		getDate();
	}

	@Override
	public void refavoritesView() {
		// ic_add_fa when the guide is not a favorite, ic_cancel_fa when it is; needs mBean to be
		// set.
		mBar.setRigt_0Background(mBean.getIf_favorite() == 0 ? R.drawable.ic_add_fa : R.drawable.ic_cancel_fa);
	}

	private void getDate() {
		final LoadingView loading = (LoadingView) findViewById(R.id.LoadingView);
		loading.setVisibility(View.VISIBLE);
		NetUtil.get_GUIDE_DETAIL(id, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				loading.setVisibility(View.GONE);
				try {
					mBean = ParserJson.Info_detailParser(new String(responseBody, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Nothing is loaded while mBean is still null, as after a failed decode on the
				// first load.
				if (mBean != null) {
					webview.loadUrl(Constant.SERVER_HOST + mBean.getWeburl());
					refavoritesView();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				loading.SetNetErro();
			}
		});
	}
}
