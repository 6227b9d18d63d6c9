/*
 * Shows search results for the keyword passed in the "title" extra, fetched once in onCreate
 * through ApiClient.searchShouCe. Each response fills `items`, which the adapter renders as
 * title-only rows. Tapping a row opens WebViewActivity with that entry's "url" value, which is
 * stored in the bean's titleImg property. Pulling either way sends no request; it only closes the
 * refresh indicator after one second.
 */
package com.elroro.ophthalmology.activity;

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
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ShouCeBean;
import unnamed.ApiClient;
import unnamed.ToastUtil;

//搜索的类
public class ShouCeActivitySearch extends BaseUserActivity {

    /**
     * Shared by the adapter and the row click handler. loadSearch clears it before each request.
     */
    private ArrayList<ShouCeBean> items = new ArrayList<ShouCeBean>(); //加载的数据集合
    /**
     * Rebuilt for each non-empty response and then appended to items.
     */
    private ArrayList<ShouCeBean> searchResults; //请求加载的搜索结果数据
    private LoadingView loadingView; //加载显示
    private PullToRefreshListView listView; //listview
    private ShouCeSearchAdapter adapter; //listview的适配器
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shouce_next);
        // Read before initTitleBar and loadSearch, which use it as the title text and the search
        // term. getStringExtra gives null when the extra is absent.
        keyword = getIntent().getStringExtra("title");
        initTitleBar(); //初始化最上面的返回键
        initViews(); //初始化view

        //加载数据
        loadSearch();
    }

    //初始化口袋手册最上面的一行控件
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleactionbar);
        titleBar.setLeftOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle(keyword);
        titleBar.setRigtHide();

    }

    //初始化界面
    private void initViews() {
        loadingView = (LoadingView) findViewById(R.id.LoadingView);
        // These single-entry views exist in this layout but are hidden right after lookup and are
        // not referenced anywhere else in this class.
        ImageView ivCover = (ImageView) findViewById(R.id.iv_item_shouce); //封面
        TextView tvTitle = (TextView) findViewById(R.id.tv_item_shouce_title); //标题
        TextView tvZuozhe = (TextView) findViewById(R.id.tv_item_shouce_zuozhe); //作者
        TextView tvTime = (TextView) findViewById(R.id.tv_item_shouce_time); // 时间

        //隐藏这些控件
        ivCover.setVisibility(View.GONE);
        tvTitle.setVisibility(View.GONE);
        tvZuozhe.setVisibility(View.GONE);
        tvTime.setVisibility(View.GONE);

        //上拉加载、下拉刷新
        listView = (PullToRefreshListView) findViewById(R.id.lv_shouce_next);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //获取当前系统时间
                String findNowTime = DateUtils.formatDateTime(ShouCeActivitySearch.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(findNowTime);

                //延时一秒
                Handler hc = new Handler();
                hc.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //获取当前系统时间
                String findNowTime = DateUtils.formatDateTime(ShouCeActivitySearch.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(findNowTime);

                //延时一秒
                Handler hc = new Handler();
                // Pull-up behaves the same way: no paging request, just the delayed completion.
                hc.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1000);
            }
        });

        //设置上下拉
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        adapter = new ShouCeSearchAdapter();
        listView.setAdapter(adapter);

        //点击事件
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent it = new Intent(ShouCeActivitySearch.this, WebViewActivity.class);
                // Position 1 maps to items.get(0). The value sent as "url" is the server's "url"
                // field, saved through setTitleImg in loadSearch.
                it.putExtra("url", items.get(arg2 - 1).getTitleImg());//传url过去
                startActivity(it);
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

    //加载数据
    private void loadSearch() {
        showLoading();
        // items is emptied before the request, but the adapter is notified only in the success
        // branch.
        items.clear();
        ApiClient.searchShouCe(keyword, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                hideLoading();

                try {
                    String json = new String(response, "UTF-8");
                    JSONObject jsonObject = new JSONObject(json);

                    boolean success = jsonObject.optBoolean("success");
                    if (success) {

                        // optJSONArray yields null when "data" is missing or not an array, hence
                        // the null check.
                        JSONArray dataArry = jsonObject.optJSONArray("data");
                        //判断是否有数据
                        if (dataArry != null && dataArry.length() > 0) {
                            searchResults = new ArrayList<ShouCeBean>();
                            for (int q = 0; q < dataArry.length(); q++) {
                                //new一个手册对象，用来存放数据
                                ShouCeBean item = new ShouCeBean();
                                JSONObject object = dataArry.optJSONObject(q);
                                item.setId(object.optInt("id"));
                                item.setTitle(object.optString("title"));
                                // The result's "url" is kept in the titleImg property, and the
                                // click handler reads it back with getTitleImg. Author and date
                                // are not set for search results.
                                item.setTitleImg(object.optString("url"));

                                searchResults.add(item);
                            }
                            items.addAll(searchResults);

                        } else {
                            // 没有搜索结果
                            ToastUtil.show(getApplicationContext(), "无关键词为" + keyword + "的信息");

                        }
                        //刷新列表
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Parse errors are printed and swallowed. In that case the adapter is not
                    // notified, even though items may have changed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] response, Throwable throwable) {
                // The loading view switches to its error state, and items stays empty from the
                // clear at the start of loadSearch.
                showLoadFailed();

            }
        });

    }

    // 适配器
    class ShouCeSearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the activity's items list live. Rows appear only after loadSearch calls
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
            ShouCeSearchItemHolder holder;
            // Recycled rows reuse the holder stored as the tag. Only the title view is looked up,
            // because search rows show the title alone.
            if (convertView == null) {
                holder = new ShouCeSearchItemHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_list_shouce_next, null);
                holder.title = (TextView) convertView.findViewById(R.id.tv_item_shouce_next);//title
                convertView.setTag(holder);
            } else {
                holder = (ShouCeSearchItemHolder) convertView.getTag();
            }

            //对应对象的属性
            ShouCeBean sceBean = items.get(position);
            holder.title.setText(sceBean.getTitle());

            return convertView;
        }

        class ShouCeSearchItemHolder {
            TextView title; //标题
        }
    }

}
