/*
 * Searches case discussions by keyword and shows the results in a pull-to-refresh list that loads
 * more as the user pulls up. onCreate takes the first keyword from the "title" intent extra,
 * builds the search bar and the list, then asks for the first page. Every request goes through
 * loadData. It either replaces the shared discussions list (refresh) or adds to it (paging), then
 * tells the adapter to redraw. initSearchBar and initListView must run before the first loadData,
 * because its response handler uses listView, adapter and loadingView.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.bean.CaseBean;
import com.elroro.ophthalmology.bean.CaseDiscussionNewBean;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.XListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.JsonParser;
import unnamed.ToastUtil;

//病例讨论

public class SearchCaseDiscussionActivity extends BaseUserActivity {
	
	
	private PullToRefreshListView listView;
	private CaseDiscussionAdapter adapter;
	/**
	 * Rows gathered across all loaded pages; the adapter reads this list directly, so each change
	 * here is followed by notifyDataSetChanged.
	 */
	private ArrayList<CaseDiscussionNewBean> discussions = new ArrayList<CaseDiscussionNewBean>();
	private CaseBean caseBean;
	/**
	 * Only the page from the latest response, kept apart so an empty further page can be told from
	 * an empty list.
	 */
	private ArrayList<CaseDiscussionNewBean> caseDiscussions;
	private LoadingView loadingView;
	private ImageView toTopButton;
	private ImageView titleLeftButton;
	private TextView searchButton;
	private ImageView clearButton;
	private EditText searchEdit;
	/**
	 * Search term sent with every request; it changes only when the search button is pressed, not
	 * while the user types.
	 */
	private String keyword;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_case_discussion);
		keyword=getIntent().getStringExtra("title");
		initSearchBar();
		initListView();
		loadData(0, true);
	}
	
	/**
	 * 
	 * @param currentTotal 加载列表数量
	 * @param isRefresh 是否刷新
	 */
	private void loadData(int currentTotal, final boolean isRefresh) {
		showLoading();
		// currentTotal is 0 for a first page or a new search, while pull-up passes the number of
		// rows already shown.
		ApiClient.searchCaseDiscussions(keyword, currentTotal,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The pull indicator is stopped before parsing, so it resets even when
						// parsing throws.
						listView.onRefreshComplete();
						try {
							hideLoading();
							// The body is decoded as UTF-8 and its "data" object is parsed into a
							// CaseBean; a missing data object or bad JSON throws into the catch,
							// which shows the error view.
							String json = new String(responseBody, "UTF-8");
							JSONObject jsonObj = new JSONObject(json);
							jsonObj = jsonObj.optJSONObject("data");
							caseBean = JsonParser
									.parseCaseBean(jsonObj.toString());
							caseDiscussions = caseBean.getCaseDiscussions();
							// A refresh replaces the rows and paging appends them, e.g. 20 shown
							// rows plus a page of 10 give 30.
							if (isRefresh) {
								discussions.clear();
							}
							discussions.addAll(caseDiscussions);
							hideLoading();
							adapter.notifyDataSetChanged();
							// The message shows only when a page came back empty while rows are
							// already on screen; an empty first search shows nothing.
							if((discussions.size()>0)&&(caseDiscussions.size())==0){
								ToastUtil.show(getApplicationContext(), "没有更多数据了", Toast.LENGTH_LONG);
							}
						} catch (Exception e) {
							e.printStackTrace();
							showError();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte responseBody[], Throwable error) {
						// On failure the rows already loaded stay in place while the loading view
						// switches to its error display.
						listView.onRefreshComplete();
						showError();
					}
				});
	}

	/**
	 * Keeps the loading view visible and calls SetNetErro on it instead of hiding it.
	 */
	private void showError() {
		loadingView.setVisibility(View.VISIBLE);
		loadingView.SetNetErro();
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	private void initListView() {
		listView = (PullToRefreshListView) findViewById(R.id.xlist);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both pull directions stamp the header with the current date and time in
				// abbreviated form before requesting.
				String label = DateUtils.formatDateTime(SearchCaseDiscussionActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// Pull-down starts again from offset 0 and replaces the list.
				loadData(0,true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(SearchCaseDiscussionActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// The count of loaded rows becomes the offset, so with 20 rows shown the request
				// carries 20.
				int currentTotal=discussions.size();
				loadData(currentTotal, false);
			}
		});
		// BOTH turns on both pull-down refresh and pull-up loading.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		loadingView = (LoadingView) findViewById(R.id.LoadingView);
		adapter = new CaseDiscussionAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// The wrapped list counts the pull header as position 0, so the first discussion
				// arrives as position 1 and needs the minus one.
				intent.putExtra("ListView_id", discussions.get(position-1).getId());
				intent.setClass(SearchCaseDiscussionActivity.this, CaseDiscussionDetailsActivity.class);
				startActivity(intent);
			}
		});
		//回到顶部
		toTopButton = (ImageView)findViewById(R.id.iv_to_top);
		toTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ListView lv = listView.getRefreshableView();
				// Scrolling is done on the inner ListView that the pull-to-refresh wrapper holds.
				lv.setSelection(0);
			}
		});
		
		listView.setOnScrollListener(new XListView.OnXScrollListener(){
			@Override
			public void onScroll(AbsListView paramAbsListView,
					int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				// The button shows once the first visible row index is past 3, e.g. 4 shows it and
				// 3 hides it; the visibility checks skip setting the same state on every scroll
				// event.
				if (firstVisibleItem > 3) {
					if (toTopButton.getVisibility() != View.VISIBLE) {
						toTopButton.setVisibility(View.VISIBLE);
					}
				} else {
					if (toTopButton.getVisibility() == View.VISIBLE) {
						toTopButton.setVisibility(View.GONE);
					}
				}				
			}
			@Override
			public void onScrollStateChanged(AbsListView paramAbsListView,	int paramInt) {
				
			}
			@Override
			public void onXScrolling(View paramFooterView) {
			}
		});
	}
	
	private void initSearchBar() {
		titleLeftButton = (ImageView) findViewById(R.id.titlesearch_left);
		clearButton = (ImageView) findViewById(R.id.titlesearch_del);
		searchEdit = (EditText) findViewById(R.id.titlesearch_center);
		searchButton = (TextView) findViewById(R.id.titlesearch_right);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchEdit.setHint("输入关键字搜索");
		// This text is set before the watcher is added, so it does not change the search button
		// label or the clear icon.
		searchEdit.setText(keyword);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text gives the search button a label and shows the clear icon; empty
				// text blanks the label, hides the icon and makes the button unfocusable.
				if (s.length()>0) {
					searchButton.setText("确定");
					clearButton.setVisibility(View.VISIBLE);
					searchButton.setFocusable(true);
				}else {
					searchButton.setText("");
					clearButton.setVisibility(View.GONE);
					searchButton.setFocusable(false);
				}
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed text becomes the new keyword, and the results reload from offset 0 as
				// a refresh.
				keyword=searchEdit.getText().toString();
				loadData(0, true);
			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearButton.setVisibility(View.GONE);
				// Clearing empties the field and the shown rows but leaves keyword as it was, so a
				// later pull-down repeats the previous search.
				searchEdit.setText("");
				if (discussions != null) {
					discussions.clear();
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Binds discussions to rows and reuses row views through a ViewHolder stored in each view's
	 * tag.
	 */
	class CaseDiscussionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return discussions == null ? 0 : discussions.size();
		}

		@Override
		public Object getItem(int position) {
			return discussions!=null? discussions.get(position) : position ;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			getItemViewType(position);
			ViewHolder holder;
			// A row is inflated only when no recycled view is given, and its child views are
			// cached in the tag so later calls skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SearchCaseDiscussionActivity.this).inflate(
						R.layout.item_list_case_discussion, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_item_case_discussion);
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_item_case_discussion_title);
				holder.eyeballsView = (TextView) convertView.findViewById(R.id.tv_item_case_discussion_eyeballs);
				holder.commentsView = (TextView) convertView.findViewById(R.id.tv_item_case_discussion_comments);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_item_case_discussion_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CaseDiscussionNewBean discussion = discussions.get(position);
			holder.titleView.setText(discussion.getTitle());
			holder.eyeballsView.setText("" + discussion.getVisits());
			holder.commentsView.setText("" + discussion.getCommentNum());
			holder.timeView.setText(discussion.getInTime());
			// Image paths that already hold an http or https scheme are loaded as given; any other
			// path is prefixed with ApiConfig.BASE_URL.
			if(discussion.getTitleImg().contains("http://") || discussion.getTitleImg().contains("https://")){
				imageLoader.displayImage(discussion.getTitleImg(), holder.imageView, options);
			}else{
				imageLoader.displayImage(ApiConfig.BASE_URL+discussion.getTitleImg(), holder.imageView, options);
			}
			return convertView;
		}
		
		/**
		 * Holds one row's child views so getView can bind data without looking them up again.
		 */
		class ViewHolder{
			ImageView imageView;
			TextView titleView;
			TextView eyeballsView;
			TextView commentsView;
			TextView timeView;
		}
	}
}
