/*
 * Shows a pull-to-refresh list of round tables fetched from the server, with a keyword search box
 * and a title-bar action that opens the apply screen. loadRoundTables fetches pages using the
 * current row count as the offset and turns each JSON response into RoundTablesBean rows with
 * nested UserBean guests, while searchRoundTables swaps the list for search results. The searching
 * flag switches between the two modes: while it is set, both pull directions are ignored, and only
 * emptying the search box clears it, which also reloads from offset 0. noMoreData stops pull-up
 * paging once a page comes back without roundTableNotUidList rows, and pull-down or clearing the
 * search resets it. The adapter draws its rows from dataList.
 */
package com.elroro.ophthalmology.activity.yuanzhuo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.bean.RoundTablesBean;
import com.elroro.ophthalmology.bean.UserBean;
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

/**
 * 圆桌
 */
public class YuanZhuoActivity extends BaseUserActivity {
	
	private TitleBar titleBar;
	private EditText searchEditText;
	private TextView searchButton;
	/**
	 * Pull-to-refresh wrapper around a ListView; its header row shifts item positions by one,
	 * which the click handler below corrects for.
	 */
	private PullToRefreshListView listView;
	
	/**
	 * Set when a response has no roundTableNotUidList rows; while true, pull-up only shows a toast
	 * instead of requesting. Pull-down and clearing the search box reset it to false.
	 */
	private boolean noMoreData = false;
	/**
	 * Rows shown by the adapter, in the order received; its size doubles as the offset for the
	 * next page, so after a 20-row load a pull-up asks for mark 20.
	 */
	private ArrayList<RoundTablesBean> dataList = new ArrayList<RoundTablesBean>();
	/**
	 * Collects roundTableUidList rows by the same append and clear rules as dataList, and is
	 * emptied at the start of a search.
	 */
	private ArrayList<RoundTablesBean> uidDataList = new ArrayList<RoundTablesBean>();
	/**
	 * Scratch lists rebuilt for every response; each page is collected here first and then
	 * appended to the main lists in one addAll.
	 */
	private ArrayList<RoundTablesBean> notUidBeans,uidBeans;
	
	/**
	 * True from a search button press with a non-empty key until the search box is emptied; while
	 * set, pulls close their indicator without sending a request.
	 */
	private boolean searching = false;
	private RoundTablesAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuanzhuo);
		
		initTitleBar();
		initViews();
		// Initial load starts at offset 0 with first=false; both lists are still empty here, so
		// nothing needs clearing.
		loadRoundTables(0, false);
	}
	
	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titleactionbar);
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitle("圆桌");
		titleBar.setRigtText("申请圆桌");
		titleBar.setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), YuanZhuoApplyActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void initViews() {
		searchEditText = (EditText) findViewById(R.id.et_yuanzhuo_search);
		searchButton = (TextView) findViewById(R.id.tv_yuanzhuo_search);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text shows the confirm label on the search button. Emptying the box is
				// the only way out of search mode: it resets both flags and reloads from offset 0
				// with first=true so the search results are replaced.
				if (s.length() > 0) {
					searchButton.setText("确定");
					searchButton.setFocusable(true);
				} else {
					searchButton.setText("");
					searchButton.setFocusable(false);
					searching = false;
					noMoreData = false;
					loadRoundTables(0, true); // 重新加载
				}
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the request so pulls are ignored from this point on, even if the
				// search fails.
				// 拿到搜索内容，开始搜索
				String searchKey = searchEditText.getText().toString();
				// An empty key returns early and leaves the current mode and list unchanged.
				if (searchKey.length() == 0) {
					return;
				}
				searching = true;
				searchRoundTables(searchKey);
			}
		});
		
		// listview
		listView = (PullToRefreshListView) findViewById(R.id.lv_yuanzhuo);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) { // 下拉刷新
				// Stamps the pull header with the current date and time in abbreviated form before
				// deciding whether to fetch.
				String label = DateUtils.formatDateTime(YuanZhuoActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// In search mode no request is sent; the indicator is closed after one second so
				// the search results stay on screen.
				if (searching) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// 如果当前是搜索状态则，不执行
							listView.onRefreshComplete();
						}
					}, 1000);
				} else {
					// 请求最新的数据
					noMoreData = false;
					// first=true makes the load clear each list before appending, so the newest
					// page replaces what is shown instead of being added after it.
					loadRoundTables(0, true);
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) { // 加载更多
				String label = DateUtils.formatDateTime(YuanZhuoActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (searching) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// 如果当前是搜索状态则，不执行
							listView.onRefreshComplete();
						}
					}, 1000);
				} else {
					// Once a page has come back empty, further pull-ups close the indicator after
					// one second and show a toast instead of requesting again.
					if (noMoreData) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// 如果没有数据可加载了，取消刷新操作
								listView.onRefreshComplete();
							}
						}, 1000);
						ToastUtil.show(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT);
					} else{
						// Offset is the number of rows already in dataList, so pages are appended
						// in order without overlap as long as the server pages by row count.
						loadRoundTables(dataList.size(), false);
					}
				}
			}
		});
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new RoundTablesAdapter();
		listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(YuanZhuoActivity.this,YuanZhuoDetailsActivity.class);
				// position - 1 skips the header row that the pull-to-refresh list places at
				// position 0, so position 1 maps to dataList index 0.
				intent.putExtra("id",dataList.get(position - 1).getId());
				intent.putExtra("url", dataList.get(position - 1).getUrl());
				startActivity(intent);
            }
        });
	}
	
	/**
	 * 加载圆桌列表
	 * @param mark 起始位置
	 * @param first 是否清除旧数据
	 */
	private void loadRoundTables(int mark, final boolean first) {
		// Fetches one page starting at mark and merges both arrays of the response into the lists;
		// first decides whether old rows are dropped.
		ApiClient.getRoundTables(mark, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// Called before parsing, so the indicator closes even when the body is not valid
				// JSON and the catch below swallows the error.
				listView.onRefreshComplete(); // 停止刷新
				
				String result = null;
				try {
					result = new String(arg2, "UTF-8");
					JSONObject object = new JSONObject(result);
					// A missing or false success flag leaves both lists and the adapter untouched.
					boolean success = object.optBoolean("success"); // 是否请求成功
					if (success) {
						JSONObject dataObject = object.optJSONObject("data");

						//请求roundTableNotUidList
						JSONArray notUidTableArray = dataObject.optJSONArray("roundTableNotUidList");
						RoundTablesBean notUidTablesBean;
						notUidBeans = new ArrayList<RoundTablesBean>();
						if (notUidTableArray != null && notUidTableArray.length() > 0) {
							for (int i = 0; i < notUidTableArray.length(); i++) {
								notUidTablesBean = new RoundTablesBean();
								JSONObject tableObject = notUidTableArray.optJSONObject(i);
								notUidTablesBean.setId(tableObject.optInt("id"));
								notUidTablesBean.setTitle(tableObject.optString("title"));
								notUidTablesBean.setTitleImg(tableObject.optString("titleImg"));
								notUidTablesBean.setCreateTime(tableObject.optString("createTime"));
								notUidTablesBean.setHospital(tableObject.optString("hospital"));
								notUidTablesBean.setImg(tableObject.optString("img"));
								notUidTablesBean.setUid(tableObject.optString("uid"));
								notUidTablesBean.setUserName(tableObject.optString("userName"));
								notUidTablesBean.setVisits(tableObject.optString("visits"));
								notUidTablesBean.setSummary(tableObject.optString("summary"));
								notUidTablesBean.setUrl(tableObject.optString("url"));
								notUidTablesBean.setVerify(tableObject.optInt("verify"));

								// Guests are attached only when the users array has entries;
								// otherwise setmUsersBeans is not called, and getView checks for
								// null or empty before building the guest text.
								JSONArray notUidArray  = tableObject.optJSONArray("users");
								if (notUidArray != null && notUidArray.length() > 0) {
									ArrayList<UserBean> NotUidusersBeans = new ArrayList<UserBean>();
									for (int b = 0;b < notUidArray.length();b++) {
										UserBean usersBean = new UserBean() ;
										JSONObject userBean = notUidArray.optJSONObject(b);
										usersBean.setId(userBean.optInt("id"));
										usersBean.setUserName(userBean.optString("userName"));
										usersBean.setUid(userBean.optString("uid"));
										usersBean.setImg(userBean.optString("img"));
										usersBean.setHospital(userBean.optString("hospital"));
										NotUidusersBeans.add(usersBean);
									}
									notUidTablesBean.setmUsersBeans(NotUidusersBeans);
								}

								// The clear sits inside the loop, so with first=true dataList is
								// emptied only when this array has at least one item. Clearing
								// again on later iterations does no harm, because the new rows
								// wait in notUidBeans until the addAll below.
								if (first) {
									dataList.clear(); // 移除旧数据
								}
								notUidBeans.add(notUidTablesBean);
							}
							// Appends the whole page at once; an empty or missing array instead
							// sets noMoreData, which ends pull-up paging.
							dataList.addAll(notUidBeans);
						} else {
							// data集合无数据了,表示已经加载完毕
							noMoreData = true;
						}

						//请求roundTableUidList
						JSONArray uidTableArray = dataObject.optJSONArray("roundTableUidList");
						RoundTablesBean uidTableBean;
						// The uid array uses the same field mapping and clear-on-first rule, but
						// an empty one does not touch noMoreData.
						uidBeans = new ArrayList<RoundTablesBean>();
						if (uidTableArray != null && uidTableArray.length() > 0) {
							for (int i = 0; i < uidTableArray.length(); i++) {
								uidTableBean = new RoundTablesBean();
								JSONObject uidObject = uidTableArray.optJSONObject(i);

								uidTableBean.setId(uidObject.optInt("id"));
								uidTableBean.setTitle(uidObject.optString("title"));
								uidTableBean.setTitleImg(uidObject.optString("titleImg"));
								uidTableBean.setCreateTime(uidObject.optString("createTime"));
								uidTableBean.setHospital(uidObject.optString("hospital"));
								uidTableBean.setImg(uidObject.optString("img"));
								uidTableBean.setUid(uidObject.optString("uid"));
								uidTableBean.setUserName(uidObject.optString("userName"));
								uidTableBean.setVisits(uidObject.optString("visits"));
								uidTableBean.setSummary(uidObject.optString("summary"));
								uidTableBean.setUrl(uidObject.optString("url"));
								uidTableBean.setVerify(uidObject.optInt("verify"));

								JSONArray usersArray  = uidObject.optJSONArray("users");
								if (usersArray != null && usersArray.length() > 0) {
									ArrayList<UserBean> usersbeans = new ArrayList<UserBean>();
									for (int a = 0;a < usersArray.length();a++) {
										UserBean userBean = new UserBean() ;
										JSONObject Object = usersArray.optJSONObject(a);
										userBean.setId(Object.optInt("id"));
										userBean.setUserName(Object.optString("userName"));
										userBean.setUid(Object.optString("uid"));
										userBean.setImg(Object.optString("img"));
										userBean.setHospital(Object.optString("hospital"));
										usersbeans.add(userBean);
									}
									uidTableBean.setmUsersBeans(usersbeans);
								}

								if (first) {
									uidDataList.clear(); // 移除旧数据
								}
								uidBeans.add(uidTableBean);
							}
							uidDataList.addAll(uidBeans);
						}

						// Refreshes the list once, after both arrays are merged; if parsing throws
						// partway, this is skipped even though rows already appended stay in the
						// lists.
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// Decoding and parsing errors are only logged; the refresh indicator was
					// already closed above.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// Failure leaves the lists as they were and only closes the indicator.
				listView.onRefreshComplete(); // 停止刷新
			}
		});
	}

	/**
	 * Both lists are emptied and the adapter notified before the request, so the old rows
	 * disappear at once and the results that arrive are not mixed with earlier pages.
	 */
	private void searchRoundTables(final String key) {
		dataList.clear();
		uidDataList.clear();
		adapter.notifyDataSetChanged();
		ApiClient.searchRoundTables(key, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				// Unlike the paging load, success here does not call onRefreshComplete; a search
				// is started from the button, not from a pull.
				String result = null;
				try {
					result = new String(bytes, "UTF-8");
					JSONObject object = new JSONObject(result);
					boolean success = object.optBoolean("success");
					if (success) {
						JSONObject dataObject = object.optJSONObject("data");

						//roundTableNotUidList
						JSONArray notUidSearchArray = dataObject.optJSONArray("roundTableNotUidList");
						RoundTablesBean searchBean;
						// Parsing mirrors loadRoundTables but never clears inside the loop, since
						// the lists were already emptied before the request.
						notUidBeans = new ArrayList<RoundTablesBean>();
						if (notUidSearchArray != null && notUidSearchArray.length() > 0) {
							for (int i2 = 0; i2 < notUidSearchArray.length(); i2++) {
								searchBean = new RoundTablesBean();
								JSONObject object1 = notUidSearchArray.optJSONObject(i2);
								searchBean.setId(object1.optInt("id"));
								searchBean.setTitle(object1.optString("title"));
								searchBean.setTitleImg(object1.optString("titleImg"));
								searchBean.setCreateTime(object1.optString("createTime"));
								searchBean.setHospital(object1.optString("hospital"));
								searchBean.setImg(object1.optString("img"));
								searchBean.setUid(object1.optString("uid"));
								searchBean.setUserName(object1.optString("userName"));
								searchBean.setVisits(object1.optString("visits"));
								searchBean.setSummary(object1.optString("summary"));
								searchBean.setUrl(object1.optString("url"));
								searchBean.setVerify(object1.optInt("verify"));

								JSONArray notUidArray = object1.optJSONArray("users");
								if (notUidArray != null && notUidArray.length() > 0) {
									ArrayList<UserBean> notUidsearchbeans = new ArrayList<UserBean>();
									for (int a1 = 0;a1 < notUidArray.length();a1++) {
										UserBean usersBean = new UserBean() ;
										JSONObject object2 = notUidArray.optJSONObject(a1);
										usersBean.setId(object2.optInt("id"));
										usersBean.setUserName(object2.optString("userName"));
										usersBean.setUid(object2.optString("uid"));
										usersBean.setImg(object2.optString("img"));
										usersBean.setHospital(object2.optString("hospital"));
										notUidsearchbeans.add(usersBean);
									}
									searchBean.setmUsersBeans(notUidsearchbeans);
								}
								notUidBeans.add(searchBean);
							}
							dataList.addAll(notUidBeans);
						} else {
							// data集合无数据了,表示已经加载完毕
							noMoreData = true;
						}

						//roundTableUidList
						JSONArray uidSearchArray = dataObject.optJSONArray("roundTableUidList");
						RoundTablesBean uidSearchBean;
						uidBeans = new ArrayList<RoundTablesBean>();
						if (uidSearchArray != null && uidSearchArray.length() > 0) {
							for (int i3 = 0; i3 < uidSearchArray.length(); i3++) {
								uidSearchBean = new RoundTablesBean();
								JSONObject object3 = uidSearchArray.optJSONObject(i3);

								uidSearchBean.setId(object3.optInt("id"));
								uidSearchBean.setTitle(object3.optString("title"));
								uidSearchBean.setTitleImg(object3.optString("titleImg"));
								uidSearchBean.setCreateTime(object3.optString("createTime"));
								uidSearchBean.setHospital(object3.optString("hospital"));
								uidSearchBean.setImg(object3.optString("img"));
								uidSearchBean.setUid(object3.optString("uid"));
								uidSearchBean.setUserName(object3.optString("userName"));
								uidSearchBean.setVisits(object3.optString("visits"));
								uidSearchBean.setSummary(object3.optString("summary"));
								uidSearchBean.setUrl(object3.optString("url"));
								uidSearchBean.setVerify(object3.optInt("verify"));

								JSONArray usersArray  = object3.optJSONArray("users");
								if (usersArray != null && usersArray.length() > 0) {
									ArrayList<UserBean> usersbeans = new ArrayList<UserBean>();
									for (int a = 0;a < usersArray.length();a++) {
										UserBean userBean = new UserBean() ;
										JSONObject Object = usersArray.optJSONObject(a);
										userBean.setId(Object.optInt("id"));
										userBean.setUserName(Object.optString("userName"));
										userBean.setUid(Object.optString("uid"));
										userBean.setImg(Object.optString("img"));
										userBean.setHospital(Object.optString("hospital"));
										usersbeans.add(userBean);
									}
									uidSearchBean.setmUsersBeans(usersbeans);
								}
								uidBeans.add(uidSearchBean);
							}
							uidDataList.addAll(uidBeans);
						} else {
							// data集合无数据了,表示已经加载完毕
							noMoreData = true;
						}

						adapter.notifyDataSetChanged();
						// The count adds the raw lengths of both arrays, taking a missing array as
						// 0: 3 items in roundTableNotUidList and 2 in roundTableUidList give 5 in
						// the toast.
						ToastUtil.show(getApplicationContext(),
								"共有" + ((notUidSearchArray == null ? 0 : notUidSearchArray.length()) + (uidSearchArray == null ? 0 : uidSearchArray.length())) + "条关键字为'" + key + "'的圆桌");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// Failure shows no message, and the list stays empty from the clear at the start
				// of the search.
				listView.onRefreshComplete(); // 停止刷新
			}
		});
	}
	
	/**
	 * Draws one row per dataList entry, reusing row views through ViewHolder.
	 */
	class RoundTablesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Guards against a null list so the ListView sees zero rows instead of throwing.
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int i) {
			return dataList.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the id; the click handler reads the server id from the bean
			// instead.
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			// The layout is inflated and the four child views looked up only for a new row; a
			// reused row gets its holder back from the view tag.
			if(convertView==null){
				holder=new ViewHolder();
				// Inflated with a null parent, so the row is not attached here; the ListView adds
				// the returned view itself.
				convertView= LayoutInflater.from(YuanZhuoActivity.this).inflate(R.layout.item_list_yuanzhuo,null);
				holder.titleImage=(ImageView)convertView.findViewById(R.id.iv_item_yuanzhuo);
				holder.doctorName=(TextView)convertView.findViewById(R.id.tv_item_yuanzhuo_zhujiangren);
				holder.hospitalName=(TextView)convertView.findViewById(R.id.tv_item_yuanzhuo_where);
				holder.participantsText=(TextView)convertView.findViewById(R.id.tv_item_yuanzhuo_jiabin);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			RoundTablesBean bean = dataList.get(i);
			// The title image is loaded through the activity's inherited imageLoader with its
			// shared display options.
			imageLoader.displayImage(bean.getTitleImg(),holder.titleImage,options);
			holder.doctorName.setText(bean.getUserName());
			holder.hospitalName.setText(bean.getHospital());
			// Starting from an empty string means a table with no guests shows blank text, which
			// also clears text left over from a reused row.
			String text = "";
			if(bean.getmUsersBeans() != null && bean.getmUsersBeans().size()>0){
				// Each guest becomes name, two spaces and hospital, joined by newlines with none
				// after the last: guests A at H1 and B at H2 give "A  H1\nB  H2".
				for (int a = 0;a < bean.getmUsersBeans().size(); a++){
					// 最后一位嘉宾后面不换行
					if (a != bean.getmUsersBeans().size() - 1){
						text = text + bean.getmUsersBeans().get(a).getUserName() + "  " + bean.getmUsersBeans().get(a).getHospital() + "\n";
					}else{
						text = text + bean.getmUsersBeans().get(a).getUserName() + "  " + bean.getmUsersBeans().get(a).getHospital();
					}
				}
			}
			holder.participantsText.setText(text);
			return convertView;
		}

		/**
		 * Caches a row's child views in its tag so reused rows skip findViewById.
		 */
		class ViewHolder{
			ImageView titleImage;
			TextView doctorName;
			TextView hospitalName;
			TextView participantsText;
		}

	}
	

	
}
