/*
 * Shows a list of consultation records fetched from the server, with a sort panel, pull-to-refresh
 * and a link to a detail screen. onCreate builds the title bar and views, then calls loadHuizhen,
 * which requests up to 1000 records as page 1 and parses the JSON reply into huizhenList. The
 * inner adapter renders rows from that same list. onClick changes the shared sortType field and
 * reloads. Pull-down also reloads with the current sortType, while pull-up only closes the
 * indicator, since one request brings every record.
 */
package com.elroro.ophthalmology.activity.huizhen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.bean.HuizhenBean;
import com.elroro.ophthalmology.view.TitleBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ToastUtil;

public class HuiZhenActivity extends BaseUserActivity implements
		OnClickListener {

	private TextView paixuShowText;
	private ImageView selectIcon;
	private RelativeLayout selectLayout;
	private LinearLayout selectPanel;
	private TextView sortByTimeText;
	private TextView sortByInitiatorText;
	private TextView sortByStatusText;

	private PullToRefreshListView listView;
	private HuiZhenListAdapter adapter;
	/**
	 * Backing list for the adapter and for item clicks. It is filled only by loadHuizhen's success
	 * callback, so it stays empty until the first reply arrives.
	 */
	private ArrayList<HuizhenBean> huizhenList = new ArrayList<HuizhenBean>();
	private ArrayList<HuizhenBean> fetchedList;

	/**
	 * Sort code sent to the server. Each sort option toggles between its own pair of values: time
	 * 1/2, initiator 3/4, status 5/6.
	 */
	private int sortType = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huizhen);
		initTitleBar();
		initViews();

		// Page 1 with a size of 1000 fetches everything in one request, and clear=true replaces
		// whatever the list held.
		loadHuizhen(sortType, 1, 1000, true);
	}

	private void initTitleBar() {
		TitleBar title = (TitleBar) findViewById(R.id.titleactionbar);
		title.setLeftOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setTitle("会诊中心");
		title.setRigtText("我的会诊");
		title.setRightOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HuiZhenActivity.this,
						MyHuiZhenActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initViews() {
		paixuShowText = (TextView) findViewById(R.id.tv_huizhen_paixu_show);
		selectIcon = (ImageView) findViewById(R.id.iv_huizhen_select);
		selectIcon.setOnClickListener(this);
		selectLayout = (RelativeLayout) findViewById(R.id.rl_select_show);
		selectLayout.setOnClickListener(this);
		selectPanel = (LinearLayout) findViewById(R.id.ll_select_show);

		sortByTimeText = (TextView) findViewById(R.id.tv_huizhen_paixu_01);
		sortByInitiatorText = (TextView) findViewById(R.id.tv_huizhen_paixu_02);
		sortByStatusText = (TextView) findViewById(R.id.tv_huizhen_paixu_03);

		sortByTimeText.setOnClickListener(this);
		sortByInitiatorText.setOnClickListener(this);
		sortByStatusText.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.lv_huizhen);
		// Pull-down reloads from page 1, and pull-up only stops the indicator, because the full
		// list is always fetched at once.
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(HuiZhenActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				loadHuizhen(sortType, 1, 1000, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(HuiZhenActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// All data is loaded at once, so just end the pull-up after a delay
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						listView.onRefreshComplete();

					}
				}, 1000);
				ToastUtil
						.show(HuiZhenActivity.this, "没有更多数据了", 0);

			}
		});
		// BOTH enables pull-down and pull-up, which lets the pull-up handler above run.
		listView.setMode(Mode.BOTH);
		adapter = new HuiZhenListAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(HuiZhenActivity.this,
						HuiZhenDetailActivity.class);
				// The click position is one higher than the huizhenList index, so the first record
				// (index 0) arrives as position 1. Without the subtraction each tap would open the
				// next record, and the last row would go out of bounds.
				intent.putExtra("id", huizhenList.get(position - 1).getId());
				startActivity(intent);
			}
		});
	}

	/**
	 * Fetches one page sorted by sortType. When clear is true the old rows are dropped only after
	 * a successful reply, so a failed or unsuccessful request leaves the current list on screen.
	 */
	private void loadHuizhen(int sortType, int curPage, int pageSize,
			final boolean clear) {

		ApiClient.getHuizhenList(sortType, curPage, pageSize,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Ends the refresh spinner before parsing, so it stops even if the body is
						// malformed and the catch below swallows the error.
						listView.onRefreshComplete();
						try {
							String result = new String(responseBody, "UTF-8");
							JSONObject jobj = new JSONObject(result);
							if (jobj.optBoolean("success")) {
								// Clearing happens only when success is true, so a rejected
								// request keeps the previous rows.
								if (clear) {
									huizhenList.clear();
								}
								JSONObject dataObj = jobj.optJSONObject("data");
								JSONArray listArr = null == dataObj ? null
										: dataObj.optJSONArray("dataList");
								// A missing data object, a missing dataList or an empty array all
								// lead to the else branch.
								if (null != listArr && listArr.length() > 0) {
									fetchedList = new ArrayList<HuizhenBean>();
									for (int i = 0; i < listArr.length(); i++) {
										HuizhenBean data = new HuizhenBean();
										JSONObject mObj = listArr
												.optJSONObject(i);
										// Non-object entries are skipped, so fetchedList can be
										// shorter than listArr.
										if (null == mObj) {
											continue;
										}
										data.setId(mObj.optInt("id"));
										data.setAppeal(mObj.optString("appeal"));
										data.setSummary(mObj
												.optString("summary"));
										data.setName(mObj.optString("name"));
										data.setCreateTime(mObj
												.optString("createTime"));
										data.setIsReply(mObj.optInt("isReply"));
										data.setIsEnd(mObj.optInt("isEnd"));
										fetchedList.add(data);
									}
									huizhenList.addAll(fetchedList);
									adapter.notifyDataSetChanged();
								} else {
									// This toast appears only when earlier rows were kept, that
									// is, when clear is false; with clear true the list was just
									// emptied, so an empty result shows no message.
									if (huizhenList.size() > 0) {
										ToastUtil
												.show(getApplicationContext(),
														"没有更多数据了",
														1);
									}
									adapter.notifyDataSetChanged();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On network or HTTP failure only the spinner is stopped; the list and
						// sortType stay as they were.
						listView.onRefreshComplete();
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The icon opens the sort overlay, and tapping the overlay itself closes it without
		// changing the sort.
		case R.id.iv_huizhen_select:
			selectLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_select_show:
			selectLayout.setVisibility(View.GONE);
			break;
		case R.id.tv_huizhen_paixu_01:
			paixuShowText.setText("按时间排序");
			selectLayout.setVisibility(View.GONE);
			// Choosing the same option again flips its pair. For example, sortType 1 becomes 2 and
			// then 1 again. Choosing time while sorted by initiator (3 or 4) resets it to 1.
			if (sortType == 1) {
				sortType = 2;
			} else {
				sortType = 1;
			}
			loadHuizhen(sortType, 1, 1000, true);
			// The request is asynchronous, so at this point the adapter still holds the old rows;
			// the new ones appear when onSuccess notifies again.
			adapter.notifyDataSetChanged();
			break;
		case R.id.tv_huizhen_paixu_02:
			paixuShowText.setText("按发起人排序");
			selectLayout.setVisibility(View.GONE);
			// Same toggle for initiator: 3 and 4 alternate, and any other value starts at 3.
			if (sortType == 3) {
				sortType = 4;
			} else {
				sortType = 3;
			}
			loadHuizhen(sortType, 1, 1000, true);
			adapter.notifyDataSetChanged();
			break;
		case R.id.tv_huizhen_paixu_03:
			paixuShowText.setText("按解决状态排序");
			selectLayout.setVisibility(View.GONE);
			// Same toggle for status: 5 and 6 alternate, and any other value starts at 5.
			if (sortType == 5) {
				sortType = 6;
			} else {
				sortType = 5;
			}
			loadHuizhen(sortType, 1, 1000, true);
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	/**
	 * Adapter that reads huizhenList directly, so every change to that list must be followed by
	 * notifyDataSetChanged on the UI thread.
	 */
	class HuiZhenListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return huizhenList == null ? 0 : huizhenList.size();
		}

		@Override
		public Object getItem(int position) {
			return huizhenList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, so ids are not stable across reloads or re-sorts.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			// Rows are inflated once and then reused; the ViewHolder stored as the tag saves
			// repeating findViewById on recycled views.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.item_list_huizhen, null);
				holder.appealText = (TextView) view
						.findViewById(R.id.tv_item_huizhen_zhusu);
				holder.summaryText = (TextView) view
						.findViewById(R.id.tv_item_huizhen_jianjie);
				holder.initiatorText = (TextView) view
						.findViewById(R.id.tv_item_huizhen_faqiyisheng);
				holder.timeText = (TextView) view
						.findViewById(R.id.tv_item_huizhen_time);
				holder.typeIcon = (ImageView) view
						.findViewById(R.id.iv_huizhen_type);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			HuizhenBean data = huizhenList.get(position);
			holder.appealText.setText(data.getAppeal());
			holder.summaryText.setText(data.getSummary());
			holder.initiatorText.setText("发起医生：" + data.getName());
			holder.timeText.setText(data.getCreateTime());
			// Every branch sets the icon's visibility, because a recycled row may still show the
			// previous record's icon. isReply=0, isEnd=0 hides it; replied but open shows the
			// replied icon; any ended record shows the ended icon whatever isReply is; any value
			// other than 0 or 1 falls to the final branch and hides it.
			if (data.getIsReply() == 0 && data.getIsEnd() == 0) {
				// 待回复，未结束，不显示tip
				holder.typeIcon.setVisibility(View.GONE);
			} else if (data.getIsReply() == 1 && data.getIsEnd() == 0) {
				// 已回复，未结束，显示回复tip
				holder.typeIcon.setVisibility(View.VISIBLE);
				holder.typeIcon.setBackgroundResource(R.drawable.icon_huizhen_yihuifu);
			}else if(data.getIsReply()==0&&data.getIsEnd()==1){
				// 未回复，已结束，显示已结束tip
				holder.typeIcon.setVisibility(View.VISIBLE);
				holder.typeIcon.setBackgroundResource(R.drawable.icon_huizhen_yijieshu);
			}else if(data.getIsReply()==1&&data.getIsEnd()==1){
				// 已回复，已结束，显示已结束tip
				holder.typeIcon.setVisibility(View.VISIBLE);
				holder.typeIcon.setBackgroundResource(R.drawable.icon_huizhen_yijieshu);
			}else{
				holder.typeIcon.setVisibility(View.GONE);
			}
			return view;
		}

		/**
		 * Cached child views of one row, created together with the row in getView.
		 */
		class ViewHolder {
			TextView appealText;
			TextView summaryText;
			TextView initiatorText;
			TextView timeText;
			ImageView typeIcon;
		}

	}
}
