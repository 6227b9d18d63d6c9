/*
 * Lists journals under two tabs (type 1 and type 2), with pull-down refresh, pull-up paging, a
 * back-to-top button and a search box that opens QikanActivitySearch. loadQikanList fetches one
 * page for a type and passes the number of items already loaded as the page number. A refresh
 * replaces qikanBeans and paging appends to it. QikanAdapter renders qikanBeans directly.
 * currentType and noMoreData are shared by the tabs, the pull callbacks and the reply handler.
 * Replies for a type that is no longer selected are dropped. The loaded list is saved in the
 * instance state and restored on re-creation.
 */
package com.elroro.ophthalmology.activity.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.QikanActivitySearch;
import com.elroro.ophthalmology.activity.QikanActivityTwo;
import com.elroro.ophthalmology.bean.QikanBean;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.XListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.visionly.doctor.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ToastUtil;

public class HomeFragment_Four extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Restores the list written by onSaveInstanceState. The refresh started at the end of this
		// method replaces it once a successful reply arrives.
		if(savedInstanceState!=null){
			qikanBeans=(ArrayList<QikanBean>) savedInstanceState.getSerializable("mQikanBeansAll");
		}
		created=true;
		imageLoader = ImageLoader.getInstance();
		// Same cached settings as other image loads here, but with no rounded displayer, so covers
		// keep their shape.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).delayBeforeLoading(1000)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		View view = inflater
				.inflate(R.layout.fragment_home_four, container, false);

		clear_search_text = (ImageView) view.findViewById(R.id.titlesearch_del);// 删除小图标
		search_edt = (EditText) view.findViewById(R.id.et_qikan_search);// 搜索输入框
		tv_search = (TextView) view.findViewById(R.id.tv_qikan_search);
		search_edt
				.addTextChangedListener(new TextWatcher() {// 监听所有的输入发生改变时的监听事件

					public void onTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
					}

					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
					}

					// A non-empty box shows the confirm label and the clear icon. An empty box
					// hides both and makes the label non-focusable.
					public void afterTextChanged(Editable arg0) {// 监听输入框中输入内容不为空时删除小图标显示真，以及确定选项的可见行设置
						if (arg0.length() > 0) {
							tv_search.setText("确定");
							clear_search_text.setVisibility(View.VISIBLE);
							tv_search.setFocusable(true);
						} else {
							tv_search.setText("");
							clear_search_text.setVisibility(View.GONE);// 输入框中输入内容为空时删除小图标的可见性设为假
							tv_search.setFocusable(false);
						}
					}
				});
		zhongwen_Layout = (RelativeLayout) view
				.findViewById(R.id.layout_qikan_zw);
		zhongwen_Title = (TextView) view.findViewById(R.id.tv_qikan_zw);
		zhongwenVisibilityView = view.findViewById(R.id.view_zw_visibility);
		yingwen_Layout = (RelativeLayout) view.findViewById(R.id.layout_qikan_yw);
		yingwen_Title = (TextView) view.findViewById(R.id.tv_qikan_yw);
		yingwenVisibilityView = view.findViewById(R.id.view_yw_visibility);
		loadingView = (LoadingView) view.findViewById(R.id.LoadingView);
		qikanListView = (PullToRefreshListView) view
				.findViewById(R.id.lv_qikan);

		qikanListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {// 下拉刷新获取最新数据
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pulling down clears the end-of-list flag and reloads the current tab
						// from 0, with refresh on so the old items are replaced.
						noMoreData = false;
						loadQikanList(currentType, 0, true);// 加载刊物列表
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {// 获取更多数据
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Once a reply has come back empty, no request is sent. The pull indicator
						// is closed by a Runnable posted one second later, and a toast is shown.
						if (noMoreData) {
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									qikanListView
											.onRefreshComplete();
								}
							}, 1000);
							ToastUtil.show(getActivity(), "没有更多数据了", 0);
							return;
						}
						// The item count is the page number. For example, after 20 items this asks
						// for page 20 with refresh off, so the reply is appended.
						loadQikanList(currentType, qikanBeans.size(), false);
					}
				});
		// Enables both pull directions: down to refresh and up to load more.
		qikanListView.setMode(PullToRefreshBase.Mode.BOTH);
		bindListener();
		adapter = new QikanAdapter();
		qikanListView.setAdapter(adapter);
		qikanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(getActivity(),
						QikanActivityTwo.class);
				intent.putExtra("mQikanBean",
						(Serializable) qikanBeans.get(position - 1));
				startActivity(intent);
			}
		});
		iv_to_top = (ImageView) view.findViewById(R.id.iv_to_top);
		iv_to_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 使 滚动条 回到数据顶部
				qikanListView.getRefreshableView().setSelection(0);
			}
		});
		qikanListView.setOnScrollListener(new XListView.OnXScrollListener() {

			@Override
			public void onXScrolling(View view) {
			}

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2,
					int arg3) {
				// The second argument is the first visible item index. The back-to-top button
				// appears once that index passes 3 and hides at 3 or below.
				if (arg1 >3) {
					if (iv_to_top.getVisibility() != View.VISIBLE) {
						iv_to_top.setVisibility(View.VISIBLE);
					}
				} else {
					if (iv_to_top.getVisibility() == View.VISIBLE) {
						iv_to_top.setVisibility(View.GONE);
					}
				}
			}
		});
		// First load: tab type 1, starting from 0, replacing any restored list.
		loadQikanList(currentType, 0, true);
		return view;
	}

	private boolean created=false;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private QikanAdapter adapter;
	private PullToRefreshListView qikanListView;
	private ImageView clear_search_text;// 搜索框中的清空删除图标
	private EditText search_edt;// 搜索编辑框
	private TextView tv_search;// 搜索的字
	/**
	 * Rebuilt for each non-empty reply, then appended whole to qikanBeans.
	 */
	ArrayList<QikanBean> pageBeans;
	/**
	 * Backing list for the adapter, saved across re-creation. Its size is the page number sent
	 * when paging.
	 */
	private ArrayList<QikanBean> qikanBeans = new ArrayList<QikanBean>();
	private int currentType = 1;// 刊物类型，1对应第一个tab，2对应第二个tab
	/**
	 * Set when a successful reply has no items. Pull-down and both tab switches clear it. While it
	 * is set, pull-up sends no request.
	 */
	private boolean noMoreData;
	private ImageView iv_to_top;
	/**
	 * 定义的tab项
	 */
	private final int RGB = 0xff333333;
	private final int norgb = 0xff999999;
	private RelativeLayout zhongwen_Layout;
	private RelativeLayout yingwen_Layout;
	private TextView zhongwen_Title;
	private TextView yingwen_Title;
	private View zhongwenVisibilityView;
	private View yingwenVisibilityView;
	private LoadingView loadingView;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keeps the loaded journals, so a re-created fragment can show them before its first
		// reply.
		outState.putSerializable("mQikanBeansAll", qikanBeans);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Before onCreateView, neither the start event nor the end event is sent.
		if (!created){
			return;
		}
		if(isVisibleToUser){
			MobclickAgent.onPageStart("HomeFragment_Four.this");
		}else{
			MobclickAgent.onPageEnd("HomeFragment_Four.this");
		}
	}
	/**
	 * 定义的监听的方法
	 */
	private void bindListener() {
		zhongwen_Layout.setOnClickListener(this);
		yingwen_Layout.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		clear_search_text.setOnClickListener(this);
	}

	/**
	 * 选择相应的tab选项
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_qikan_zw:
			selectFirstTab();
			break;
		case R.id.layout_qikan_yw:
			selectSecondTab();
			break;
		case R.id.titlesearch_del:// 当有输入内容时，点击此图标清空输入框中的内容，并且此按钮的可见性消失
			search_edt.setText("");
			clear_search_text.setVisibility(View.GONE);
			break;
		case R.id.tv_qikan_search:// 当有输入内容时，点击搜索按钮进入搜索结果页面
			String title = search_edt.getText().toString();
			Intent intent = new Intent(getActivity(),
					QikanActivitySearch.class);
			intent.putExtra("title", title);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	private void showError() {
		// Puts LoadingView into its network-error state. It stays visible, since hideLoading is
		// not called on failure.
		loadingView.SetNetErro();
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}
	/**
	 * 这个方法是选择第一个刊物tab时
	 */
	private void selectFirstTab() {
		// Switching tabs resets paging and reloads from 0. The old tab's items stay on screen
		// until the new reply clears them.
		currentType = 1;
		noMoreData = false;
		zhongwen_Title.setTextColor(RGB);
		zhongwenVisibilityView.setVisibility(View.VISIBLE);
		yingwen_Title.setTextColor(norgb);
		yingwenVisibilityView.setVisibility(View.GONE);
		loadQikanList(currentType, 0, true);
	}

	/**
	 * 这个方法是选择第二个刊物tab时
	 */
	private void selectSecondTab() {
		currentType = 2;
		noMoreData = false;
		zhongwen_Title.setTextColor(norgb);
		zhongwenVisibilityView.setVisibility(View.GONE);
		yingwen_Title.setTextColor(RGB);
		yingwenVisibilityView.setVisibility(View.VISIBLE);
		loadQikanList(currentType, 0, true);
	}

	private void loadQikanList(final int type, int pageNo, final boolean isRefresh) {
		// The loading view is shown for every request, including paging. Only a reply for the
		// current type hides it.
		showLoading();
		ApiClient.getQikanList(type, pageNo, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// A reply for a tab the user has left is ignored. Its loading view and pull
				// indicator are left for the current tab's reply to close.
				if (type != currentType) {
					return;
				}
				hideLoading();
				qikanListView.onRefreshComplete();
				try {
					String s = new String(responseBody, "UTF-8");
					JSONObject json = new JSONObject(s);
					boolean success = json.optBoolean("success");
					if (success) {
						// Items are cleared only once a successful reply arrives, so a failed
						// refresh keeps the old list. A reply whose success field is false changes
						// nothing.
						if (isRefresh) {
							qikanBeans.clear();
						}
						JSONArray datas = json.optJSONArray("data");
						if (datas != null && datas.length() > 0) {
							pageBeans = new ArrayList<QikanBean>();
							for (int i = 0; i < datas.length(); i++) {
								QikanBean bean = new QikanBean();
								JSONObject one = datas.optJSONObject(i);

								bean.setId(one.optInt("id"));
								bean.setTitle(one.optString("title"));
								bean.setTitleImg(one.optString("titleImg"));
								bean.setFactor(one.optString("factor"));
								pageBeans.add(bean);
							}
							qikanBeans.addAll(pageBeans);
							adapter.notifyDataSetChanged();
						} else {
							// An empty page ends paging. The toast appears only if items are
							// already listed. An empty refresh therefore clears the list without a
							// toast.
							if (qikanBeans.size() > 0) {
								ToastUtil.show(getActivity(), "没有更多数据了", 1);
							}
							adapter.notifyDataSetChanged();
							noMoreData = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Runs for any type, even one no longer selected, and shows the error state over
				// the list.
				showError();
				qikanListView.onRefreshComplete();
			}
		});

	}

	class QikanAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// An empty list gives a count of 0, so only the header row is shown.
			return qikanBeans == null ? 0 : qikanBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return qikanBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reuses the child views stored in its tag. Only a new row is inflated
			// and looked up.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				convertView = inflater.inflate(R.layout.item_list_home04, null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.iv_item_qikan);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.tv_item_qikan_title);
				holder.factorText = (TextView) convertView
						.findViewById(R.id.tv_item_qikan_if);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			imageLoader.displayImage(qikanBeans.get(position).getTitleImg(),
					holder.icon, options);
			holder.titleText.setText(qikanBeans.get(position).getTitle());
			// The factor can arrive as the text "null", which is shown as blank, the same as an
			// empty factor.
			if (!TextUtils.isEmpty(qikanBeans.get(position).getFactor())
					&& !qikanBeans.get(position).getFactor().equals("null")) {
				holder.factorText.setText(qikanBeans.get(position).getFactor());
			} else {
				holder.factorText.setText("");
			}
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView titleText;
			TextView factorText;
		}

	}

}
