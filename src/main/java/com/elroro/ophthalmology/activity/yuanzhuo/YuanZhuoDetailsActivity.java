/*
 * Shows one round table as a web page head row followed by a pull-to-refresh list of its answers,
 * which are fetched from the server page by page. The loader and the adapter share the replies
 * list. Index 0 always holds an empty placeholder bean for the head row, so answer i sits at
 * replies[i+1]. replies.size()-1 is therefore the number of loaded answers, and it serves both as
 * the next paging offset and as the count in the title. Pulling down reloads from offset 0 and
 * replaces the list; pulling up, or coming back from a posted answer, appends the next page.
 */
package com.elroro.ophthalmology.activity.yuanzhuo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.bean.RoundTableReplyBean;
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
import unnamed.ShareHelper;
import unnamed.ToastUtil;

public class YuanZhuoDetailsActivity extends BaseUserActivity {
    private TitleBar             titleBar;
    /**
     * Round table id from the "id" extra, or -1 when the extra is missing; it is sent with every
     * replies request and passed to the invite and add-answer screens.
     */
    private int                  roundTableId;
    private PullToRefreshListView refreshListView;
    private ReplyAdapter         adapter;   //原桌列表
    /**
     * Also loaded into the head row's WebView and used as the shared link.
     */
    private  String              url;         //圆桌链接
    /**
     * Holds the page being parsed; it is rebuilt for every non-empty response and then appended to
     * replies.
     */
    private ArrayList<RoundTableReplyBean> newReplies;
    /**
     * Marks the add-answer screen's result so onActivityResult can recognise it.
     */
    private final int            REQUEST_CODE = 99;
    /**
     * Index 0 is a placeholder for the head row; answers follow in the order the server sends
     * them.
     */
    private ArrayList<RoundTableReplyBean> replies = new ArrayList<>();  //原桌列表内容
    /**
     * Set when the server returns an empty or missing data array; while it is set, pull-up sends
     * no request, until a pull-down or a posted answer clears it.
     */
    private boolean              noMoreData = false;
    /**
     * Read only in onCreate, where it is still true, so the placeholder is added once per activity
     * instance.
     */
    private boolean              firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuanzhuo_details);
        roundTableId = getIntent().getIntExtra("id",-1);
        url=getIntent().getStringExtra("url");
        initTitleBar();
        initListView();
        if (firstLoad) {
            // Inserts the head placeholder before any page arrives, so the adapter already has a
            // row 0 for the WebView while the first request is pending.
            replies.add(0, new RoundTableReplyBean());
            firstLoad=false;
        }
        // First page: offset 0 with isFresh false, appended after the placeholder, which is the
        // only item so far.
        loadReplies(0, roundTableId, false);
    }
    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titleactionbar);
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Shows zero until the first non-empty page arrives and loadReplies sets the real count.
        titleBar.setTitle("0个回答");
        titleBar.setLeftBackground(R.drawable.btn_back);
        titleBar.setRigtText("分享");
        titleBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.getInstance(YuanZhuoDetailsActivity.this).share(YuanZhuoDetailsActivity.this, "圆桌", null, url);
            }
        });
    }
    /** 初始化ListView*/
    private void initListView() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_yuanzhuo_details);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新操作
                // Do work to refresh the list here.
                String label = DateUtils.formatDateTime(YuanZhuoDetailsActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down restarts paging, so the end-of-data flag is cleared before reloading
                // from offset 0; isFresh makes the response replace the current answers.
                noMoreData = false;
                loadReplies(0,roundTableId,true);//刷新
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多操作
                String label = DateUtils.formatDateTime(YuanZhuoDetailsActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (noMoreData) {//没有更多数据了
                    // Once the end has been reached no request is sent, and the pull-up loading
                    // state is ended by this delayed call after one second.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshListView.onRefreshComplete();
                        }
                    }, 1000);
                    ToastUtil.show(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT);
                } else {
                    // The offset is the number of answers already loaded: the placeholder plus 20
                    // answers gives a size of 21, so the next page starts at 20.
                    loadReplies(replies.size() - 1,roundTableId,false);
                }

            }
        });
        // BOTH enables pull-down refresh and pull-up paging on the same list.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new ReplyAdapter();
        refreshListView.setAdapter(adapter);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the pull header and position 1 the head row (replies[0]); they
                // open nothing. Every other position is shifted down by one to index replies.
                if (position <= 1) {
                    return;
                }
                Intent intent = new Intent(YuanZhuoDetailsActivity.this, YuanZhuoDetailsNextActivity.class);
                intent.putExtra("id", replies.get(position-1).getId());
                startActivity(intent);
            }
        });
    }
    /** 获取圆桌跟帖*/
    private  void loadReplies(int offset, int id , final boolean isFresh) {
        // Fetches one page of answers starting at offset; isFresh true replaces the current
        // answers, false appends to them. Both callbacks end the pull-to-refresh state first, so
        // the loading indicator is hidden even after a parse error or a failed request. A response
        // whose success flag is false changes nothing.
        ApiClient.getRoundTableReplies(offset, id, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                refreshListView.onRefreshComplete();
                try {
                    String jsonStr = new String(bytes, "UTF-8");
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // A missing success field reads as false, and the response is then ignored.
                    boolean isSuccess = jsonObject.optBoolean("success");
                    if (isSuccess) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            newReplies = new ArrayList<>();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                RoundTableReplyBean replyBean = new RoundTableReplyBean();
                                JSONObject realReplyJsonObject = jsonArray.optJSONObject(j);
                                // Absent numeric fields become 0 and absent string fields become
                                // empty, through optInt and optString.
                                replyBean.setId(realReplyJsonObject.optInt("id"));
                                replyBean.setUrl(realReplyJsonObject.optString("url"));
                                replyBean.setUid(realReplyJsonObject.optString("uid"));
                                replyBean.setCommentNum(realReplyJsonObject.optInt("commentNum"));
                                replyBean.setContent(realReplyJsonObject.optString("content"));
                                replyBean.setCreateTime(realReplyJsonObject.optString("createTime"));
                                replyBean.setMyPraise(realReplyJsonObject.optInt("myPraise"));
                                replyBean.setRank(realReplyJsonObject.optInt("rank"));
                                replyBean.setRoundTableId(realReplyJsonObject.optInt("roundTableId"));
                                replyBean.setPraiseNum(realReplyJsonObject.optInt("praiseNum"));
                                //用户信息
                                JSONObject userJsonObject = realReplyJsonObject.optJSONObject("user");
                                // A reply without a "user" object keeps a null user bean. Reply
                                // rows show empty user fields for it when bound.
                                if (userJsonObject != null) {
                                    UserBean userBean = new UserBean();
                                    userBean.setId(userJsonObject.optInt("id"));
                                    userBean.setUserName(userJsonObject.optString("userName"));
                                    userBean.setUid(userJsonObject.optString("uid"));
                                    userBean.setImg(userJsonObject.optString("img"));
                                    userBean.setHospital(userJsonObject.optString("hospital"));
                                    replyBean.setmUserBean(userBean);
                                }
                                //回复的文件
                                JSONArray filesJsonArray = realReplyJsonObject.optJSONArray("files");
                                // Replies without files never get a files list set on the bean.
                                if (filesJsonArray != null && filesJsonArray.length() > 0) {
                                    ArrayList<RoundTableReplyBean.Files> filesArrayList = new ArrayList<>();
                                    for (int k = 0; k < filesJsonArray.length(); k++) {
                                        RoundTableReplyBean.Files files = new RoundTableReplyBean.Files();
                                        JSONObject filesJsonObject = filesJsonArray.optJSONObject(k);
                                        files.setId(filesJsonObject.optInt("id"));
                                        files.setThumbnailUrl(filesJsonObject.optString("thumbnailUrl"));
                                        files.setUrl(filesJsonObject.optString("url"));
                                        files.setType(filesJsonObject.optString("type"));
                                        filesArrayList.add(files);
                                    }
                                    replyBean.setmFiles(filesArrayList);
                                }

                                // On refresh the list is cut back to just the placeholder. This
                                // runs once per parsed reply, but newReplies keeps every parsed
                                // reply, so the result equals a single reset before the addAll
                                // below. An empty page on refresh never reaches this step, so the
                                // old answers stay.
                                if (isFresh) {
                                    replies.clear();
                                    replies.add(0, new RoundTableReplyBean());//关于圆卓人员的占位
                                }
                                newReplies.add(replyBean);
                            }
                            // Appends after the placeholder and after any answers already shown.
                            replies.addAll(newReplies);
                            // All answers loaded so far, without the head placeholder.
                            titleBar.setTitle((replies.size() - 1) + "个回答");//设置回答数
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty or missing data array marks the end of paging and is
                            // reported with a long toast.
                            ToastUtil.show(getApplicationContext(), "没有更多数据了", Toast.LENGTH_LONG);
                            noMoreData = true;
                        }
                    }
                } catch (Exception e) {
                    // Decoding and parsing errors are only logged; the list and the title stay as
                    // they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                refreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Adapter over replies with two row kinds: position 0 is the head (the WebView plus the invite
     * and add-answer buttons) and each later position is one answer. Because it declares two view
     * types, the ListView reuses a recycled row only for a row of the same kind, which is why
     * getView can cast the tag without a check.
     */
    class ReplyAdapter extends BaseAdapter {
        final int headViewType = 0;
        final int replyViewType = 1;
        class HeadViewHolder {
            private WebView mWebView;  //h5链接
            private RelativeLayout inviteLayout;  //邀请回答
            private RelativeLayout addAnswerLayout;//增加回答
        }
        class ReplyViewHolder {
            private ImageView photo;
            private TextView name;
            private TextView hospital;
            private TextView information;
        }
        @Override
        public int getCount() {
            // The count includes the head placeholder, so it is at least 1 once onCreate has run.
            return replies == null ? 0 : replies.size();
        }

        @Override
        public Object getItem(int position) {
            return replies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public int getViewTypeCount() {
            return 2;
        }
        @Override
        public int getItemViewType(int position) {
            return position == 0 ? headViewType : replyViewType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            HeadViewHolder headViewHolder = null;
            ReplyViewHolder replyViewHolder = null;
            // A null convertView means a new row: inflate the layout for its view type and store
            // its child views in a holder kept as the view's tag.
            if (convertView == null) {
                if (viewType == headViewType) {
                    headViewHolder = new HeadViewHolder();
                    convertView = LayoutInflater.from(YuanZhuoDetailsActivity.this).inflate(R.layout.activity_yuanzhuo_details_head, null);
                    headViewHolder.mWebView = (WebView) convertView.findViewById(R.id.webview_yuanzhuo_details);

                    WebSettings webSettings = headViewHolder.mWebView.getSettings();
                    // Lays the page out to fit the screen width with zoom, runs its JavaScript and
                    // allows file access; text without a declared charset is decoded as GBK.
                    webSettings.setLoadWithOverviewMode(true);
                    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                    webSettings.setUseWideViewPort(true);
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setAllowFileAccess(true);
                    webSettings.setBuiltInZoomControls(true);
                    webSettings.setSupportZoom(true);
                    webSettings.setDefaultTextEncodingName("GBK");

                    headViewHolder.inviteLayout = (RelativeLayout) convertView.findViewById(R.id.layout_yuanzhuo_details_yaoqinghuida);
                    headViewHolder.addAnswerLayout = (RelativeLayout) convertView.findViewById(R.id.layout_yuanzhuo_details_tianjiadaan);

                    convertView.setTag(headViewHolder);
                } else if (viewType == replyViewType) {
                    replyViewHolder = new ReplyViewHolder();
                    convertView = LayoutInflater.from(YuanZhuoDetailsActivity.this).inflate(R.layout.item_list_yuanzhuo_details_repley, null);
                    replyViewHolder.photo = (ImageView) convertView.findViewById(R.id.iv_item_yuanzhuo_details_repley_photo);
                    replyViewHolder.name = (TextView) convertView.findViewById(R.id.tv_item_yuanzhuo_details_repley_name);
                    replyViewHolder.hospital = (TextView) convertView.findViewById(R.id.tv_item_yuanzhuo_details_repley_hospital);
                    replyViewHolder.information = (TextView) convertView.findViewById(R.id.tv_item_yuanzhuo_details_repley_information);
                    convertView.setTag(replyViewHolder);
                }
            } else {// 不为空时，直接从tag中取出viewholder
                if (viewType == headViewType) {//根据标识符，获得相应的viewholder
                    headViewHolder = (HeadViewHolder) convertView.getTag();
                } else if (viewType == replyViewType) {//根据标识符，获得相应的viewholder
                    replyViewHolder = (ReplyViewHolder) convertView.getTag();
                }
            }
            // For row 0 this is the empty placeholder, which the head branch never reads.
            final RoundTableReplyBean replyBean = replies.get(position);
            //布局数据的加载，根据viewType来判断实现加载数据的类型
            if (viewType == headViewType) {
                // The page is loaded again each time the head row is bound, for example after
                // notifyDataSetChanged or when the row scrolls back into view.
                headViewHolder.mWebView.loadUrl(url);
                //邀请回答
                headViewHolder.inviteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(YuanZhuoDetailsActivity.this, YuanZhuoInviteActivity.class);
                        // A real id, not -1, makes the invite screen send each invite to this
                        // round table straight away.
                        intent.putExtra("id", roundTableId);
                        startActivity(intent);
                    }
                });
                //添加回答
                headViewHolder.addAnswerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(YuanZhuoDetailsActivity.this, YuanZhuoApplyTwoActivity.class);
                        intent.putExtra("roundTableId", roundTableId);
                        startActivityForResult(intent, REQUEST_CODE);//在圆桌的详情中，点击添加回答，回答之後刷新当前页面
                    }
                });
            } else if (viewType == replyViewType) {
                // The user bean is null when the reply JSON has no "user" object; the user fields
                // are then left empty.
                UserBean userBean = replyBean.getmUserBean();
                imageLoader.displayImage(userBean == null ? null : userBean.getImg(), replyViewHolder.photo, displayOptions);
                replyViewHolder.name.setText(userBean == null ? "" : userBean.getUserName());
                replyViewHolder.hospital.setText(userBean == null ? "" : userBean.getHospital());
                replyViewHolder.information.setText(replyBean.getContent());
            }

            return convertView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((resultCode == RESULT_OK) && (requestCode == REQUEST_CODE)) {//回答之後，重新加载该界面的数据
            noMoreData = false;
            // Loads from the current answer count and appends, rather than reloading from offset
            // 0; noMoreData is cleared first so paging can continue after the new answer.
            loadReplies(replies.size() - 1, roundTableId, false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
