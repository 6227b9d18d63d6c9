/*
 * Shows one journal's header (cover image, title and factor text) above a paged list of its
 * sub-entries, fetched with ApiClient.getQikanTypeList by the journal's id and an offset. The
 * journal arrives as a serialized QikanBean extra. Its id feeds every request, and the bean itself
 * is passed on when a row is tapped. Pull-down reloads from offset zero and replaces the list.
 * Pull-up appends the next page at an offset equal to the rows already held, and the noMoreData
 * flag stops further pull-up requests once a page comes back empty.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.bean.QikanBean;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ToastUtil;

public class QikanActivityTwo extends BaseUserActivity {
	private PullToRefreshListView listView;
	private QikanAdapter adapter;
	/**
	 * Set when a successful response carries no rows; pull-down clears it, and pull-up checks it
	 * before requesting.
	 */
	private boolean noMoreData;
	private int qikanId;
	private QikanBean qikanBean;
	private LoadingView loadingView;
	private ArrayList<QikanBean> items = new ArrayList<QikanBean>();
	/**
	 * Holds the rows parsed from the latest response only; its contents are appended to items.
	 */
	private ArrayList<QikanBean> pageItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qikan_next);
		// qikanBean must be read before initTitleBar and initViews, which both read it, and before
		// loadData, which uses qikanId.
		qikanBean = (QikanBean) getIntent().getSerializableExtra("mQikanBean");
		qikanId = qikanBean.getId();
		initTitleBar();
		initViews();
		loadData(0, true);
	}

	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleactionbar);
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitle(qikanBean.getTitle());
		titleBar.setRigtHide();
	}

	private void initViews() {
		loadingView = (LoadingView) findViewById(R.id.LoadingView);
		ImageView icon = (ImageView) findViewById(R.id.iv_item_shouce);
		TextView titleTextView = (TextView) findViewById(R.id.tv_item_shouce_title);
		TextView timeTextView = (TextView) findViewById(R.id.tv_item_shouce_time);
		imageLoader.displayImage(qikanBean.getTitleImg(), icon,
				imageOptions);
		titleTextView.setText(qikanBean.getTitle());
		// The factor is shown only when it has text and is not the literal word "null"; otherwise
		// the view keeps whatever the layout gives it.
		if (!TextUtils.isEmpty(qikanBean.getFactor()) && !qikanBean.getFactor().equals("null")) {
			timeTextView.setText(qikanBean.getFactor());
		}
		listView = (PullToRefreshListView) findViewById(R.id.lv_qikan_next);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(QikanActivityTwo.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Clearing the flag lets pull-up page again after a full reload.
				noMoreData = false;
				loadData(0, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(QikanActivityTwo.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (noMoreData) {
					// No request is sent here, so the refresh indicator is closed one second later
					// while the no-more-data message shows at once.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					}, 1000);
					ToastUtil.show(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT);
				} else {
					// The offset is the number of rows already held, so with 20 rows the request
					// asks from offset 20 onward.
					loadData(items.size(), false);
				}
			}
		});
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new QikanAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(QikanActivityTwo.this,
						QikanActivityThree.class);
				i.putExtra("mQikanBean", qikanBean);
				// List positions count the pull-to-refresh header row, so position 1 is items
				// index 0.
				i.putExtra("typeId", items.get(position - 1).getId());
				i.putExtra("title", items.get(position - 1).getTitle());
				startActivity(i);
			}
		});
	}

	private void showErrorState() {
		loadingView.SetNetErro();
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	private void loadData(int offset, final boolean isReload) {
		showLoading();
		// onSuccess and onFailure both end the refresh indicator, so a pull gesture finishes
		// either way.
		ApiClient.getQikanTypeList(qikanId, offset,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						hideLoading();
						listView.onRefreshComplete();
						try {
							String text = new String(responseBody, "UTF-8");
							JSONObject data = new JSONObject(text);
							// A response without success set to true leaves items and the adapter
							// unchanged.
							if (data.optBoolean("success")) {
								// A reload clears the old rows only once a successful response
								// arrives, so the earlier list stays on screen while waiting.
								if (isReload) {
									items.clear();
								}
								JSONArray array = data.optJSONArray("data");
								if (array != null && array.length() > 0) {
									pageItems = new ArrayList<QikanBean>();
									for (int i = 0; i < array.length(); i++) {
										// Only id and title are copied from each element; no other
										// bean field is set here.
										QikanBean next = new QikanBean();
										JSONObject jsonObject = array
												.optJSONObject(i);
										next.setId(jsonObject.optInt("id"));
										next.setTitle(jsonObject
												.optString("title"));
										pageItems.add(next);
									}
									items.addAll(pageItems);
									adapter.notifyDataSetChanged();
								} else {
									// An empty page on a reload leaves items empty and shows no
									// message, since the message appears only when earlier rows
									// exist. Notifying still keeps the cleared list in step with
									// the adapter.
									if (items.size() > 0) {
										ToastUtil.show(getApplicationContext(),
												"没有更多数据了", Toast.LENGTH_LONG);
									}
									adapter.notifyDataSetChanged();
									noMoreData = true;
								}
							}
						} catch (Exception e) {
							// Decoding and JSON errors are only printed; the refresh indicator was
							// already closed above.
							e.printStackTrace();
						}
					}

					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A failure leaves the rows in place and calls SetNetErro on the loading
						// view before ending the refresh.
						showErrorState();
						listView.onRefreshComplete();
					}
				});
	}

	/**
	 * Adapter over items. getCount treats a null list as empty, and getItemId returns the position
	 * itself.
	 */
	class QikanAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vv;
			ItemHolder holder;
			// A new row inflates its layout once and caches its views in an ItemHolder tag, and
			// recycled rows reuse that tag. Only the title is rebound for each position, and the
			// icon is made visible only when the row is created.
			if (convertView == null) {
				holder = new ItemHolder();
				vv = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.item_list_shouce_next, null);
				holder.title = (TextView) vv
						.findViewById(R.id.tv_item_shouce_next);
				holder.icon = (ImageView) vv.findViewById(R.id.iv_for_ui_00);
				holder.icon.setVisibility(View.VISIBLE);
				vv.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
				vv = convertView;
			}
			QikanBean next = items.get(position);
			holder.title.setText(next.getTitle());
			return vv;
		}

		class ItemHolder {
			TextView title;
			ImageView icon;
		}
	}
}
