/*
 * Shows a journal as a header (cover image, title and, when it has one, its factor text) above a
 * pull-to-refresh list of the articles of one type, fetched by offset through
 * ApiClient.getQikanFiles. Pulling down reloads from offset 0 and replaces the rows. Pulling up
 * asks for the rows after those already shown, until an empty page sets noMoreData. Tapping an
 * article opens its url in WebViewActivity. Every fetch goes through loadData, so the flag, the
 * adapter and the loading view are updated only in its callbacks.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.bean.QikanBean;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ShouCeBean;
import unnamed.ToastUtil;

/**
 * Third level of the journals: the journal "mQikanBean" as header and the articles of its type
 * "typeId" (titled "title"), paged by offset; an article opens its page.
 */
public class QikanActivityThree extends BaseUserActivity {
	private PullToRefreshListView listView;
	private LoadingView loadingView;
	private ArrayAdapter<ShouCeBean> adapter;
	/**
	 * Set once a reply brings no rows, so pull-up stops asking; only a pull-down clears it.
	 */
	private boolean noMoreData;
	private int typeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qikan_next);
		QikanBean qikanBean = (QikanBean) getIntent().getSerializableExtra("mQikanBean");
		// Without the extra, the requests go out with type -1.
		typeId = getIntent().getIntExtra("typeId", -1);
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleactionbar);
		titleBar.setTitle(getIntent().getStringExtra("title"));
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setRigtHide();
		imageLoader.displayImage(qikanBean.getTitleImg(), (ImageView) findViewById(R.id.iv_item_shouce), imageOptions);
		((TextView) findViewById(R.id.tv_item_shouce_title)).setText(qikanBean.getTitle());
		// A factor that is empty or is the literal text "null" leaves the layout's own text in
		// place.
		if (!TextUtils.isEmpty(qikanBean.getFactor()) && !qikanBean.getFactor().equals("null")) {
			((TextView) findViewById(R.id.tv_item_shouce_time)).setText(qikanBean.getFactor());
		}
		loadingView = (LoadingView) findViewById(R.id.LoadingView);
		adapter = new ArrayAdapter<ShouCeBean>(this, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Inflated without a parent; only the row's title is bound, so a recycled view
					// just gets new text.
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_shouce_next, null);
				}
				((TextView) convertView.findViewById(R.id.tv_item_shouce_next)).setText(getItem(position).getTitle());
				return convertView;
			}
		};
		listView = (PullToRefreshListView) findViewById(R.id.lv_qikan_next);
		// BOTH enables pull-down to reload and pull-up to fetch the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				noMoreData = false;
				loadData(0, true);
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (noMoreData) {
					// The refresh is ended in a posted runnable, so it runs after this callback
					// returns rather than inside it.
					listView.post(new Runnable() {
						public void run() {
							listView.onRefreshComplete();
						}
					});
					ToastUtil.show(getApplicationContext(), "没有更多数据了");
				} else {
					// The offset is the number of rows held: with 20 rows shown, the next request
					// starts at 20.
					loadData(adapter.getCount(), false);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(QikanActivityThree.this, WebViewActivity.class);
				// position 0 is the pull-to-refresh header
				intent.putExtra("url", adapter.getItem(position - 1).getUrl());
				startActivity(intent);
			}
		});
		// Loads the first page through the same path as a pull-down; noMoreData is already false
		// here.
		loadData(0, true);
	}

	private void loadData(int offset, final boolean reload) {
		loadingView.setVisibility(View.VISIBLE);
		ApiClient.getQikanFiles(typeId, offset, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				loadingView.setVisibility(View.GONE);
				// The refresh is ended before parsing, so it stops even when the reply is rejected
				// or cannot be read.
				listView.onRefreshComplete();
				try {
					JSONObject reply = new JSONObject(new String(responseBody, "UTF-8"));
					if (!reply.optBoolean("success")) {
						return;
					}
					// Rows are cleared only now, after a successful reply, so a failed reload
					// keeps the old list.
					if (reload) {
						adapter.clear();
					}
					JSONArray data = reply.optJSONArray("data");
					// A missing or empty array marks the end; on a reload the list has already
					// been emptied by this point.
					if (data == null || data.length() == 0) {
						noMoreData = true;
						return;
					}
					for (int i = 0; i < data.length(); i++) {
						JSONObject o = data.optJSONObject(i);
						ShouCeBean article = new ShouCeBean();
						article.setId(o.optInt("id"));
						article.setTitle(o.optString("title"));
						article.setUrl(o.optString("url"));
						adapter.add(article);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure the rows stay as they were.
				loadingView.SetNetErro();
				listView.onRefreshComplete();
			}
		});
	}
}
