/*
 * Shows the detail page of one gallery item in a WebView. onCreate reads the item id, builds the
 * title bar, sets up the WebView, then requests the item's detail JSON. On success the parsed bean
 * goes into the inherited mBean, its weburl is loaded under the server host, and the favorite icon
 * is refreshed. When the page finishes, injected JavaScript makes every image call
 * MyJavascriptInterface.openImage, which opens that image in ImagePagerActivity. The favorite and
 * share buttons read mBean, so they depend on the detail request having succeeded.
 */
package com.elroro.ophthalmology.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class GraphDetailActivity extends BaseUserActivity implements
		OnClickListener {

	private WebView webview;
	private TitleBar mBar;

	/**
	 * Item id from the intent extra "id", or -1 when the extra is missing. It is sent to the
	 * detail request and to addFavorites.
	 */
	private int id;
	private Button download;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_graph_detail);
		id = getIntent().getIntExtra("id", -1);
		setTitle();
		initView();
		// initView must run before getDate, because the success callback loads the page into
		// webview.
		getDate();
	}

	private void setTitle() {
		mBar = (TitleBar) findViewById(R.id.titleactionbar);
		mBar.setTitle("详情");
		mBar.setLeftBackground(R.drawable.btn_back);
		mBar.setLeftOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mBar.setRigtBackground(R.drawable.ic_add_share);
		mBar.setRight_0OnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A favorite id of 0 means the item is not yet a favorite, so the tap adds one
				// with the literal 5 and this item's id. Any other value is passed on to cancel
				// that favorite.
				if (mBean.getFavorite_id() == 0) {
					addFavorites(5, id);
				} else {
					cancelFavorites(mBean.getFavorite_id());
				}
			}
		});
		mBar.setRightOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare("", mBean.getWeburl());
			}
		});
	}

	// 点击收藏图标后调用得到的数据重置view
	public void refavoritesView() {
		super.refavoritesView();
		// An If_favorite of 0 shows the add icon; any other value shows the cancel icon.
		if (mBean.getIf_favorite() == 0) {
			mBar.setRigt_0Background(R.drawable.ic_add_fa);
		} else {
			mBar.setRigt_0Background(R.drawable.ic_cancel_fa);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// JavaScript is turned on in both page callbacks, so the javascript: URL run by
				// addImageClickListner can execute.
				view.getSettings().setJavaScriptEnabled(true);
				mBar.setTitle(view.getTitle());
				super.onPageFinished(view, url);

				// The handlers are attached only after the page finishes, because the img elements
				// must exist in the DOM first.
				addImageClickListner();
				mBar.setTitle(view.getTitle());
				// Hides the loading view again once rendering is done; onSuccess has already
				// hidden it once before the page loads.
				findViewById(R.id.LoadingView).setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageStarted(view, url, favicon);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		// The name "imagelistner" must match window.imagelistner in the script injected by
		// addImageClickListner, or image taps reach no Java method.
		webview.addJavascriptInterface(new MyJavascriptInterface(),
				"imagelistner");
	}

	public void getDate() {
		setWaitVisble();
		NetUtil.get_GALLERY_DETAIL(id, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				setWaitGone();
				try {
					// Java platforms must always support UTF-8, so the catch below is not expected
					// to run.
					String responseSting = new String(responseBody, "UTF-8");
					Log.e(responseSting, responseSting);
					mBean = ParserJson.Info_detailParser(responseSting);
					if (mBean != null) {
						// weburl is appended to Constant.SERVER_HOST, so the bean holds a path on
						// the server rather than a full URL.
						webview.loadUrl(Constant.SERVER_HOST + mBean.getWeburl());
						refavoritesView();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failed request switches the loading view to its network-error state.
				SetNetError();
			}
		});
	}

	private void SetNetError() {
		((LoadingView) findViewById(R.id.LoadingView)).SetNetErro();
	}

	private void setWaitVisble() {
		((LoadingView) findViewById(R.id.LoadingView))
				.setVisibility(View.VISIBLE);
	}

	private void setWaitGone() {
		((LoadingView) findViewById(R.id.LoadingView)).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * js接口
	 * 
	 */
	class MyJavascriptInterface {

		/**
		 * The annotation makes the method callable from page JavaScript on API 17 and later.
		 */
		@JavascriptInterface
		public void openImage(String img) {
			Intent intent = new Intent(GraphDetailActivity.this,
					ImagePagerActivity.class);
			// A one-element array with index 0 opens the pager on exactly the tapped image.
			String[] uri = { img };
			intent.putExtra("image_urls", uri);
			intent.putExtra("image_index", 0);
			GraphDetailActivity.this.startActivity(intent);
		}
	}

	// 为页面中的每张图片绑定点击事件，点击时回调 openImage
	private void addImageClickListner() {
		// Loops over all img elements and sets each onclick to pass the image's own src to the
		// bridge.
		webview.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "    objs[i].onclick=function()  " + "    {  "
				+ "        window.imagelistner.openImage(this.src);  "
				+ "    }  " + "}" + "})()");
	}
}
