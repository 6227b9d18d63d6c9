/*
 * Shows the artificial-lens index as a pull-to-refresh list: each response from
 * ApiClient.getRenGongJTIndexList is parsed by JsonParser into RenGongJTIndexBean rows that
 * replace the whole list. Each row shows a title and an image whose address is
 * ApiConfig.IMAGE_BASE_URL followed by the row's img path. Tapping a row opens
 * RenGongJTListActivity with the row's index as the "whichList" extra, which that screen uses to
 * choose its list type.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.bean.RenGongJTIndexBean;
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
 * 人工晶体
 */
public class RenGongJTActivity extends BaseUserActivity {
	private PullToRefreshListView listView;// 人工晶体首页列表
	private RenGongJTAdapter adapter;// 人工晶体首页适配器
	private LoadingView loadingView;// 加载数据显示view
	/**
	 * Null until the first successful response; the adapter counts a null list as empty.
	 */
	private ArrayList<RenGongJTIndexBean> items;// 人工晶体首页数据列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rengongjt);
		// 初始化界面布局
		initViews();
		initTitleBar();
		// initViews has already run, so the response callbacks can use listView and adapter.
		loadData();
	}

	// 初始化标题栏
	private void initTitleBar() {
		TextView title = (TextView) findViewById(R.id.titlebar_centerview);
		title.setText("人工晶体");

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

	// 加载数据
	private void loadData() {
		// Each response replaces items wholesale rather than appending, so a refresh never
		// duplicates rows.
		ApiClient.getRenGongJTIndexList(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The refresh indicator is closed before parsing, so it ends even if decoding
				// fails.
				listView.onRefreshComplete();
				String jsonString;
				try {
					jsonString = new String(responseBody, "UTF-8");
					// 将json的item取出
					items = JsonParser.parseRenGongJTIndexList(jsonString);
					adapter.notifyDataSetChanged();
				} catch (UnsupportedEncodingException e) {
					// Only the UTF-8 decoding error is caught here; when it occurs, items keeps
					// its previous rows.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A failed request only closes the refresh indicator, and the current rows stay.
				listView.onRefreshComplete();
			}
		});
	}

	// 初始化界面布局
	private void initViews() {
		loadingView = (LoadingView) findViewById(R.id.LoadingView);
		listView = (PullToRefreshListView) findViewById(R.id.lv_rengongjt);
		adapter = new RenGongJTAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Positions count the pull-to-refresh header row, so the first data row (position
				// 1) sends 0 and the second sends 1. RenGongJTListActivity treats 0 as the
				// parameter list and 1 as the calculation list.
				intent.putExtra("whichList", position - 1);
				intent.setClass(RenGongJTActivity.this,
						RenGongJTListActivity.class);
				startActivity(intent);
			}
		});

		// 下拉刷新监听
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						RenGongJTActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// This single-callback listener reloads the full list on every pull.
				loadData();
			}
		});

	}

	// 人工晶体主界面列表数据适配类
	class RenGongJTAdapter extends BaseAdapter {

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
			// Rows are inflated once and keep their title and image views in an ItemHolder tag;
			// recycled rows reuse it and are rebound for the new position.
			if (convertView == null) {
				holder = new ItemHolder();
				view = LayoutInflater.from(RenGongJTActivity.this).inflate(
						R.layout.item_rengongjt_home, null);
				holder.title = (TextView) view.findViewById(R.id.tv_item_home);
				holder.image = (ImageView) view.findViewById(R.id.iv_item_home);
				view.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
				view = convertView;
			}

			RenGongJTIndexBean reBean = items.get(position);
			holder.title.setText(reBean.getTitle());

			// For example, an img of "a.png" loads from IMAGE_BASE_URL + "a.png", with no
			// separator added here.
			imageLoader.displayImage(ApiConfig.IMAGE_BASE_URL + (items.get(position).getImg()), holder.image, listImageOptions);
			return view;
		}

		// 适配器holder
		class ItemHolder {
			TextView title;
			ImageView image;
		}

	}
}
