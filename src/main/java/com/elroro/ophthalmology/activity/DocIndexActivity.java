/*
 * Literature search screen. The query is URL-encoded and appended to a fixed search address, then
 * loaded in an embedded WebView. Any link tapped in the results opens a DialogEdit holding that
 * link, and the WebView does not navigate to it. Two buttons open DocWebActivity with isChain set
 * to true or false, and the title bar's back button returns to MainActivity.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elroro.ophthalmology.dialog.DialogEdit;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.elroro.ophthalmology.view.TitleBar;
import com.visionly.doctor.R;

/**
 * 文献检索页面
 * 
 */
public class DocIndexActivity extends BaseActivity {
	private Button bt_chain;
	private EditText et_search;
	private TextView tv_search;
	private Button bt_english;
	private WebView webview;
    /**
     * Base search address ending in the query parameter; the encoded search text is appended
     * directly after it.
     */
    private String url = "http://www.ncbi.nlm.nih.gov/m/pubmed/?term=";
	private TitleBar mBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_docindex);
		initView();
		setTitle();
	}

	private void initView() {
		et_search = (EditText) findViewById(R.id.et_search);
		webview = (WebView) findViewById(R.id.webview);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty query shows a toast and loads nothing.
				if (TextUtils.isEmpty(et_search.getText().toString())) {
					ToastUtil.makeText(DocIndexActivity.this, "搜索条件不能为空");
				} else {
					// Uri.encode escapes spaces and non-ASCII characters, so "dry eye" is appended
					// as "dry%20eye".
					webview.loadUrl(url + Uri.encode(et_search.getText().toString()));
				}
			}
		});

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
                 DialogEdit mEdit = new DialogEdit(DocIndexActivity.this, url){
                     private void onClickCancel() {
                         dismiss();
                     }
                 };
                mEdit.show();

				// 如果不需要其他对点击链接事件的处理返回true，否则返回false
				return true;
			}
		});
		findViewById(R.id.bt_chain).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DocIndexActivity.this,
						DocWebActivity.class);
				intent.putExtra("isChain", true);
				startActivity(intent);
			}
		});
		findViewById(R.id.bt_english).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DocIndexActivity.this,
								DocWebActivity.class);

						intent.putExtra("isChain", false);
						startActivity(intent);
					}
				});
	}

	/**
	 * Public and taking a View so it can serve as a layout onClick handler; it starts
	 * DocDetailsActivityold without extras.
	 */
	public void goDoc(View v) {
		Intent intent = new Intent(this, DocDetailsActivityold.class);
		startActivity(intent);
	}

	private void setTitle() {
		mBar = (TitleBar) findViewById(R.id.titleactionbar);
		mBar.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Back explicitly starts MainActivity and then finishes, rather than only popping
				// this screen.
				startActivity(new Intent(DocIndexActivity.this,
						MainActivity.class));
				finish();
			}
		});
		mBar.setRigtHide();
		TextView tvTitle = (TextView) findViewById(R.id.titlebar_centerview);
		tvTitle.setText("文献检索");
	}
}
