/*
 * Shows a pull-to-refresh list of handbook entries fetched with ApiClient.getShouCeList, plus two
 * tabs that switch the category value sent with each request. onCreate sets up the search bar and
 * views, then loads category 1 from offset 0. Every fetch goes through loadPage: a refresh empties
 * `items` before appending, a pull-up passes the current row count as the offset, and an empty
 * data array sets noMoreData so later pull-ups only show a toast. The adapter reads the shared
 * `items` list directly. Tapping a row opens ShouCeActivityTwo with that bean, and the confirm
 * button opens ShouCeActivitySearch with the typed keyword.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ShouCeBean;
import unnamed.ApiClient;
import unnamed.ToastUtil;

//口袋手册的版块
public class ShouCeActivity extends BaseUserActivity implements OnClickListener {
    private EditText searchInput; //搜索的输入框
    private ImageView backButton; //返回键
    private ImageView clearButton; //清除搜索关键字
    private TextView confirmButton; //确认搜索
    private LoadingView loadingView; //加载显示

    private PullToRefreshListView listView; //listview显示、上拉加载
    private ShouCeAdapter adapter; //listview的适配器

    /**
     * The only store of loaded entries. The adapter renders it, and the row click handler indexes
     * into it; loadPage clears it on refresh and appends each batch to it.
     */
    private ArrayList<ShouCeBean> items = new ArrayList<ShouCeBean>(); //加载的数据集合
    /**
     * Rebuilt on each non-empty response to hold just that batch before it is appended to items.
     */
    private ArrayList<ShouCeBean> newItems; //请求加载的数据集合
    /**
     * Sent as the first argument of getShouCeList and changed only by selectHy and selectZt, so
     * refreshes and pull-ups always stay in the current tab.
     */
    private int page = 1; //加载的类型：1为中文，2为英文
    /**
     * Set true only when a response has no data rows. Pull-down and both tab switches reset it,
     * and only onPullUpToRefresh reads it.
     */
    private boolean noMoreData; //判断是否能加载更多，（没有更多数据，禁止加载）

    private RelativeLayout hyLayout; //中文选项
    private RelativeLayout ztLayout; //英文选项
    private TextView hyTextView; //中文选项的文字
    private TextView ztTextView; //英文选项的文字
    private View hyIndicator; //中文选项的下标线
    private View ztIndicator; //英文选项的下标线

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_zhuanti);

        initSearchBar(); //初始化搜索模块
        initViews(); //初始化view

        // An offset of 0 with refresh true means the list is emptied and refilled once the
        // response reports success.
        loadPage(page, 0, true); // 加载数据，从头加载，是刷新请求
    }

    //初始化搜索的栏
    private void initSearchBar() {
        backButton = (ImageView) findViewById(R.id.titlesearch_left);
        clearButton = (ImageView) findViewById(R.id.titlesearch_del);
        searchInput = (EditText) findViewById(R.id.titlesearch_center);
        confirmButton = (TextView) findViewById(R.id.titlesearch_right);

        //返回事件
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //输入框
        searchInput.setHint("请输入关键字");
        // Only afterTextChanged does work: it toggles the confirm label and clear button between
        // the empty and non-empty input states.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //如果有输入字符
                if (editable.length() > 0) {
                    //确定按键可见
                    confirmButton.setText("确定");
                    //清除按键可见
                    clearButton.setVisibility(View.VISIBLE);
                    confirmButton.setFocusable(true);
                } else {
                    confirmButton.setText("");
                    clearButton.setVisibility(View.GONE);
                    confirmButton.setFocusable(false);
                }
            }
        });

        //确定关键词进行搜索,搜索结果
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sent as the "title" extra, which ShouCeActivitySearch reads in onCreate as both
                // its search keyword and its title bar text.
                String enterKey = searchInput.getText().toString();
                Intent intent = new Intent(ShouCeActivity.this, ShouCeActivitySearch.class);
                intent.putExtra("title", enterKey);
                startActivity(intent);
            }
        });

        //清除按键的事件
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text also triggers afterTextChanged, which blanks the confirm
                // label and hides this button as well.
                searchInput.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });
    }

    //初始化view
    private void initViews() {
        loadingView = (LoadingView) findViewById(R.id.LoadingView);
        hyLayout = (RelativeLayout) findViewById(R.id.layout_meeting_hy);
        hyTextView = (TextView) findViewById(R.id.tv_meeting_hy);
        hyIndicator = findViewById(R.id.view_hy_visibility);
        ztLayout = (RelativeLayout) findViewById(R.id.layout_meeting_zt);
        ztTextView = (TextView) findViewById(R.id.tv_meeting_zt);
        ztIndicator = findViewById(R.id.view_zt_visibility);
        //点击事件
        hyLayout.setOnClickListener(this);
        ztLayout.setOnClickListener(this);
        hyTextView.setText("中文");
        ztTextView.setText("英文");

        //上拉加载、下拉刷新
        listView = (PullToRefreshListView) findViewById(R.id.lv_meeting);
        // OnRefreshListener2 gives separate callbacks for each direction, which Mode.BOTH below
        // enables.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //获取当前系统时间
                String findNowTime = DateUtils.formatDateTime(ShouCeActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(findNowTime);

                // 首次加载或者下拉刷新
                noMoreData = false;
                // Reloads the current tab from offset 0 and clears noMoreData so pull-up can
                // request again afterwards.
                loadPage(page, 0, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //获取当前系统时间
                String findNowTime = DateUtils.formatDateTime(ShouCeActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(findNowTime);

                // 加载更多
                if (noMoreData) {
                    //延时1秒
                    Handler han = new Handler();
                    han.postDelayed(new Runnable() {
                        public void run() {
                            //结束刷新
                            listView.onRefreshComplete();
                        }
                    }, 1000);
                    ToastUtil.show(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT);
                } else {
                    // The row count doubles as the offset: with 20 entries shown, the request is
                    // sent with skip 20 and refresh false, so new rows are appended.
                    loadPage(page, items.size(), false);
                }
            }
        });

        //设置下拉刷新和上拉加载模式
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new ShouCeAdapter();
        listView.setAdapter(adapter);

        //listViewItem点击事件
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent it = new Intent(ShouCeActivity.this, ShouCeActivityTwo.class);
                // Click positions run one ahead of the items index, so position 1 maps to
                // items.get(0). The bean is passed as a Serializable extra.
                it.putExtra("mShouCeBean", (Serializable) items.get(arg2 - 1));
                startActivity(it);
            }
        });

    }

    private void showLoadFailed() {
        // Called only from the request failure callback, which leaves the loading view visible for
        // this call.
        loadingView.SetNetErro();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    //中文
    private void selectHy() {
        // Switching tab resets the category and noMoreData, then reloads from offset 0 with
        // refresh true so the other tab's rows are replaced rather than appended. The selected
        // label gets opaque 0xFF333333 and the other gets the lighter 0xFF999999.
        page = 1;
        noMoreData = false;
        hyTextView.setTextColor(0xFF333333);
        hyIndicator.setVisibility(View.VISIBLE);
        ztTextView.setTextColor(0xFF999999);
        ztIndicator.setVisibility(View.GONE);

        loadPage(page, 0, true); // 加载数据
    }

    //英文
    private void selectZt() {
        // Mirror of selectHy for category 2, with the colours and indicators swapped.
        page = 2;
        noMoreData = false;
        hyTextView.setTextColor(0xFF999999);
        hyIndicator.setVisibility(View.GONE);
        ztTextView.setTextColor(0xFF333333);
        ztIndicator.setVisibility(View.VISIBLE);

        //加载数据
        loadPage(page, 0, true);
    }

    //点击中文或者是英文
    @Override
    public void onClick(View v) {
        // Only the two tab layouts are registered with this listener; any other id falls through
        // unhandled.
        switch (v.getId()) {
            case R.id.layout_meeting_hy:
                //点击中文
                selectHy();
                break;
            case R.id.layout_meeting_zt:
                //点击英文
                selectZt();
                break;
        }
    }

    //加载数据
    private void loadPage(final int page, int skip, final boolean refresh) {
        // The `page` parameter shadows the field, so the request uses the value passed in. The
        // loading view is shown before each request, and both callbacks end the pull-to-refresh
        // state so the indicator stops whatever the outcome.
        showLoading();
        ApiClient.getShouCeList(page, skip, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hideLoading();
                //停止刷新
                listView.onRefreshComplete();
                try {
                    String json = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(json);

                    // If success is false or missing, nothing in items changes and the adapter is
                    // not notified.
                    boolean success = jsonObject.optBoolean("success");
                    // The clear happens only after the server reports success, so a failed or
                    // unparseable response leaves the previous rows on screen.
                    if (success) {
                        // 刷新情况下先清空
                        if (refresh)
                            items.clear();

                        // optJSONArray yields null when "data" is missing or not an array, hence
                        // the null check below.
                        JSONArray dataArry = jsonObject.optJSONArray("data");
                        //判断是否有数据
                        if (dataArry != null && dataArry.length() > 0) {
                            newItems = new ArrayList<ShouCeBean>();
                            for (int i = 0; i < dataArry.length(); i++) {
                                //new一个手册对象，用来存放数据
                                ShouCeBean item = new ShouCeBean();
                                JSONObject object = dataArry.optJSONObject(i);
                                // The opt getters fall back to 0 or an empty string for missing
                                // keys. For a JSON null, optString gives the text "null", which
                                // getView checks for.
                                item.setId(object.optInt("id"));
                                item.setTitle(object.optString("title"));
                                item.setTitleImg(object.optString("titleImg"));
                                item.setUrl(object.optString("titleImg"));
                                item.setAuthor(object.optString("author"));
                                item.setPublicationDate(object.optString("publicationDate"));

                                newItems.add(item);
                            }
                            items.addAll(newItems);
                            adapter.notifyDataSetChanged();
                        } else {
                            // 没有更多数据
                            if (items.size() > 0) {
                                ToastUtil.show(getApplicationContext(), "没有更多数据了", Toast.LENGTH_LONG);
                            }
                            //刷新列表
                            adapter.notifyDataSetChanged();
                            noMoreData = true;
                        }
                    }
                } catch (Exception e) {
                    // Any parse error is printed and swallowed. noMoreData and items keep whatever
                    // state they reached before the exception.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure, hideLoading is not called and items is left untouched.
                showLoadFailed();
                //停止刷新
                listView.onRefreshComplete();
            }
        });
    }

    // 适配器
    class ShouCeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the activity's items list live, so every change must be followed by
            // notifyDataSetChanged.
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
            ShouCeItemHolder holder;
            // Rows are recycled. A new row caches its child views in a holder stored as the tag,
            // and reused rows read that holder back instead of calling findViewById again.
            if (convertView == null) {
                holder = new ShouCeItemHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_list_shouce, null);
                holder.cover = (ImageView) convertView.findViewById(R.id.iv_item_shouce);//cover
                holder.title = (TextView) convertView.findViewById(R.id.tv_item_shouce_title);//title
                holder.author = (TextView) convertView.findViewById(R.id.tv_item_shouce_zuozhe);//author
                holder.time = (TextView) convertView.findViewById(R.id.tv_item_shouce_time);//time

                convertView.setTag(holder);
            } else {
                holder = (ShouCeItemHolder) convertView.getTag();
            }

            //对应对象的属性
            ShouCeBean sceBean = items.get(position);
            //加载图片
            imageLoader.displayImage(sceBean.getTitleImg(), holder.cover, options);
            holder.title.setText(sceBean.getTitle());
            // Matches the literal "null" text produced by optString for JSON nulls, so those
            // fields show as blank instead.
            if (sceBean.getAuthor().equals("null")) {
                holder.author.setText("");
            } else {
                holder.author.setText(sceBean.getAuthor());
            }

            if (sceBean.getPublicationDate().equals("null")) {
                holder.time.setText("");
            } else {
                holder.time.setText(sceBean.getPublicationDate());
            }

            return convertView;
        }

        class ShouCeItemHolder {
            ImageView cover; //封面
            TextView title; //标题
            TextView author; //作者
            TextView time; //时间
        }
    }

}
