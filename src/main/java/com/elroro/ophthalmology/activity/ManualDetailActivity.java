/*
 * Detail screen that shows one entry as a web page in a WebView, with back, favorite and share
 * actions on the title bar. onCreate reads the entry "id" (default -1) and a "weburl" path from
 * the launching Intent. initView then loads SERVER_HOST + weburl + id; when the page finishes, the
 * title bar takes the page's title and the loading view is hidden. getDate offers a second route:
 * it fetches the entry's detail from the server, parses it into mBean and loads the url it
 * carries, or shows a network error.
 */
package com.elroro.ophthalmology.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

public class ManualDetailActivity extends BaseUserActivity implements
		View.OnClickListener {

	private WebView webview;
	private String webinfo;
	private Button download;
	private int id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_graph_detail);
		id = getIntent().getIntExtra("id", -1);
		webinfo = getIntent().getStringExtra("weburl");
		setTitle();
		initView();

	}

	private TitleBar mBar;

	private void setTitle() {
		mBar = (TitleBar) findViewById(R.id.titleactionbar);
		mBar.setTitle("详情");
		mBar.setLeftBackground(R.drawable.btn_back);
		mBar.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			};
		});
		// The share drawable goes on the right button, which setRigtHide then hides; the right_0
		// button handles favorites.
		mBar.setRigtBackground(R.drawable.btn_share);
		mBar.setRight_0OnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggle favorite state of this entry
				if (mBean.getFavorite_id() == 0) {
					// A zero favorite_id means the entry is not yet favorited, so it adds one by
					// passing 5 and this entry id; otherwise it cancels using that favorite id.
					addFavorites(5, id);
				} else {
					cancelFavorites(mBean.getFavorite_id());
				}
			}
		});

		mBar.setRightOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showShare(mBean.getContent().getTitle(), mBean.getWeburl());

			}
		});
		mBar.setRigtHide();
	}

	@Override
	public void refavoritesView() {
		super.refavoritesView();
		// After the base class refresh, if_favorite picks the add or the cancel icon.
		if (mBean.getIf_favorite() == 0) {
			mBar.setRigt_0Background(R.drawable.ic_add_fa);
		} else {
			mBar.setRigt_0Background(R.drawable.ic_cancel_fa);
		}
	}

	private void initView() {

		webview = (WebView) findViewById(R.id.webview);

		// The URL is a plain concatenation, so weburl must be a path that the numeric id can
		// follow; a missing id appends -1.
		webview.loadUrl(Constant.SERVER_HOST + webinfo + id);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView arg0, String arg1) {
				super.onPageFinished(arg0, arg1);
				// The loaded page's title replaces the fixed title set in setTitle.
				mBar.setTitle(arg0.getTitle());
				setWaitGone();

			};

		});
	}

	@Override
	public void onClick(View v) {

	}

	public void getDate() {
		setWaitVisble();
		NetUtil.get_GALLERY_DETAIL(id, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The loading view is hidden as soon as any success response arrives, even one
				// whose body then fails to decode.
				setWaitGone();
				try {
					String responseSting = new String(arg2, "UTF-8");
					Log.e(responseSting, responseSting);
					mBean = ParserJson.Info_detailParser(responseSting);

					if (mBean != null) {

						// Loads a page only when parsing returned a bean; a null result leaves the
						// current page in place.
						webview.loadUrl(Constant.SERVER_HOST + mBean.getWeburl());

					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// Switches the loading view to its network error state.
				SetNetError();
			}
		});
	}

	private void SetNetError() {
		((LoadingView) findViewById(R.id.LoadingView)).SetNetErro();
	}

	private void setWaitVisble() {
		((LoadingView) findViewById(R.id.LoadingView)).setVisibility(View.VISIBLE);
	}

	private void setWaitGone() {
		((LoadingView) findViewById(R.id.LoadingView)).setVisibility(View.GONE);
	}

}
