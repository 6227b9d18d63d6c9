/*
 * Shows a pull-to-refresh list of talent users whose first row is a banner carousel, filled by
 * paged API calls, with a search bar that swaps the list for keyword results. loadTalents and
 * searchTalents both turn the JSON response into QaUser objects and append them to the shared
 * talents list, which TalentAdapter renders. A clearing load empties that list and puts a blank
 * placeholder at index 0, so that row can hold the banner header. The searching and noMoreData
 * flags decide what the pull gestures do: in browse mode, pull-down reloads from offset 0 and
 * pull-up fetches the next page, while in search mode both only dismiss the indicator. Tapping a
 * row opens either the user's own home page or another user's detail page; the mine button needs a
 * logged-in session and otherwise offers a login dialog.
 */
package com.elroro.ophthalmology.activity.talent;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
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
import com.elroro.ophthalmology.activity.LoginActivity;
import com.elroro.ophthalmology.adapter.LunBoViewPagerAdapter_New;
import com.elroro.ophthalmology.bean.BannersBean;
import com.elroro.ophthalmology.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.DialogUtil;
import unnamed.QaUser;
import unnamed.ToastUtil;
import unnamed.UserSession;

/**
 * 达人列表（名医） 首页
 */
public class TalentActivity extends BaseUserActivity {

    /**
     * Made visible when a request starts, hidden when a response succeeds, and switched to its
     * error state when a request fails.
     */
    private LoadingView loadingView;
    /**
     * Kept in a field so the dialog's own button listeners, created before it is assigned, can
     * dismiss it; it is assigned before any of its buttons can be tapped.
     */
    private Dialog dialog;
    private PullToRefreshListView listView;
    private TalentAdapter adapter;
    /**
     * Rebuilt for each non-empty response, so it holds only the most recent page before that page
     * is appended to talents.
     */
    private ArrayList<QaUser> pageUsers;
    /**
     * Backing list for the adapter. After any clearing load, index 0 is a blank placeholder drawn
     * as the banner header and real users start at index 1.
     */
    private ArrayList<QaUser> talents = new ArrayList<>();
    /**
     * Becomes true the first time the header row is bound, so the banner pager receives data only
     * once per activity instance.
     */
    private boolean bannersLoaded = false;
    private ArrayList<BannersBean> banners;

    //进入我的达人页的按钮
    private ImageView mineButton;

    private ImageView backButton, clearButton;
    private EditText searchInput;
    private TextView searchButton;

    /**
     * True from a search tap until the search is cleared; while it is set, pull gestures make no
     * network request.
     */
    private boolean searching = false;
    /**
     * Set when a page comes back with no users; it blocks further browse pull-ups until the input
     * is emptied or the user pulls down in browse mode.
     */
    private boolean noMoreData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talent);

        initSearchBar();
        initListView();

        // The first browse load starts at offset 0 and clears the list, which also inserts the
        // header placeholder.
        loadTalents(0, true);
	}

    //搜索部分的初始化
    private void initSearchBar() {
        backButton = (ImageView) findViewById(R.id.titlesearch_left);
        clearButton = (ImageView) findViewById(R.id.titlesearch_del);
        searchInput = (EditText) findViewById(R.id.titlesearch_center);
        searchButton = (TextView) findViewById(R.id.titlesearch_right);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchInput.setHint("输入关键字搜索");
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty input turns the right-hand text into a confirm label; emptying the
                // input brings back the full browse list from offset 0 with both flags reset.
                if (s.length() > 0) {
                    searchButton.setText("确定");
                    clearButton.setVisibility(View.VISIBLE);
                    // The search button takes focus only while there is text to search for.
                    searchButton.setFocusable(true);
                } else {
                    searchButton.setText("");
                    clearButton.setVisibility(View.GONE);
                    searchButton.setFocusable(false);
                    // 恢复列表
                    searching = false;
                    noMoreData = false;
                    loadTalents(0, true);
                }
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the request so that pull gestures stop loading browse pages while
                // search results are shown.
                searching = true;

                //搜索动作
                String keyWords = searchInput.getText().toString();
                // A search always starts at offset 0 and replaces the current rows.
                searchTalents(keyWords, 0, true);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves search mode before reloading, so later pull gestures fetch browse pages
                // again.
                searching = false;
                searchInput.setText("");
                clearButton.setVisibility(View.GONE);
                // 恢复列表
                loadTalents(0, true);
            }
        });
        mineButton = (ImageView) findViewById(R.id.bt_to_mine);
        mineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a logged-in session goes straight to the personal talent page; otherwise a
                // confirm dialog offers to log in.
                if (UserSession.isLoggedIn()) {
                    Intent intent = new Intent(TalentActivity.this, TalentMineActivity.class);
                    startActivity(intent);

                } else {
                    View.OnClickListener rightClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent i = new Intent(TalentActivity.this, LoginActivity.class);
                            startActivity(i);
                            // After opening the login screen this activity is closed, so it is
                            // rebuilt when the user comes back.
                            finish();
                        }
                    };

                    View.OnClickListener leftClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    };

                    dialog = DialogUtil.showConfirmDialog(TalentActivity.this, false, "此操作需要您登录后操作，是否登录？",
                            leftClick, rightClick, "再逛逛", "登录");
                }
            }
        });
    }

    //初始化页面控件和各种事件
    private void initListView() {
        loadingView = (LoadingView) findViewById(R.id.LoadingView);
        listView = (PullToRefreshListView) findViewById(R.id.lv_talent);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // The last-updated label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(TalentActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // In search mode nothing is fetched; the indicator is dismissed on the main thread
                // after 1000 ms so the pull gesture still visibly finishes.
                if (searching) {
                    //下拉菜单消失
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 1000);
                } else {
                    // A pull-down in browse mode is a full refresh, so the end-of-data flag is
                    // cleared before reloading from offset 0.
                    noMoreData = false;
                    loadTalents(0, true);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(TalentActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                if (searching) {
                    //下拉菜单消失
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 1000);
                } else {

                    // Once a page has come back empty, pull-up sends no request; it only shows a
                    // toast and closes the indicator after 1000 ms.
                    if (noMoreData) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                listView.onRefreshComplete();
                            }
                        }, 1000);
                        ToastUtil.show(getApplicationContext(), "没有更多数据了",
                                Toast.LENGTH_SHORT);
                        return;
                    }
                    // The offset leaves out the placeholder: a placeholder plus 10 loaded users
                    // gives start 10.
                    loadTalents(talents.size() - 1, false);
                }
            }
        });
        // BOTH turns on the pull-down and pull-up gestures that drive the two callbacks above.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new TalentAdapter();
        listView.setAdapter(adapter);

        //点击就跳转
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //点击了自己的item时，就跳转到自己的主页
                if (talents.get(position - 1).getQaUid().equals(UserSession.getUid())) {
                    Intent intent = new Intent(TalentActivity.this, TalentMineHomeActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(TalentActivity.this, TalentDetailActivity.class);
                    // The detail page is handed the user id under the extra key "qAUid".
                    intent.putExtra("qAUid", talents.get(position - 1).getQaUid());
                    startActivity(intent);
                }
            }
        });
    }

    //让列表空出头部的位置
    private void addPlaceholder() {
        // The placeholder has no fields set and is never shown as a user row, because
        // getItemViewType always treats position 0 as the header.
        QaUser user = new QaUser();
        talents.add(user);
    }

    //异步加载名医列表
    private void loadTalents(int start, final boolean isClearOld) {
        showLoading();
        ApiClient.loadQaUsers(start, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                hideLoading();
                // The refresh indicator is closed on every successful response, whether or not it
                // contained users.
                listView.onRefreshComplete();
                try {
                    String content = new String(response, "UTF-8");
                    JSONObject json = new JSONObject(content);
                    if (json.optBoolean("success")) {
                        // Old rows are cleared only after a successful response, so a failed
                        // refresh leaves the current list on screen.
                        if (isClearOld) {
                            talents.clear();
                            addPlaceholder();//让列表空出头部的位置
                        }
                        JSONObject data = json.optJSONObject("data");
                        JSONArray bannersArray = data.optJSONArray("banners");
                        // Banners are replaced only when the response carries a non-empty array;
                        // otherwise the previous list is kept.
                        if (bannersArray != null && bannersArray.length() > 0) {
                            banners = new ArrayList<>();
                            for (int m = 0; m < bannersArray.length(); m++) {
                                BannersBean banner = new BannersBean();
                                JSONObject obj = bannersArray.optJSONObject(m);
                                banner.setTitle(obj.optString("title"));
                                banner.setImg(obj.optString("img"));
                                banner.setUrl(obj.optString("url"));
                                banner.setContentUid(obj.optString("contentUid"));
                                // optInt yields 0 when contentId is missing or not numeric.
                                banner.setContentId(obj.optInt("contentId"));
                                banner.setType(obj.optString("type"));
                                banners.add(banner);
                            }
                        }
                        JSONArray qaUsers = data.optJSONArray("qaUsers");
                        if (qaUsers != null && qaUsers.length() > 0) {
                            pageUsers = new ArrayList<>();
                            for (int i = 0; i < qaUsers.length(); i++) {
                                QaUser user = new QaUser();
                                JSONObject obj = qaUsers.optJSONObject(i);

                                user.setQaUid(obj.optString("qAUid"));
                                user.setMobile(obj.optString("mobile"));
                                user.setResume(obj.optString("resume"));
                                user.setImg(obj.optString("img"));
                                user.setUserName(obj.optString("userName"));
                                user.setType(obj.optInt("type"));
                                pageUsers.add(user);
                            }
                            // New users go after whatever is already there. For example, the
                            // placeholder plus two pages of 10 users gives 21 rows, and the next
                            // pull-up requests offset 20.
                            talents.addAll(pageUsers);
                        } else {
                            // After a clearing load the placeholder makes the size at least 1, so
                            // this toast shows even when the first page is empty.
                            if (talents.size() > 0) {
                                ToastUtil.show(TalentActivity.this, "没有更多数据了",
                                        Toast.LENGTH_LONG);
                            }
                            noMoreData = true;
                        }
                        // The adapter is notified for every successful response, including one
                        // that cleared the list and added no users.
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Errors while decoding or parsing are only printed, and the adapter is not
                    // notified, so rows changed before the error are not redrawn until the next
                    // notify.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On failure the loading view is not hidden but switched to its error state.
                listView.onRefreshComplete();
                showLoadError();
            }
        });
    }

    //按关键字搜索名医
    private void searchTalents(final String searchContent, int start, final boolean isClearOld) {
        showLoading();
        ApiClient.searchQaUsers(searchContent, start, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                hideLoading();
                listView.onRefreshComplete();
                try {
                    String content = new String(response, "UTF-8");
                    JSONObject json = new JSONObject(content);
                    if (json.optBoolean("success")) {
                        if (isClearOld) {
                            talents.clear();
                            addPlaceholder();//让列表空出头部的位置
                        }
                        JSONObject data = json.optJSONObject("data");
                        // Search results list users under the key "qaUser", unlike the "qaUsers"
                        // key read by loadTalents.
                        JSONArray qaUsers = data.optJSONArray("qaUser");
                        if (qaUsers != null && qaUsers.length() > 0) {
                            pageUsers = new ArrayList<>();
                            for (int i = 0; i < qaUsers.length(); i++) {
                                QaUser user = new QaUser();
                                JSONObject obj = qaUsers.optJSONObject(i);

                                user.setQaUid(obj.optString("qAUid"));
                                user.setMobile(obj.optString("mobile"));
                                user.setResume(obj.optString("resume"));
                                user.setImg(obj.optString("img"));
                                user.setUserName(obj.optString("userName"));
                                user.setType(obj.optInt("type"));
                                pageUsers.add(user);
                            }
                            talents.addAll(pageUsers);
                        } else {
                            // A size above 1 means real users are already listed beyond the
                            // placeholder, so this is the end of results. After a clearing search
                            // with no match, the size is exactly 1 and the toast names the keyword
                            // instead.
                            if (talents.size() > 1) {
                                ToastUtil.show(TalentActivity.this, "没有更多数据了",
                                        Toast.LENGTH_LONG);
                            } else {
                                ToastUtil.show(TalentActivity.this, "没有含有“" + searchContent + "”的内容",
                                        Toast.LENGTH_LONG);
                            }
                            // This flag is cleared again when the input is emptied or on a browse
                            // pull-down.
                            noMoreData = true;
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                listView.onRefreshComplete();
                showLoadError();
            }
        });
    }

    /**
     * Binds talents to two row types: position 0 becomes the banner header and every other
     * position becomes a user row.
     */
    class TalentAdapter extends BaseAdapter {
        final int typeHead = 0;
        final int typeItem = 1;
        @Override
        public int getCount() {
            // talents is created with the activity, so this returns its size, including the
            // placeholder.
            return talents == null ? 0 : talents.size();
        }

        @Override
        public Object getItem(int position) {
            return talents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position; click handling reads users through position
            // instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            ItemHolder itemHolder = null;
            HeaderHolder headerHolder = null;
            View view = convertView;

            // 创建新的布局
            if (convertView == null) {
                if (type == typeHead) {
                    headerHolder = new HeaderHolder();
                    view = LayoutInflater.from(TalentActivity.this).inflate(R.layout.item_head_lunbo, null);
                    headerHolder.bannerPager = (LunBoViewPagerAdapter_New) view.findViewById(R.id.slideshowView);
                    view.setTag(headerHolder);
                } else if (type == typeItem) {
                    itemHolder = new ItemHolder();
                    view = LayoutInflater.from(TalentActivity.this).inflate(R.layout.item_list_talent, null);
                    itemHolder.avatar = (ImageView) view.findViewById(R.id.iv_item_talent);
                    itemHolder.nameView = (TextView) view.findViewById(R.id.tv_item_talent_name);
                    itemHolder.introView = (TextView) view.findViewById(R.id.tv_item_talent_intro);
                    view.setTag(itemHolder);
                }
            } else {
                if (type == typeHead) {
                    // Casting the tag is valid because ListView only reuses a view for a position
                    // of the same view type.
                    headerHolder = (HeaderHolder) convertView.getTag();
                } else if (type == typeItem) {
                    itemHolder = (ItemHolder) convertView.getTag();
                }
            }

            if (type == typeHead) {
                // The pager is given data only on the first header bind, so banners replaced by
                // later loads are not passed to it here.
                if (!bannersLoaded) {//只加载一次
                    headerHolder.bannerPager.setData(banners, "fenda");
                    bannersLoaded = true;
                }
            } else if (type == typeItem) {
                // The adapter position is used directly as the talents index, so position 1 is the
                // first real user.
                QaUser user = talents.get(position);
                // imageLoader and displayOptions come from the base class.
                imageLoader.displayImage(user.getImg(), itemHolder.avatar, displayOptions);
                itemHolder.nameView.setText(user.getUserName());
                // A resume that reads as the literal text "null", which optString can return for a
                // JSON null, is shown as empty.
                if (!TextUtils.isEmpty(user.getResume()) && !user.getResume().equals("null")) {
                    itemHolder.introView.setText(user.getResume());
                } else {
                    itemHolder.introView.setText("");
                }
            }

            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types give the header and user rows separate recycle pools, which keeps the
            // holder casts in getView consistent.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on position, so whatever talents holds at index 0 is drawn as
            // the banner header.
            if (position == 0) {
                return typeHead;
            } else {
                return typeItem;
            }
        }

        class HeaderHolder {
            /**
             * The banner pager view found in the header layout.
             */
            LunBoViewPagerAdapter_New bannerPager;
        }

        class ItemHolder {
            /**
             * Avatar, name and intro views of a user row, looked up once when the row is inflated.
             */
            ImageView avatar;
            TextView nameView;
            TextView introView;
        }
    }

    private void showLoadError() {
        // Puts the loading view into its network-error state.
        loadingView.SetNetErro();
    }

    private void showLoading() {
        // Shown at the start of each browse or search request.
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // Hidden on successful responses only; failures go through showLoadError instead.
        loadingView.setVisibility(View.GONE);
    }
}
