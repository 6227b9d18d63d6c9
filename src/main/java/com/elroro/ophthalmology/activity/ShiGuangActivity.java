/*
 * Shows a paged news list with a banner header, four category tabs and a keyword search, all
 * filling one shared newsList from server responses. loadNews asks for a page of the current type
 * at an offset and either rebuilds the list or appends to it; searchNews replaces the list with
 * search results and sets searching, which stops pull gestures from fetching. Once a load or
 * search has reset it, newsList keeps an empty bean at index 0, which NewsAdapter draws as a
 * header with the banner and an in-list copy of the tab buttons, so real items start at index 1. A
 * second tab bar outside the list appears when the user scrolls past the header, and both tab bars
 * call the same selectType methods.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.adapter.LunBoViewPagerAdapter_New;
import com.elroro.ophthalmology.bean.BannersBean;
import com.elroro.ophthalmology.bean.NewssBean;
import com.elroro.ophthalmology.bean.ScientificBean;
import com.elroro.ophthalmology.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.JsonParser;
import unnamed.ToastUtil;

/**
 * Acts as the click listener for the outside tab bar buttons and the scroll-to-top image; onClick
 * dispatches on the view id.
 */
public class ShiGuangActivity extends BaseUserActivity implements OnClickListener{

	/**
	 * Tab bar shown over the list only while the header row is scrolled out of view; it repeats
	 * the tab buttons drawn inside the header row.
	 */
	private LinearLayout bottomLayout;
	private ImageView type1Button;
	private ImageView type2Button;
	private ImageView type3Button;
	private ImageView type4Button;
	private ImageView bottomImage;
	/**
	 * Shown only once firstVisibleItem exceeds 3; clicking it jumps to position 0 and hides the
	 * outside tab bar.
	 */
	private ImageView toTopImage;
	private LoadingView loadingView;
	
	private PullToRefreshListView listView;
	private NewsAdapter adapter;

	/**
	 * Index 0 holds an empty placeholder bean that the adapter renders as the header, and real
	 * news items start at index 1. It is cleared and refilled by loadNews with override and by
	 * searchNews.
	 */
	private ArrayList<NewssBean> newsList = new ArrayList<>();

	/**
	 * Banners from the latest parsed response; only the first header bind passes them to the
	 * banner view, as bannersLoaded guards.
	 */
	private ArrayList<BannersBean> banners;
	private ArrayList<NewssBean> starsNews;
	/**
	 * Set when a page comes back empty; it blocks further pull-up loads until a tab change, a
	 * pull-down or an emptied search field clears it.
	 */
	private boolean noMoreData = false;
	private boolean bannersLoaded = false;

	/**
	 * Category from 1 to 4 sent to getShiGuangList; it also decides which tab drawables look
	 * selected and which empty-page toast shows.
	 */
	private int type = 1;
	
	private ScientificBean scientificData;
	

	/**
	 * True while search results are shown; pull gestures then only dismiss the refresh indicator,
	 * since searchNews takes no offset to page with.
	 */
	private boolean searching = false;

	private ImageView backButton;
	private ImageView clearButton;
	private EditText searchEdit;
	private TextView searchButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be bound by initSearchBar and initListView before the first loadNews, because
		// its response handler touches listView, adapter and bottomLayout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shiguang_new);
		initSearchBar();
		initListView();
		loadNews(0, true);
	}

	private void initSearchBar(){
		backButton = (ImageView) findViewById(R.id.titlesearch_left);
		clearButton = (ImageView) findViewById(R.id.titlesearch_del);
		searchEdit = (EditText) findViewById(R.id.titlesearch_center);
		searchButton = (TextView) findViewById(R.id.titlesearch_right);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchEdit.setHint("请输入关键字");
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text turns the right label into a confirm button and shows the
				// clear icon; emptying the field leaves search mode and reloads the current
				// category from offset 0.
				if (s.length() > 0) {
					searchButton.setText("确定");
					clearButton.setVisibility(View.VISIBLE);
					searchButton.setFocusable(true);
				} else {
					searchButton.setText("");
					clearButton.setVisibility(View.GONE);
					searchButton.setFocusable(false);
					searching = false;
					noMoreData = false;
					loadNews(0, true);
				}
			}
		});
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// searching is set before the request so pull gestures stop paging through the
				// category while results load.
				searching = true;
				String searchKey = searchEdit.getText().toString();
				searchNews(searchKey);
			}
		});
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searching = false;
				searchEdit.setText("");
				clearButton.setVisibility(View.GONE);
				loadNews(0, true);
			}
		});
	}

	private void initListView(){
		loadingView = (LoadingView)findViewById(R.id.LoadingView);

		bottomLayout = (LinearLayout) findViewById(R.id.layout_to_show);
		type1Button = (ImageView) findViewById(R.id.layout_shiguang_1);
		type2Button = (ImageView) findViewById(R.id.layout_shiguang_2);
		type3Button = (ImageView) findViewById(R.id.layout_shiguang_3);
		type4Button = (ImageView) findViewById(R.id.layout_shiguang_4);
		bottomImage = (ImageView) findViewById(R.id.iv_shiguang_bottom);
		toTopImage = (ImageView) findViewById(R.id.iv_to_top);
		type1Button.setOnClickListener(this);
		type2Button.setOnClickListener(this);
		type3Button.setOnClickListener(this);
		type4Button.setOnClickListener(this);
		toTopImage.setOnClickListener(this);
		listView = (PullToRefreshListView)findViewById(R.id.lv_shiguang);
		//设置上拉刷新下拉加载更多事件
		//设置下拉刷新文本
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The last-updated label shows the current date and time in abbreviated form.
				String label = DateUtils.formatDateTime(ShiGuangActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// In search mode nothing is fetched; the indicator is dismissed after 1000 ms so
				// the gesture still ends visibly.
				if(searching){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 1000);
                    return;
                }
				// A pull-down restarts paging: noMoreData is cleared and the list is rebuilt from
				// offset 0.
				noMoreData = false;
				loadNews(0, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(ShiGuangActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if(searching){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					}, 1000);
					return;
				}
				// After an empty page has been seen, further pull-ups only show a no-more-data
				// toast and close the indicator after 1000 ms.
				if (noMoreData) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					}, 1000);
					ToastUtil.show(getApplicationContext(),"没有更多数据了",Toast.LENGTH_SHORT);
					return;
				}
				// The offset is the number of loaded items: newsList.size() less the placeholder row.
				loadNews(newsList.size() - 1, false);
			}
		});
		//设置可上拉刷新和下拉加载更多
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter reads newsList directly, so each change to the list has to be followed by
		// notifyDataSetChanged.
		adapter = new NewsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				Intent intent = new Intent(ShiGuangActivity.this,ShiGuangDetailsActivity.class);
				// index - 1 turns the ListView position into a newsList index, as one row precedes
				// the adapter's rows; position 1 maps to the placeholder at index 0.
				intent.putExtra("id",newsList.get(index - 1).getId());
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//这个方法是返回的一个状态:
				//SCROLL_STATE_FLING 手指做了抛的动作（手指离开屏幕前，用力滑了一下）
				//SCROLL_STATE_IDLE 停止滚动
				//SCROLL_STATE_TOUCH_SCROLL 手指正在屏幕上滑动
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				//滑动的时候调用的方法
				// firstVisibleItem 当前能看见的第一个列表项id（从0开始）
				// visibleItemCount 当前能看见的列表项总数
				// totalItemCount 列表项总数
				if (firstVisibleItem > 1){
					// A firstVisibleItem above 1 means the header row is off screen, so the
					// outside tab bar and its underline image appear; firstVisibleItem 2 shows
					// them, 1 hides them.
					if (bottomLayout.getVisibility() != View.VISIBLE){
						bottomLayout.setVisibility(View.VISIBLE);
						bottomImage.setVisibility(View.VISIBLE);
					}
				} else {
					if (bottomLayout.getVisibility() == View.VISIBLE) {
						bottomLayout.setVisibility(View.GONE);
						bottomImage.setVisibility(View.GONE);
					}
				}
				
				// The to-top image needs a deeper scroll: at firstVisibleItem 3 only the tab bar
				// shows, at 4 both show.
				if (firstVisibleItem > 3){
					if (toTopImage.getVisibility() != View.VISIBLE){
						toTopImage.setVisibility(View.VISIBLE);
					}
				} else {
					if (toTopImage.getVisibility() == View.VISIBLE) {
						toTopImage.setVisibility(View.GONE);
					}
				}
				System.out.println(firstVisibleItem+"<-->"+visibleItemCount+"<-->"+totalItemCount);
				
			}
		});
	}

	/**
	 * Adds the empty bean that fills position 0, giving the adapter a slot for the header row;
	 * callers add it right after clearing newsList.
	 */
	private void addHeaderItem(){
		NewssBean bean = new NewssBean();
		newsList.add(bean);
	}

	/**
	 * Fetches one page of the current type starting at offset. With override true the list becomes
	 * placeholder plus page; with false the page is appended. hideLoading and onRefreshComplete
	 * run before parsing, so both indicators stop even when the body fails to parse, and the
	 * exception is only printed.
	 */
	private void loadNews(final int offset, final boolean override) {
		showLoading();
		ApiClient.getShiGuangList(type,offset, new AsyncHttpResponseHandler() {			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hideLoading();
				listView.onRefreshComplete();

				try {
					String string = new String(responseBody,"UTF-8");
					JSONObject jsonObject = new JSONObject(string);
					// optJSONObject yields null when data is absent or not an object, and then
					// data.toString throws into the catch below.
					JSONObject data = jsonObject.optJSONObject("data");
					scientificData=new ScientificBean();
					scientificData = JsonParser.parseScientific(data.toString());
					banners = scientificData.getBanners();
					starsNews = scientificData.getStarsNewss();

					// The clear and placeholder re-add happen only after a successful parse, so
					// old rows stay on screen during the request, unlike in searchNews.
					if (override) {
						newsList.clear();
						//添加列表头
						addHeaderItem();
	                }
					if (starsNews != null && starsNews.size() > 0) {
						newsList.addAll(starsNews);
	                } else {
						// After an override newsList holds at least the placeholder, so an empty
						// first page also shows this toast; type 4 shows a "stay tuned" message
						// instead of "no more data".
						if (newsList.size() > 0) {
							if(type==4){
								ToastUtil.show(getApplicationContext(), "敬请期待", Toast.LENGTH_LONG);
							}else {
								ToastUtil.show(getApplicationContext(), "没有更多数据了", Toast.LENGTH_LONG);
							}
	                    }
	                    // Any empty page stops pull-up paging for this category.
	                    noMoreData = true;
	                }
					// The outside tab bar is hidden after each load; a later scroll past the
					// header shows it again.
					bottomLayout.setVisibility(View.GONE);
					bottomImage.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The loading view switches to its error state instead of being hidden, and the
				// list keeps its current rows.
				showLoadFailed();
				listView.onRefreshComplete();
			}
		});
    }

	/**
	 * Replaces the list with the results for searchTitle. The list is reset to just the
	 * placeholder before the request. The adapter is notified of that reset at once, so the old
	 * rows are not drawn while the request runs.
	 */
	private void searchNews(final String searchTitle) {
		newsList.clear();
		//添加列表头
		addHeaderItem();
		adapter.notifyDataSetChanged();
		showLoading();
		ApiClient.searchShiGuang(searchTitle, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// No onRefreshComplete here: a search starts from the button, not from a pull
				// gesture.
				hideLoading();
				try {
					String string = new String(responseBody,"UTF-8");
					JSONObject jsonObject = new JSONObject(string);
					JSONObject data = jsonObject.optJSONObject("data");
					scientificData=new ScientificBean();
					scientificData = JsonParser.parseScientific(data.toString());
					starsNews = scientificData.getstarsNewss();

					if (starsNews != null && starsNews.size() > 0) {
						newsList.addAll(starsNews);
					} else {
						noMoreData = true;
					}
					// The count leaves out the placeholder: five results give a list size of 6 and
					// a toast reporting 5.
					ToastUtil.show(getApplicationContext(),"共有"+(newsList.size()-1)+"条关键字为'"+searchTitle+"'的信息");
					adapter.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure the list holds only the placeholder added before the request.
				showLoadFailed();
			}
		});
    }
	
	private void showLoadFailed() {
		loadingView.SetNetErro();
	}
	
	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	
	/**
	 * Draws newsList with two row types: position 0 as the header, every other position as a news
	 * row. A view type count of 2 lets the ListView recycle each kind apart, so a recycled view
	 * always carries the holder that matches its type.
	 */
	class NewsAdapter extends BaseAdapter {
		final int viewTypeHead = 0;
		final int viewTypeItem = 1;
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if(position == 0){
				return viewTypeHead;
			}else{
				return viewTypeItem;
			}
		}
		
		@Override
		public int getCount() {
			return newsList == null ? 0 : newsList.size();
		}

		@Override
		public Object getItem(int index) {
			return newsList.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ItemHolder holder = null;
			HeaderHolder headerHolder = null;
			int viewType = getItemViewType(position);
			if (view == null) {
				switch (viewType) {
				case viewTypeItem:
					holder = new ItemHolder();
					view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_list_default, null);
					holder.thumbnail = (ImageView) view.findViewById(R.id.iv_item_home);
					holder.titleView = (TextView) view.findViewById(R.id.tv_item_home_title);
					holder.scanView = (TextView) view.findViewById(R.id.tv_item_home_scan);
					holder.timeView = (TextView) view.findViewById(R.id.tv_item_home_time);
					view.setTag(holder);
					break;
				case viewTypeHead:
					headerHolder = new HeaderHolder();
					view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_shiguang_new_head, null);
					headerHolder.banner = (LunBoViewPagerAdapter_New) view.findViewById(R.id.slideshowView);
					headerHolder.type1Button = (ImageView)view.findViewById(R.id.layout_shiguang_1);
					headerHolder.type2Button = (ImageView)view.findViewById(R.id.layout_shiguang_2);
					headerHolder.type3Button = (ImageView)view.findViewById(R.id.layout_shiguang_3);
					headerHolder.type4Button = (ImageView)view.findViewById(R.id.layout_shiguang_4);
					headerHolder.bottomImage = (ImageView) view.findViewById(R.id.iv_shiguang_head_bottom);
					view.setTag(headerHolder);
					break;
				default:
					break;
				}

			} else {
				switch (viewType) {
				case viewTypeItem:
					holder = (ItemHolder) view.getTag();
					break;
				case viewTypeHead:
					headerHolder = (HeaderHolder) view.getTag();
					break;
				default:
					break;
				}
			}
			if(viewType == viewTypeHead){
				final HeaderHolder head = headerHolder;
				// Each header button selects its category through the same selectType method as
				// the outside bar, then marks itself selected in the header and swaps the header's
				// underline image.
				headerHolder.type1Button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						selectType1();
						head.type1Button.setBackgroundResource(R.drawable.icon_shiguang_type_1_select);
						head.type2Button.setBackgroundResource(R.drawable.icon_shiguang_type_2);
						head.type3Button.setBackgroundResource(R.drawable.icon_shiguang_type_3);
						head.type4Button.setBackgroundResource(R.drawable.icon_shiguang_type_4);
						head.bottomImage.setBackgroundResource(R.drawable.icon_shiguang_type_1_select1);
					}
				});
				headerHolder.type2Button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						selectType2();
						head.type1Button.setBackgroundResource(R.drawable.icon_shiguang_type_1);
						head.type2Button.setBackgroundResource(R.drawable.icon_shiguang_type_2_select);
						head.type3Button.setBackgroundResource(R.drawable.icon_shiguang_type_3);
						head.type4Button.setBackgroundResource(R.drawable.icon_shiguang_type_4);
						head.bottomImage.setBackgroundResource(R.drawable.icon_shiguang_type_2_select2);
					}
				});
				headerHolder.type3Button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						selectType3();
						head.type1Button.setBackgroundResource(R.drawable.icon_shiguang_type_1);
						head.type2Button.setBackgroundResource(R.drawable.icon_shiguang_type_2);
						head.type3Button.setBackgroundResource(R.drawable.icon_shiguang_type_3_select);
						head.type4Button.setBackgroundResource(R.drawable.icon_shiguang_type_4);
						head.bottomImage.setBackgroundResource(R.drawable.icon_shiguang_type_3_select3);
					}

				});
				headerHolder.type4Button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						selectType4();
						head.type1Button.setBackgroundResource(R.drawable.icon_shiguang_type_1);
						head.type2Button.setBackgroundResource(R.drawable.icon_shiguang_type_2);
						head.type3Button.setBackgroundResource(R.drawable.icon_shiguang_type_3);
						head.type4Button.setBackgroundResource(R.drawable.icon_shiguang_type_4_select);
						head.bottomImage.setBackgroundResource(R.drawable.icon_shiguang_type_4_select4);
					}
				});
				// The banner gets data only on the first header bind; later binds leave it as
				// first set, even though each loadNews refreshes the banners field.
				if(!bannersLoaded){
					headerHolder.banner.setData(banners, "shiguang");
	                bannersLoaded = true;
	            }
				// Re-applies the selected look from type on every bind, so after a tab change and
				// notifyDataSetChanged the header matches the outside bar; type 3, for example,
				// marks only the third button and uses the third underline.
				if(type==1){
					headerHolder.type1Button.setBackgroundResource(R.drawable.icon_shiguang_type_1_select);
					headerHolder.type2Button.setBackgroundResource(R.drawable.icon_shiguang_type_2);
					headerHolder.type3Button.setBackgroundResource(R.drawable.icon_shiguang_type_3);
					headerHolder.type4Button.setBackgroundResource(R.drawable.icon_shiguang_type_4);
					headerHolder.bottomImage.setBackgroundResource(R.drawable.icon_shiguang_type_1_select1);
				}else if(type==2){
					headerHolder.type1Button.setBackgroundResource(R.drawable.icon_shiguang_type_1);
					headerHolder.type2Button.setBackgroundResource(R.drawable.icon_shiguang_type_2_select);
					headerHolder.type3Button.setBackgroundResource(R.drawable.icon_shiguang_type_3);
					headerHolder.type4Button.setBackgroundResource(R.drawable.icon_shiguang_type_4);
					headerHolder.bottomImage.setBackgroundResource(R.drawable.icon_shiguang_type_2_select2);
				}else if(type==3){
					headerHolder.type1Button.setBackgroundResource(R.drawable.icon_shiguang_type_1);
					headerHolder.type2Button.setBackgroundResource(R.drawable.icon_shiguang_type_2);
					headerHolder.type3Button.setBackgroundResource(R.drawable.icon_shiguang_type_3_select);
					headerHolder.type4Button.setBackgroundResource(R.drawable.icon_shiguang_type_4);
					headerHolder.bottomImage.setBackgroundResource(R.drawable.icon_shiguang_type_3_select3);
				}else if(type==4){
					headerHolder.type1Button.setBackgroundResource(R.drawable.icon_shiguang_type_1);
					headerHolder.type2Button.setBackgroundResource(R.drawable.icon_shiguang_type_2);
					headerHolder.type3Button.setBackgroundResource(R.drawable.icon_shiguang_type_3);
					headerHolder.type4Button.setBackgroundResource(R.drawable.icon_shiguang_type_4_select);
					headerHolder.bottomImage.setBackgroundResource(R.drawable.icon_shiguang_type_4_select4);
				}
			}else if(viewType == viewTypeItem){
				// News rows read newsList at the same position, which is never 0 here, so the
				// placeholder bean is never drawn as a news row.
				NewssBean news = newsList.get(position);
				imageLoader.displayImage(news.getTitleImg(), holder.thumbnail, displayOptions);
				holder.titleView.setText(news.getTitle());
				holder.scanView.setText(news.getVisits());
				holder.timeView.setText(news.getInTime());
			}
			return view;
		}

		class ItemHolder {
			ImageView thumbnail;
			TextView titleView;
			TextView scanView;
			TextView timeView;
		}
		
		/**
		 * Child views of the header row: the banner pager plus the header's own tab buttons and
		 * underline image.
		 */
		class HeaderHolder{
			LunBoViewPagerAdapter_New banner;
			ImageView type1Button;
			ImageView type2Button;
			ImageView type3Button;
			ImageView type4Button;
			ImageView bottomImage;
		}
	}

	/**
	 * Switching category resets paging and search mode, marks the outside bar's button and
	 * rebuilds the list from offset 0; the header's buttons are updated by their own listeners or
	 * on the next bind.
	 */
	private void selectType1(){
		type = 1;
		noMoreData = false;
		searching = false;
		type1Button.setBackgroundResource(R.drawable.icon_shiguang_type_1_select);
		type2Button.setBackgroundResource(R.drawable.icon_shiguang_type_2);
		type3Button.setBackgroundResource(R.drawable.icon_shiguang_type_3);
		type4Button.setBackgroundResource(R.drawable.icon_shiguang_type_4);
		loadNews(0, true);
	}
	
	private void selectType2(){
		type = 2;
		noMoreData = false;
		searching = false;
		type1Button.setBackgroundResource(R.drawable.icon_shiguang_type_1);
		type2Button.setBackgroundResource(R.drawable.icon_shiguang_type_2_select);
		type3Button.setBackgroundResource(R.drawable.icon_shiguang_type_3);
		type4Button.setBackgroundResource(R.drawable.icon_shiguang_type_4);
		loadNews(0, true);
	}

	private void selectType3(){
		type = 3;
		noMoreData = false;
		searching = false;

		type1Button.setBackgroundResource(R.drawable.icon_shiguang_type_1);
		type2Button.setBackgroundResource(R.drawable.icon_shiguang_type_2);
		type3Button.setBackgroundResource(R.drawable.icon_shiguang_type_3_select);
		type4Button.setBackgroundResource(R.drawable.icon_shiguang_type_4);
		loadNews(0, true);
	}

	private void selectType4(){
		// Empty pages for category 4 get the "stay tuned" toast in loadNews rather than "no more
		// data".
		type = 4;
		noMoreData = false;
		searching = false;

		type1Button.setBackgroundResource(R.drawable.icon_shiguang_type_1);
		type2Button.setBackgroundResource(R.drawable.icon_shiguang_type_2);
		type3Button.setBackgroundResource(R.drawable.icon_shiguang_type_3);
		type4Button.setBackgroundResource(R.drawable.icon_shiguang_type_4_select);
		loadNews(0, true);
	}

	@Override
	public void onClick(View v) {
		// Only the fourth tab button falls through into the scroll-to-top case, so choosing it
		// also jumps to position 0 and hides the outside bar; the first three reload without
		// scrolling.
		switch (v.getId()) {
		case R.id.layout_shiguang_1:
			selectType1();
			break;
		case R.id.layout_shiguang_2:
			selectType2();
			break;
		case R.id.layout_shiguang_3:
			selectType3();
			break;
		case R.id.layout_shiguang_4:
			selectType4();
			// 继续执行回到顶部
		case R.id.iv_to_top:
			((ListView)listView.getRefreshableView()).setSelection(0);
			bottomLayout.setVisibility(View.GONE);
			bottomImage.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
}
