/*
 * Runs a keyword search, shows the results in a pull-to-refresh list in pages, and opens each
 * result according to its type. Tapping the confirm text or pulling down starts again from offset
 * 0 and replaces the results. Pulling up asks for the next page, starting at the current result
 * count, and adds it to the end until an empty page sets noMoreData. Every request goes through
 * loadResults, which tags it with requestSeq so that a reply changes the screen only if no later
 * request has been made. The adapter draws each entry of results with a type label, and the click
 * handler maps the same entry's type to a detail screen and its extras.
 */
package com.elroro.ophthalmology.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.transition.Fade;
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

import com.elroro.ophthalmology.activity.yuanzhuo.YuanZhuoDetailsActivity;
import com.elroro.ophthalmology.bean.SearchHomeBean;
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
import unnamed.ToastUtil;

public class SearchHomeActivity extends BaseUserActivity{

    private LoadingView loadingView;
    private PullToRefreshListView pullListView;

    private ImageView searchreturn;
    private ImageView searchdelete;

    private EditText searchcenter;
    private TextView searchright;
    /**
     * Backs both the adapter and the click handler. It is cleared by a successful refresh or by
     * the delete button, and each non-empty page is appended to it.
     */
    private ArrayList<SearchHomeBean> results = new ArrayList<SearchHomeBean>();
    /**
     * Holds only the rows parsed from the latest non-empty page; addAll copies them into results.
     */
    private ArrayList<SearchHomeBean> newResults;

    /**
     * Set only when the confirm text is tapped, so pull-down and pull-up repeat the last confirmed
     * keyword rather than whatever is in the box now.
     */
    private String keyword;

    private SearchHomeAdapter adapter;

    /**
     * Set when a page comes back empty. A new search or a pull-down clears it again, and pull-up
     * paging stops while it is set.
     */
    private boolean noMoreData = false;

    /** Counts requests so that only the reply to the latest one is applied. */
    private int requestSeq = 0;


    /**
     * The exit transition is set only on API 21 and later, where window transitions exist.
     * initViews and initList look up views, so they must run after setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setExitTransition(new Fade());
        }
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_search_home);

        initViews();
        initList();
    }

    private void initViews(){
        searchreturn=(ImageView) findViewById(R.id.titlesearch_left);
        searchdelete=(ImageView) findViewById(R.id.titlesearch_del);
        searchcenter=(EditText) findViewById(R.id.titlesearch_center);
        searchright=(TextView) findViewById(R.id.titlesearch_right);

        searchreturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        searchcenter.setHint("输入关键字搜索");
        searchcenter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The confirm label and delete icon appear only while there is text. Emptying the
                // box hides both but leaves the current results on screen.
                if (editable.length() > 0) {
                    searchright.setText("确定");
                    searchdelete.setVisibility(View.VISIBLE);
                    searchright.setFocusable(true);
                } else {
                    searchright.setText("");
                    searchdelete.setVisibility(View.GONE);
                    searchright.setFocusable(false);
                }
            }
        });

        searchright.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            // This is the only place keyword changes. Resetting the flag lets pull-up paging
            // resume for the new query, and offset 0 with refresh replaces the old rows once a
            // reply succeeds.
            keyword = searchcenter.getText().toString();
            noMoreData = false;
            loadResults(0, true);
            }
        });

        searchdelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Empties the box, which fires the watcher and hides the confirm label. It then
                // clears results locally without sending a request.
                searchdelete.setVisibility(View.GONE);
                searchcenter.setText("");
                if (results != null) {
                    results.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    private void initList(){
        loadingView = (LoadingView)findViewById(R.id.LoadingView);
        pullListView = (PullToRefreshListView) findViewById(R.id.lv_type_search);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                String label = DateUtils.formatDateTime(SearchHomeActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // The header shows the current date and time. The reload then starts from offset 0
                // with the same keyword, and paging is re-enabled.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                noMoreData = false;
                loadResults(0,true);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载
                String label = DateUtils.formatDateTime(SearchHomeActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // When the last page was empty, no request is sent. onRefreshComplete is posted
                // one second later to close the pulled footer, and a toast is shown at once.
                if(noMoreData){
                    //没有更多数据了，加载后台应该提示一下
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullListView.onRefreshComplete();
                        }
                    }, 1000);
                    ToastUtil.show(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT);
                }else{
                    //加载数据
                    loadResults(results.size(), false);
                }
            }
        });

        // BOTH turns on pull-down (refresh) and pull-up (next page) on the same list.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new SearchHomeAdapter();
        pullListView.setAdapter(adapter);

        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one because PullToRefreshListView puts its header row at position 0.
                // getType comes from optString, so the equals chain below compares against a
                // non-null value.
                SearchHomeBean bean=results.get(position - 1);
                /*
                Type	圆桌                 round_table
				病例讨论              case_discussion
				期刊                  periodical
				临床指南              handbook
				讲堂                 classroom
				图谱                 map
				诊疗手册             cure
				科研社区             scientific
				社区                 community
				眼科会议             meeting
				视光首页新闻          stars_news
				网页                web_page
				资讯                news
				*/

                if(bean.getType().equals("round_table")){
                // Each type opens its own screen with its own extra keys. Case discussion and
                // scientific rows pass ListView_id with title_image, handbook passes id with name,
                // and community, point or any unlisted type open nothing.
                Intent intent = new Intent(SearchHomeActivity.this, YuanZhuoDetailsActivity.class);
                intent.putExtra("id", bean.getId());
                intent.putExtra("url", bean.getUrl());
                startActivity(intent);
                } else if(bean.getType().equals("case_discussion")){
                Intent intent = new Intent(SearchHomeActivity.this, CaseDiscussionDetailsActivity.class);
                intent.putExtra("ListView_id", bean.getId());
                intent.putExtra("title_image", bean.getTitleImg());
                startActivity(intent);
                }

                else if(bean.getType().equals("periodical")){
                    //期刊网页跳转
                    Intent intent = new Intent(SearchHomeActivity.this, WebADActivity.class);
                    intent.putExtra("url", bean.getUrl());
                    startActivity(intent);
                }
                else if(bean.getType().equals("handbook")){
                Intent intent = new Intent(SearchHomeActivity.this, GuideListActivity.class);
                intent.putExtra("id", bean.getId());
                intent.putExtra("name", bean.getTitle());
                startActivity(intent);
                }
                else if(bean.getType().equals("classroom")){
                Intent intent = new Intent(SearchHomeActivity.this, LectureDetailsActivity.class);
                intent.putExtra("ListView_id", bean.getId());
                startActivity(intent);
                }
                else if(bean.getType().equals("map")){
                // Map and cure rows share WebViewActivity and pass only the url. Periodical and
                // web_page rows use WebADActivity instead.
                Intent intent = new Intent(SearchHomeActivity.this, WebViewActivity.class);
                intent.putExtra("url", bean.getUrl());
                startActivity(intent);
                }
                else if(bean.getType().equals("cure")){
                Intent intent = new Intent(SearchHomeActivity.this, WebViewActivity.class);
                intent.putExtra("url", bean.getUrl());
                startActivity(intent);
                }

                else if(bean.getType().equals("scientific")){
                //科研社区
                Intent intent = new Intent(SearchHomeActivity.this, ScientificDetailsActivity.class);
                intent.putExtra("ListView_id", bean.getId());
                intent.putExtra("title_image", bean.getTitleImg());
                startActivity(intent);
                }

                else if(bean.getType().equals("community")){
                }

                else if(bean.getType().equals("meeting")){
                // Meeting rows pass only the id, with no url.
                Intent intent = new Intent(SearchHomeActivity.this, WebViewActivity_meeting.class);
                intent.putExtra("id", bean.getId());
                startActivity(intent);
                }

                else if(bean.getType().equals("stars_news")){
                Intent intent = new Intent(SearchHomeActivity.this, ShiGuangDetailsActivity.class);
                intent.putExtra("id", bean.getId());
                startActivity(intent);
                }


                else if(bean.getType().equals("web_page")){
                    Intent intent = new Intent(SearchHomeActivity.this, WebADActivity.class);
                    intent.putExtra("url", bean.getUrl());
                    startActivity(intent);

                }

                else if(bean.getType().equals("news")){
                Intent intent = new Intent(SearchHomeActivity.this, InfoDetailsActivity.class);
                intent.putExtra("ListView_id", bean.getId());
                startActivity(intent);
                }

                else if(bean.getType().equals("point")){

                }
            }
        });
    }



    private void showLoadingFailed() {
        // Hands the failure display to loadingView.SetNetErro, which leaves the loading view in
        // place.
        loadingView.SetNetErro();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 加载搜索结果
     */
    private void loadResults(int pos, final boolean isRefresh) {

        // pos is the number of rows already held, or 0 for a refresh. isRefresh decides whether a
        // successful reply replaces results or extends them.
        showLoading();
        // Every call takes a new number. For example, a search sent as 1 followed by a pull-down
        // sent as 2 makes the reply to 1 be ignored.
        final int seq = ++requestSeq;
        ApiClient.search(keyword, pos, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A stale reply returns before touching anything, so hiding the loading view and
                // ending the pull are left to the newer request's handler.
                if (seq != requestSeq) {
                    return;
                }
                // Both happen before parsing, so the spinner and pull state end even when the body
                // cannot be parsed.
                hideLoading();
                pullListView.onRefreshComplete();
                try {
                    String result = new String(responseBody, "UTF-8");
                    JSONObject dataObject = new JSONObject(result);
                    boolean isSuccess = dataObject.optBoolean("success");
                    // A reply without success changes nothing, so even a refresh keeps the old
                    // rows.
                    if (isSuccess) {
                        if (isRefresh) {
                            // Clearing waits for a successful reply, so a failed or rejected
                            // refresh keeps the rows that were shown.
                            results.clear();
                        }
                        JSONObject resultObject = dataObject.optJSONObject("data");
                        JSONArray arrayObject = resultObject.optJSONArray("searchList");
                        // A non-empty page is appended. For example, 20 held rows plus a page of
                        // 10 gives 30 rows, and the next pull-up sends 30.
                        if (arrayObject != null && arrayObject.length() > 0) {
                            newResults = new ArrayList<SearchHomeBean>();
                            for (int i = 0; i < arrayObject.length(); i++) {
                                SearchHomeBean bean = new SearchHomeBean();
                                JSONObject itemObject = arrayObject.optJSONObject(i);
                                // Missing fields fall back to the opt* defaults instead of
                                // throwing.
                                bean.setId(itemObject.optInt("id"));
                                bean.setTitle(itemObject.optString("title"));
                                bean.setTitleImg(itemObject.optString("titleImg"));
                                bean.setCreateTime(itemObject.optString("createTime"));
                                bean.setType(itemObject.optString("type"));
                                bean.setUrl(itemObject.optString("url"));
                                newResults.add(bean);
                            }
                            results.addAll(newResults);
                        } else {
                            // An empty page shows the toast only when rows are already listed, so
                            // an empty first search is silent. In both cases noMoreData stops
                            // further pull-up requests.
                            if (results.size() > 0) {
                                ToastUtil.show(getApplicationContext(), "没有更多数据了", Toast.LENGTH_LONG);
                            }
                            noMoreData = true;
                        }
                        // Runs after both branches, so a refresh that cleared results with an
                        // empty page still redraws as an empty list.
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Decoding and parsing errors are printed here and not rethrown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // Failures of superseded requests are dropped too. Otherwise the error state is
                // shown and the pull is ended.
                if (seq != requestSeq) {
                    return;
                }
                showLoadingFailed();
                pullListView.onRefreshComplete();
            }
        });

    }

    /**
     * Reads the activity's results list directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    @SuppressLint("InflateParams")
    class SearchHomeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return results == null ? 0 : results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id. Clicks read the bean from results instead of
            // using this id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchHomeViewHolder viewHolder;
            // Inflates a row only when no recycled view is offered. Recycled rows reuse the holder
            // stored in their tag, so the four findViewById lookups run once per row view.
            if (convertView == null) {
                viewHolder = new SearchHomeViewHolder();
                convertView = LayoutInflater.from(SearchHomeActivity.this).inflate(R.layout.item_list_search_home, null);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_item_search);
                viewHolder.typeLabel = (TextView) convertView.findViewById(R.id.tv_item_search_type);
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_item_search_title);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_item_search_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SearchHomeViewHolder) convertView.getTag();
            }

            SearchHomeBean bean = results.get(position);
            // Loads titleImg into the icon through imageLoader with imageOptions.
            imageLoader.displayImage(bean.getTitleImg(), viewHolder.icon, imageOptions);
            viewHolder.titleText.setText(bean.getTitle());
            viewHolder.timeText.setText(bean.getCreateTime());

            // Types outside this chain leave the label with no source name after the prefix.
            String type = "";
            if (bean.getType().equals("round_table")) {
                type = "圆桌";
            } else if (bean.getType().equals("case_discussion")) {
                type = "病例讨论";
            }else if (bean.getType().equals("periodical")) {
                type = "期刊";
            }else if (bean.getType().equals("handbook")) {
                type = "临床指南";
            }else if (bean.getType().equals("classroom")) {
                type = "明眸讲堂";
            }else if (bean.getType().equals("map")) {
                type = "图谱";
            }else if (bean.getType().equals("cure")) {
                type = "诊疗手册";
            }else if (bean.getType().equals("scientific")) {
                type = "科研社区";
            }else if (bean.getType().equals("community")) {
                type = "明眸社区";
            }else if (bean.getType().equals("meeting")) {
                type = "眼科会议";
            }else if (bean.getType().equals("stars_news")) {
                type = "视光";
            }else if (bean.getType().equals("web_page")) {
                type = "网页";
            }else if (bean.getType().equals("news")) {
                type = "明眸资讯";
            }else if (bean.getType().equals("point")) {
                type = "积分";
            }

            // The type name is wrapped in a coloured, enlarged font tag that Html.fromHtml renders
            // as styled text.
            String typeText = "来自：<font color='#1EB1E0'><big>" + type + "</big></font>";
            viewHolder.typeLabel.setText(Html.fromHtml(typeText));

            return convertView;
        }

        class SearchHomeViewHolder {
            ImageView icon;
            TextView typeLabel;
            TextView titleText;
            TextView timeText;
        }
    }

}
