/*
 * Shows the guides that match a search name and lets the user download each guide's PDF, or open
 * it once downloaded. The name comes from the launching intent and serves both as the title and as
 * the query sent to ApiClient.searchGuides. The reply replaces guides, which GuideAdapter reads.
 * While the activity is in the foreground, a broadcast carrying Constants.ACTION_REFRESH_GUIDES
 * reruns the search. Each row's label and click action depend on two checks together: the file
 * existing under the PDF directory, and the download manager reporting its URL as downloaded.
 */
package com.elroro.ophthalmology.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.Constants;
import unnamed.DialogUtil;
import unnamed.FileUtil;
import unnamed.GuideBean;
import com.elroro.ophthalmology.download.DownloadUtils;
import unnamed.ToastUtil;
import unnamed.UserSession;

public class GuideListActivitySearch extends BaseUserActivity implements View.OnClickListener {

    private TitleBar titleBar;

    private ListView listView;

    private List<GuideBean> guides = new ArrayList<>();

    /**
     * Reruns the whole search on a refresh broadcast. The action is compared again even though the
     * filter admits only that one action.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.ACTION_REFRESH_GUIDES)) {
                loadGuides();
            }
        }
    };

    private GuideAdapter adapter;

    /**
     * Holds the search text. It becomes null if the intent has no "name" extra, which replaces the
     * empty default.
     */
    private String name = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph_list);

        name = getIntent().getStringExtra("name");

        initTitleBar();
        initListView();
        loadGuides();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerRefreshReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 接收器在 onResume 中注册，这里对应注销
        unregisterReceiver(refreshReceiver);
    }

    /**
     * Called from onResume each time the activity returns to the foreground, so every registration
     * is matched by the unregisterReceiver in onPause.
     */
    public void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_REFRESH_GUIDES);
        registerReceiver(refreshReceiver, filter);
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titleactionbar);
        titleBar.setTitle(name);
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setLeftBackground(R.drawable.btn_back);
        titleBar.setRigtHide();
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.content_list);

        adapter = new GuideAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

            }
        });
    }

    /**
     * A successful, non-empty reply swaps in a new list for guides instead of appending, so
     * repeated refreshes do not duplicate rows. An empty or unsuccessful reply leaves the previous
     * rows on screen.
     */
    public void loadGuides() {
        showLoading();
        ApiClient.searchGuides(name, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

                hideLoading();

                try {
                    // Parse and encoding errors are only printed; guides keeps its previous list
                    // because the new one is built before it is assigned.
                    String result = new String(binaryData, "UTF-8");

                    JSONObject data = new JSONObject(result);
                    if (data.optBoolean("success")) {
                        JSONArray jsonGuides = data.optJSONArray("data");
                        if (jsonGuides != null && jsonGuides.length() > 0) {
                            guides = new ArrayList<>();
                            for (int i = 0; i < jsonGuides.length(); i++) {
                                GuideBean guideBean = new GuideBean();
                                JSONObject jsonObject = jsonGuides.optJSONObject(i);
                                guideBean.setId(jsonObject.optInt("id"));
                                guideBean.setTitle(jsonObject.optString("title"));
                                guideBean.setUrl(jsonObject.optString("url"));
                                guideBean.setFileUrl(jsonObject.optString("fileUrl"));
                                guides.add(guideBean);
                            }

                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                showLoadingError();
            }
        });
    }

    /**
     * These three helpers look up the LoadingView by id on every call instead of keeping it in a
     * field.
     */
    private void showLoadingError() {
        LoadingView loadingView = (LoadingView) findViewById(R.id.LoadingView);
        loadingView.SetNetErro();
    }

    private void showLoading() {
        LoadingView loadingView = (LoadingView) findViewById(R.id.LoadingView);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        LoadingView loadingView = (LoadingView) findViewById(R.id.LoadingView);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

    }

    class GuideAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public GuideAdapter() {
            inflater = LayoutInflater.from(GuideListActivitySearch.this);
        }

        @Override
        public int getCount() {
            return guides == null ? 0 : guides.size();
        }

        @Override
        public Object getItem(int position) {
            return guides.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The row view is recycled through the holder in its tag. The label, its colour and the
         * click listener are rebound on every call, so a reused row acts on the guide it currently
         * shows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GuideViewHolder holder;
            if (convertView == null) {
                holder = new GuideViewHolder();
                convertView = inflater.inflate(R.layout.item_list_guide_download, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.info_name);
                holder.downloadButton = (TextView) convertView.findViewById(R.id.bt_download);
                convertView.setTag(holder);
            } else {
                holder = (GuideViewHolder) convertView.getTag();
            }

            holder.titleView.setText(guides.get(position).getTitle());
            // Captured as final values for the click listener created below.
            final String url = guides.get(position).getFileUrl();
            final String guideName = guides.get(position).getTitle();
            final int guideId = guides.get(position).getId();
            // Rows without a fileUrl get no click action and a download label hidden with
            // INVISIBLE, which still takes up its space.
            if (!TextUtils.isEmpty(guides.get(position).getFileUrl())) {
                if (TextUtils.isEmpty(url)) {
                    holder.downloadButton.setText("下载");
                    holder.downloadButton.setTextColor(getResources().getColor(R.color.text333));
                } else {

                    // The file name is the text after the last '/': ".../docs/guide.pdf" gives
                    // "guide.pdf". A URL with no '/' yields the whole string, because lastIndexOf
                    // returns -1.
                    String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                    boolean fileExist = FileUtil.exists("PDF/" + fileName);
                    // "已下载" appears only when the file exists under PDF/ and the download manager
                    // also marks the URL as done. If either check fails, the label is "下载".
                    if (fileExist) {
                        boolean download = DownloadUtils.getDownloadMG(GuideListActivitySearch.this).getDownStatus(url);
                        if (download) {
                            holder.downloadButton.setText("已下载");
                            holder.downloadButton.setTextColor(getResources().getColor(R.color.text999));
                        } else {
                            holder.downloadButton.setText("下载");
                            holder.downloadButton.setTextColor(getResources().getColor(R.color.text333));
                        }
                    } else {
                        holder.downloadButton.setText("下载");
                        holder.downloadButton.setTextColor(getResources().getColor(R.color.text333));
                    }
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores rapid repeat taps, then requires a logged-in user; a user id of
                        // -1 gets a login prompt instead of a download.
                        if (DialogUtil.isFastDoubleClick()) {
                            return;
                        }

                        if (UserSession.getUserId() == -1) {
                            ToastUtil.show(GuideListActivitySearch.this, "请登录后下载！");
                            return;
                        }

                        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                        // Uses the same two checks as the label: a row labelled "下载" starts a
                        // download, and one labelled "已下载" opens the local file.
                        if (!FileUtil.exists("PDF/" + fileName) || !DownloadUtils.getDownloadMG(GuideListActivitySearch.this).getDownStatus(url)) {
                            DownloadUtils.download(url, GuideListActivitySearch.this);
                            String url1 = url.substring(url.lastIndexOf("/") + 1, url.length());
                            ToastUtil.show(GuideListActivitySearch.this,
                                    "已添加下载，在PDF文件下：" + url1);
                        } else {

                            // The local path is the PDF directory followed by the same file name;
                            // FileUtil.getPdfDir is joined without adding a separator.
                            String path = FileUtil.getPdfDir()
                                    + url.substring(url.lastIndexOf("/") + 1, url.length());

                            // On API 21 and above the PDF opens in DocDetailsActivityold, which
                            // receives the id, name, local path and original URL. Older versions
                            // send a file URI with type application/pdf to whatever app handles
                            // it.
                            if (Build.VERSION.SDK_INT >= 21) {
                                Intent i = new Intent(GuideListActivitySearch.this,
                                        DocDetailsActivityold.class);

                                i.putExtra("id", guideId);
                                i.putExtra("name", guideName);
                                i.putExtra("path", path);
                                i.putExtra("pdf_url", url);
                                startActivity(i);
                            } else {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri uri = Uri.fromFile(new File(path));
                                intent.setDataAndType(uri, "application/pdf");
                                startActivity(intent);
                            }
                        }

                    }
                });

                holder.downloadButton.setVisibility(View.VISIBLE);
            } else {
                // The listener is cleared because convertView may be a recycled row that still has
                // one from a guide with a file.
                convertView.setOnClickListener(null);
                holder.downloadButton.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        class GuideViewHolder {
            TextView titleView;
            TextView downloadButton;
        }
    }
}
