/*
 * Shows the consultations that have received replies in a pull-to-refresh list, and opens the
 * detail screen for a tapped entry. loadList fetches page 1 with a page size of 1000, so one
 * request is expected to cover everything. A pull-down repeats that request, and a pull-up only
 * ends the refresh with a "no more" toast. Parsed beans go into items, which the inner adapter
 * reads directly. The click handler also indexes into items, so the list and that field must stay
 * in step.
 */
package com.elroro.ophthalmology.activity.huizhen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.bean.HuizhenBean;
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

public class ReplyHuiZhenActivity extends BaseUserActivity {
	
	private PullToRefreshListView listView;
	private HuizhenListAdapter adapter;
	/**
	 * The single backing list shared by the adapter and the item-click handler; it is replaced on
	 * refresh and appended to otherwise.
	 */
	private ArrayList<HuizhenBean> items = new ArrayList<HuizhenBean>();
	/**
	 * Holds only the beans parsed from the latest reply, before they are appended to items.
	 */
	private ArrayList<HuizhenBean> newItems;
	
	private RelativeLayout rl_huizhen_paixu;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huizhen);
		initTitleBar();
		initViews();
		
		// Page 1 with size 1000 loads the whole list at once, which is why the pull-up handler
		// does not request another page.
		loadList(1, 1000, true);
	}
	
	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleactionbar);
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitle("\u56DE\u590D\u5217\u8868");
		titleBar.setLeftBackground(R.drawable.btn_back);
		// The sort bar hidden below and the hidden right title button are not used on this screen.
		titleBar.setRigtHide();
	}
	
	private void initViews() {
		rl_huizhen_paixu = (RelativeLayout) findViewById(R.id.rl_huizhen_paixu);
		rl_huizhen_paixu.setVisibility(View.GONE);
		// 初始化listView
		listView = (PullToRefreshListView)findViewById(R.id.lv_huizhen);
		// 设置刷新监听
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(ReplyHuiZhenActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Same call as at startup: isRefresh = true makes the reply replace items rather
				// than append to them.
				loadList(1, 1000, true);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(ReplyHuiZhenActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// All data is already loaded; just end the pull-up after a short delay
				new Handler().postDelayed(new Runnable() {
					public void run() {
						listView.onRefreshComplete();
					}
				}, 1000);
				// The trailing 0 is passed to ToastUtil as a separate argument; loadList's "no
				// more" toast passes 1 instead.
				ToastUtil.show(ReplyHuiZhenActivity.this, "\u6CA1\u6709\u66F4\u591A\u6570\u636E\u4E86", 0);
			}
		});
		// BOTH enables the pull-down and pull-up gestures, and each goes to its own callback
		// above.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		
		adapter = new HuizhenListAdapter();
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ReplyHuiZhenActivity.this, HuiZhenDetailActivity.class);
				// The position counts the list's header row first, so tapping the first reply
				// arrives as 1 and reads items.get(0).
				intent.putExtra("id", items.get(position - 1).getId());
				startActivity(intent);
			}
		});
	}
	
	private void loadList(int curPage, int pageSize, final boolean isRefresh) {
		ApiClient.getReplyHuizhenList(curPage, pageSize, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The refresh indicator is ended before parsing, so it stops even if the body
				// turns out to be invalid.
				listView.onRefreshComplete();
				
				try {
					String response = new String(responseBody, "UTF-8");
					JSONObject json = new JSONObject(response);
					if (json.optBoolean("success")) {
						// items is cleared before dataList is checked, so a refresh that returns
						// no entries leaves the list empty. In that case items.size() is 0 below,
						// so no toast is shown.
						if (isRefresh) {
							items.clear();
						}
						JSONObject data = json.optJSONObject("data");
						JSONArray dataList = data.optJSONArray("dataList");
						// A missing or empty "dataList" counts as no more data. The toast then
						// appears only if earlier entries are still shown, which can happen only
						// on a non-refresh load.
						if (dataList != null && dataList.length() > 0) {
							newItems = new ArrayList<HuizhenBean>();
							for (int i = 0; i < dataList.length(); i++) {
								HuizhenBean bean = new HuizhenBean();
								JSONObject obj = dataList.optJSONObject(i);
								// opt* getters return defaults for missing keys (0 for ints, ""
								// for strings), so a partial entry still produces a bean.
								bean.setId(obj.optInt("id"));
								bean.setAppeal(obj.optString("appeal"));
								bean.setSummary(obj.optString("summary"));
								bean.setName(obj.optString("name"));
								bean.setCreateTime(obj.optString("createTime"));
								bean.setIsReply(obj.optInt("isReply"));
								bean.setIsEnd(obj.optInt("isEnd"));
								newItems.add(bean);
							}
							items.addAll(newItems);
							// Appending to items and then notifying makes the adapter rebuild its
							// rows from the updated list.
							adapter.notifyDataSetChanged();
						}else {
							if (items.size() > 0) {
								ToastUtil.show(getApplicationContext(), "\u6CA1\u6709\u66F4\u591A\u6570\u636E\u4E86", 1);
							}
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On a network failure items is left untouched, so the previous rows stay visible.
				listView.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Reads the outer items field directly rather than keeping its own copy, so any change to
	 * items must be followed by notifyDataSetChanged.
	 */
	class HuizhenListAdapter extends BaseAdapter {
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; the click handler ignores it and indexes items
			// instead.
			return position;
		}
		@Override
		public int getCount() {
			// items is initialized at declaration and never reassigned here, so in practice this
			// returns items.size().
			return items == null ? 0 : items.size();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HuizhenItemHolder holder = null;
			// A recycled row already carries its holder as a tag, so the view lookups run only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new HuizhenItemHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_list_huizhen, null);
				holder.tv_item_huizhen_zhusu = (TextView) convertView.findViewById(R.id.tv_item_huizhen_zhusu);
				holder.tv_item_huizhen_jianjie = (TextView) convertView.findViewById(R.id.tv_item_huizhen_jianjie);
				holder.tv_item_huizhen_faqiyisheng = (TextView) convertView.findViewById(R.id.tv_item_huizhen_faqiyisheng);
				holder.tv_item_huizhen_time = (TextView) convertView.findViewById(R.id.tv_item_huizhen_time);
				holder.iv_huizhen_type = (ImageView) convertView.findViewById(R.id.iv_huizhen_type);
				convertView.setTag(holder);
			}else {
				holder = (HuizhenItemHolder) convertView.getTag();
			}
			
			// Each text view is reset on every call, so a recycled row never shows data left over
			// from its previous item.
			HuizhenBean bean = items.get(position);
			holder.tv_item_huizhen_zhusu.setText(bean.getAppeal());
			holder.tv_item_huizhen_jianjie.setText(bean.getSummary());
			// A fixed prefix is placed before the initiating doctor's name from the bean.
			holder.tv_item_huizhen_faqiyisheng.setText("\u53D1\u8D77\u533B\u751F\uFF1A" + bean.getName());
			holder.tv_item_huizhen_time.setText(bean.getCreateTime());
			return convertView;
		}
		/**
		 * Caches the row's child views so findViewById runs once per inflated row rather than on
		 * every bind.
		 */
		class HuizhenItemHolder {
			TextView tv_item_huizhen_zhusu;
			TextView tv_item_huizhen_jianjie;
			TextView tv_item_huizhen_faqiyisheng;
			TextView tv_item_huizhen_time;
			ImageView iv_huizhen_type;
		}
	}
	
}
