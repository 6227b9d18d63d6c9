/*
 * Shows the second-level lens list whose type comes from the "whichList" extra. Type 0 loads
 * through ApiClient.getRenGongJTCanshuList and type 1 through getRenGongJTJisuanList, and both
 * responses are parsed by JsonParser.parseRenGongJTcanshuList into RengongJTcanshuBean rows. The
 * same listType then picks the title, how each row is drawn and how its url is built when a row
 * opens WebViewActivity. Any other type gets the generic title, sends no request and shows an
 * empty list. Pulling in either direction repeats the same full load, replacing the rows.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.bean.RengongJTcanshuBean;
import com.elroro.ophthalmology.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;

import unnamed.ApiConfig;
import unnamed.ApiClient;
import unnamed.JsonParser;

/**
 * 人工晶体参数/人工晶体计算
 */
public class RenGongJTListActivity extends BaseUserActivity {
	private PullToRefreshListView listView;// 列表实体
	private LoadingView loadingView;// 加载显示
	private RenGongJTListAdapter adapter;// 列表适配器
	/**
	 * Null until a successful response, and replaced wholesale on every load.
	 */
	private ArrayList<RengongJTcanshuBean> items; // 列表对象项目实体
	/**
	 * 0 for the parameter list and 1 for the calculation list; -2 when the extra is missing.
	 */
	private int listType;// 列表类别type

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rengongjt);
		// 接收Intent跳转传递过来的类别type
		listType = getIntent().getIntExtra("whichList", -2);
		// listType is already set here, as setTitleByType, loadData and the adapter all read it.
		initViews();
		// title根据之前跳转数据不同set
		setTitleByType(listType);
		// 根据type获取对应类别数据
		loadData(listType);
	}

	// 初始化标题栏信息
	private void setTitleByType(int i) {
		// Besides the title chosen from i, this hides the right button and makes the back image
		// finish the activity.
		TextView title = (TextView) findViewById(R.id.titlebar_centerview);
		if (i == 0) {
			title.setText("人工晶体参数");
		} else if (i == 1) {
			title.setText("人工晶体计算");
		} else {
			title.setText("人工晶体");
		}
		Button rightButton = (Button) findViewById(R.id.titlebar_rightview);
		rightButton.setVisibility(View.GONE);

		ImageView leftView = (ImageView) findViewById(R.id.titlebar_leftview);
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	// 根据类别type加载对应数据
	private void loadData(int type) {
		// 加载 "人工晶体参数"
		if (type == 0) {
			// Both branches handle the response identically and differ only in which request is
			// sent; any other type returns without a request, leaving items null.
			ApiClient.getRenGongJTCanshuList(new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Closing the refresh indicator first ends the pull even if decoding fails.
					listView.onRefreshComplete();
					String jsonString;
					try {
						jsonString = new String(responseBody, "UTF-8");
						// The parsed list replaces the previous rows; a decoding error leaves them
						// as they were.
						items = JsonParser.parseRenGongJTcanshuList(jsonString);
						adapter.notifyDataSetChanged();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					// A failed request only closes the indicator, and the rows on screen stay.
					listView.onRefreshComplete();
				}
			});
			// 加载 "人工晶体计算"
		} else if (type == 1) {
			ApiClient.getRenGongJTJisuanList(new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					listView.onRefreshComplete();
					String jsonString;
					try {
						jsonString = new String(responseBody, "UTF-8");
						// Calculation responses go through the same canshu parser, so both types
						// share one bean class and one adapter.
						items = JsonParser.parseRenGongJTcanshuList(jsonString);
						adapter.notifyDataSetChanged();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					listView.onRefreshComplete();
				}
			});

		}

	}

	// 初始化界面布局
	private void initViews() {
		loadingView = (LoadingView) findViewById(R.id.LoadingView);
		listView = (PullToRefreshListView) findViewById(R.id.lv_rengongjt);
		adapter = new RenGongJTListAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						RenGongJTListActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down and pull-up both reload the whole list of the current type; nothing is
				// paged.
				loadData(listType);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						RenGongJTListActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(listType);
			}
		});
		// BOTH enables the two pull directions handled above.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	// 列表适配器
	class RenGongJTListAdapter extends BaseAdapter {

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
			View view;
			ItemHolder holder;
			// Rows are inflated once, with all their views cached in an ItemHolder tag.
			if (convertView == null) {
				holder = new ItemHolder();
				view = LayoutInflater.from(RenGongJTListActivity.this).inflate(
						R.layout.item_rengongjt_for_twolist, null);
				holder.calcText = (TextView) view
						.findViewById(R.id.tv_item_for_jisuan);
				holder.number = (TextView) view
						.findViewById(R.id.tv_item_for_canshu_1);
				holder.subtitle = (TextView) view
						.findViewById(R.id.tv_item_for_canshu_2);
				holder.calcLayout = (LinearLayout) view
						.findViewById(R.id.layout_jisuan);
				holder.image = (ImageView) view
						.findViewById(R.id.iv_item_canshu);
				holder.arrow = (ImageView) view
						.findViewById(R.id.iv_right_voriv);
				holder.selectLayout = (RelativeLayout) view
						.findViewById(R.id.select_this);
				view.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
				view = convertView;
			}

			final RengongJTcanshuBean reBean = items.get(position);
			// Each branch sets the visibility of all four toggled views, so a recycled row drawn
			// earlier as the other type is fully switched over. Type 0 shows the number, subtitle
			// and image block; type 1 shows only the title text with the arrow.
			if (listType == 0) {
				holder.calcLayout.setVisibility(View.VISIBLE);
				holder.image.setVisibility(View.VISIBLE);
				holder.calcText.setVisibility(View.GONE);
				holder.arrow.setVisibility(View.GONE);
				holder.number.setText(reBean.getNum_No());
				holder.subtitle.setText(reBean.getTitle());
				// The image address is IMAGE_BASE_URL followed by the row's title_img path.
				imageLoader.displayImage(ApiConfig.IMAGE_BASE_URL
						+ (reBean.getTitle_img()), holder.image, listImageOptions);
			} else if (listType == 1) {
				holder.calcLayout.setVisibility(View.GONE);
				holder.image.setVisibility(View.GONE);
				holder.arrow.setVisibility(View.VISIBLE);
				holder.calcText.setVisibility(View.VISIBLE);
				holder.calcText.setText(reBean.getTitle());
			}

			// A new listener is set on each bind and captures this position's reBean, so a
			// recycled row opens the url of the row it now shows.
			holder.selectLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(RenGongJTListActivity.this,
							WebViewActivity.class);
					if (listType == 0) {
						// Type 0 urls are paths appended to ApiConfig.PAGE_BASE_URL, while type 1
						// urls are passed as given. For any other type no url extra is added.
						intent.putExtra("url", ApiConfig.PAGE_BASE_URL
								+ (reBean.getUrl()));
					} else if (listType == 1) {
						intent.putExtra("url", reBean.getUrl());
					}
					startActivity(intent);
				}
			});
			return view;
		}

		// 适配器holder
		class ItemHolder {
			TextView calcText;
			TextView number;
			TextView subtitle;
			LinearLayout calcLayout;
			ImageView image;
			ImageView arrow;
			RelativeLayout selectLayout;
		}

	}

}
