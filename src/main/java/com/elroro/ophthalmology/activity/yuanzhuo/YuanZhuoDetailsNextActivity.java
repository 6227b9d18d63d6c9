/*
 * Shows one round-table reply and its paged comment list in a pull-to-refresh list. The first row
 * is a web view of the reply, and each later row is a comment. onCreate puts an empty placeholder
 * at index 0 of the shared items list, then loadComments fetches a page. Its success handler
 * parses the reply into the reply field, updates the praise and comment bars and the title,
 * appends the parsed comments to items and rebuilds CommentAdapter. Pulling down reloads from
 * offset 0 and replaces the list, while pulling up or returning from the comment editor fetches
 * from offset items.size()-1 and appends.
 */
package com.elroro.ophthalmology.activity.yuanzhuo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.bean.RoundTableCommentBean;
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
import unnamed.ToastUtil;

/**
 * 圆桌会议详情页面，
 * 包括一个圆桌会议实体的相关评论、回复等。
 */
public class YuanZhuoDetailsNextActivity extends BaseUserActivity implements View.OnClickListener {

    /**
     * Every network callback of loadComments calls onRefreshComplete on this list, so the pull
     * indicator stops whether the request succeeds or fails.
     */
    private PullToRefreshListView listView;
    /**
     * Replaced by a new instance after each successful load and null until the first one, which is
     * why revertCommentPraise checks it before notifying.
     */
    private CommentAdapter adapter;
    private RelativeLayout zanLayout, commentLayout;
    private TextView tvZan, tvCommentCount;
    private ImageView ivZan, ivComment;
    private TitleBar titleBar;
    /**
     * Parsed from the roundTableReply object of the latest successful response. It stays null
     * until then, so before the first load the comment bar click is ignored and the header web
     * view loads nothing.
     */
    private RoundTableReplyBean reply;
    /**
     * Holds only the page parsed from the most recent response. It is rebuilt for each non-empty
     * response and then appended to items.
     */
    private ArrayList<RoundTableCommentBean> newComments;
    /**
     * Shared by both paths that open the comment editor; onActivityResult checks the same value as
     * the literal 99, so the two must stay equal.
     */
    private final int requestCode = 99;
    /**
     * Read from the "id" intent extra, defaulting to 0 when absent, and sent with every comment
     * page request.
     */
    private int roundTableId;
    /**
     * Index 0 always holds an empty placeholder bean that the adapter draws as the header row, and
     * real comments start at index 1. The pagination offset, the title count, revertCommentPraise
     * and CommentAdapter all depend on this layout.
     */
    private ArrayList<RoundTableCommentBean> items = new ArrayList<>();
    /**
     * hasNoMore is set when a non-first load returns no comments and is cleared on pull-down or
     * after posting a comment. firstLoad suppresses the no-more-data toast for an empty initial
     * page, and isInitial guards the one-time placeholder insertion.
     */
    private boolean hasNoMore = false, firstLoad = true, isInitial = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuanzhuo_details_comment);
        // A missing extra yields 0, which is still sent as the table id in every request.
        roundTableId = getIntent().getIntExtra("id", 0);
        initTitleBar();
        initViews();
        // The placeholder is added before the first request, so index 0 already belongs to the
        // header when comments are appended after it.
        if (isInitial) {
            items.add(0, new RoundTableCommentBean());
            isInitial = false;
        }
        // The first load starts at offset 0 with isRefresh false, so its comments are appended
        // after the placeholder and nothing is cleared.
        loadComments(0, roundTableId, false);
    }


    /**
     * 初始化导航栏
     */
    private void initTitleBar() {
        titleBar = (TitleBar)findViewById(R.id.titleactionbar);
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title starts at zero answers and is rewritten with the loaded comment count after
        // each page that returns comments.
        titleBar.setTitle("0个回答");
        titleBar.setRigtText("更多");
        titleBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.lv_yuanzhuo_details);
        zanLayout = (RelativeLayout) findViewById(R.id.layout_yuanzhuo_zan);
        commentLayout = (RelativeLayout) findViewById(R.id.layout_yuanzhuo_comment);
        tvZan = (TextView) findViewById(R.id.tv_yuanzhuo_zan);
        tvCommentCount = (TextView) findViewById(R.id.tv_yuanzhuo_comment);
        ivZan = (ImageView) findViewById(R.id.iv_yuanzhuo_zan);
        ivComment = (ImageView) findViewById(R.id.iv_yuanzhuo_comment);
        zanLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        // OnRefreshListener2 gives separate callbacks for pulling down and pulling up;
        // setMode(BOTH) below enables both directions.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows the current date and time with abbreviated fields,
                // and it is set before the request starts.
                String label = DateUtils.formatDateTime(YuanZhuoDetailsNextActivity.this,System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // hasNoMore is cleared so that later pull-ups fetch again. Offset 0 with isRefresh
                // true makes the success handler replace the list with this page instead of
                // appending to it.
                hasNoMore = false;
                loadComments(0, roundTableId, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(YuanZhuoDetailsNextActivity.this,System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // When an earlier load found the end, no request is sent. The indicator is already
                // showing, so onRefreshComplete is posted after one second to hide it, and the
                // user is told there is no more data.
                if(hasNoMore){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    },1000);
                    ToastUtil.show(getApplicationContext(),"没有更多数据了",0);
                }else {
                    // The offset is the number of comments already loaded, without the
                    // placeholder. For example, the placeholder plus 20 comments gives size 21, so
                    // the next page starts at 20.
                    loadComments(items.size()-1, roundTableId, false);
                }
            }

        });
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }


    @Override
    public void onClick(View v) {
        // Handles the two bottom bars: the praise bar and the comment bar.
        switch (v.getId()) {
            case R.id.layout_yuanzhuo_zan:
                // Only a request is sent here; the praise bar text and icon change in the
                // callback, and only after the server reports success.
                toggleReplyPraise(roundTableId);
                break;

            case R.id.layout_yuanzhuo_comment:
                // 跳转到添加评论（回复）的UI
                Intent intent = new Intent(getApplicationContext(), YuanZhuoApplyThreeActivity.class);
                // With no parsed reply there is no reply id to pass, so the click does nothing and
                // the built intent is dropped.
                if (reply == null) break;
                intent.putExtra("roundTableReplyId", reply.getId());
                // Started for a result so that a successful post makes onActivityResult load the
                // comments that follow the ones already shown.
                startActivityForResult(intent, requestCode);
                break;

        }
    }


    /**
     * 根据起始值和圆桌会议id获取详情页面的内容
     *
     * @param start     起始位置
     * @param tableId   圆桌会议id
     * @param isRefresh 是否为下拉刷新（刷新时清空已有列表）
     */
    private void loadComments(int start, int tableId, final boolean isRefresh) {
        // The response body is decoded as UTF-8 JSON. If the "data" object is missing, the
        // resulting exception is caught at the end of the handler, and the list and flags are left
        // as they were.
        ApiClient.getRoundTableComments(start, tableId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                listView.onRefreshComplete();
                try {
                    String json = new String(responseBody, "UTF-8");
                    JSONObject response = new JSONObject(json);
                    // optBoolean yields false for a missing key, so a response without "success"
                    // is ignored apart from stopping the indicator.
                    boolean success = response.optBoolean("success");
                    if (success) {
                        JSONObject data = response.optJSONObject("data");
                        // The reply bean and the bottom bars are only replaced when the response
                        // carries a roundTableReply object; otherwise the previous reply stays in
                        // place.
                        JSONObject item1 = data.optJSONObject("roundTableReply");
                        if (item1 != null) {
                            reply = new RoundTableReplyBean();
                            reply.setId(item1.optInt("id"));
                            reply.setUrl(item1.optString("url"));
                            reply.setUid(item1.optString("uid"));
                            reply.setCommentNum(item1.optInt("commentNum"));
                            reply.setContent(item1.optString("content"));
                            reply.setCreateTime(item1.optString("createTime"));
                            // 1 is read as already praised by the bar logic below; any other value
                            // counts as not praised.
                            reply.setMyPraise(item1.optInt("myPraise"));
                            reply.setRank(item1.optInt("rank"));
                            reply.setRoundTableId(item1.optInt("roundTableId"));
                            reply.setPraiseNum(item1.optInt("praiseNum"));
                            JSONObject user1 = item1.optJSONObject("user");
                            if (user1 != null) {
                                UserBean userBean = new UserBean();
                                userBean.setId(user1.optInt("id"));
                                userBean.setUserName(user1.optString("userName"));
                                userBean.setUid(user1.optString("uid"));
                                userBean.setImg(user1.optString("img"));
                                userBean.setHospital(user1.optString("hospital"));
                                reply.setmUserBean(userBean);
                            }
                            // An absent or empty files array leaves the new reply bean's file list
                            // unset.
                            JSONArray files1 = item1.optJSONArray("files");
                            if (files1 != null && files1.length() > 0) {
                                ArrayList<RoundTableReplyBean.Files> fs = new ArrayList<>();
                                for (int j = 0; j < files1.length(); j++) {
                                    RoundTableReplyBean.Files file = new RoundTableReplyBean.Files();
                                    JSONObject fitem = files1.optJSONObject(j);
                                    file.setId(fitem.optInt("id"));
                                    file.setThumbnailUrl(fitem.optString("thumbnailUrl"));
                                    file.setUrl(fitem.optString("url"));
                                    file.setType(fitem.optString("type"));
                                    fs.add(file);
                                }
                                reply.setmFiles(fs);
                            }
                            // 根据reply设置点赞和评论栏
                            if (reply.getMyPraise() == 1) {
                                tvZan.setText("已点赞");
                                ivZan.setBackgroundResource(R.drawable.icon_like_tag);
                            } else {
                                tvZan.setText("点赞");
                                ivZan.setBackgroundResource(R.drawable.icon_like);
                            }
                            // The count comes from the server's commentNum, not from the size of
                            // items. For example, commentNum 5 shows 评论(5).
                            tvCommentCount.setText("评论(" + reply.getCommentNum() + ")");

                        }

                        //--------------------以下针对评论列表的内容进行解析
                        JSONArray items = data.optJSONArray("roundTableComment");
                        // Here items is the local JSON array, which shadows the field of the same
                        // name; the activity list is reached through
                        // YuanZhuoDetailsNextActivity.this.items below.
                        if (items != null && items.length() > 0) {
                            newComments = new ArrayList<>();
                            for (int i = 0; i < items.length(); i++) {
                                RoundTableCommentBean item = new RoundTableCommentBean();
                                JSONObject jsonItem = items.optJSONObject(i);
                                item.setId(jsonItem.optInt("id"));
                                item.setContent(jsonItem.optString("content"));
                                item.setCreateTime(jsonItem.optString("createTime"));
                                item.setMyPraise(jsonItem.optInt("myPraise"));
                                item.setPraiseNum(jsonItem.optInt("praiseNum"));
                                item.setRoundTableReplyId(jsonItem.optInt("roundTableReplyId"));
                                // The nested roundTableComment is the comment being answered. It
                                // is parsed into its own bean with its user and files, and the row
                                // shows it as a quoted block.
                                JSONObject commentItem = jsonItem.optJSONObject("roundTableComment");
                                if (commentItem != null) {
                                    RoundTableCommentBean commentBean = new RoundTableCommentBean();
                                    commentBean.setId(commentItem.optInt("id"));
                                    commentBean.setContent(commentItem.optString("content"));
                                    commentBean.setPraiseNum(commentItem.optInt("praiseNum"));
                                    commentBean.setCreateTime(commentItem.optString("createTime"));
                                    commentBean.setMyPraise(commentItem.optInt("myPraise"));
                                    commentBean.setRoundTableReplyId(commentItem.optInt("roundTableReplyId"));
                                    JSONObject user = commentItem.optJSONObject("user");
                                    if (user != null) {
                                        UserBean userBean = new UserBean();
                                        userBean.setId(user.optInt("id"));
                                        userBean.setUserName(user.optString("userName"));
                                        userBean.setUid(user.optString("uid"));
                                        userBean.setImg(user.optString("img"));
                                        userBean.setHospital(user.optString("hospital"));
                                        commentBean.setUser(userBean);
                                    }
                                    JSONArray files = commentItem.optJSONArray("files");
                                    if (files != null && files.length() > 0) {
                                        ArrayList<RoundTableCommentBean.Files> filesArrayList = new ArrayList<>();
                                        for (int j = 0; j < files.length(); j++) {
                                            RoundTableCommentBean.Files file = new RoundTableCommentBean.Files();
                                            JSONObject fitem = files.optJSONObject(j);
                                            file.setId(fitem.optInt("id"));
                                            file.setThumbnailUrl(fitem.optString("thumbnailUrl"));
                                            file.setUrl(fitem.optString("url"));
                                            file.setType(fitem.optString("type"));
                                            filesArrayList.add(file);
                                        }
                                        commentBean.setFiles(filesArrayList);
                                    }
                                    item.setRoundTableComment(commentBean);
                                }
                                // This is the author of the comment itself, separate from the
                                // quoted comment's user parsed above.
                                JSONObject user = jsonItem.optJSONObject("user");
                                if (user != null) {
                                    UserBean userBean = new UserBean();
                                    userBean.setId(user.optInt("id"));
                                    userBean.setUserName(user.optString("userName"));
                                    userBean.setUid(user.optString("uid"));
                                    userBean.setImg(user.optString("img"));
                                    userBean.setHospital(user.optString("hospital"));
                                    item.setUser(userBean);

                                }
                                JSONArray file = jsonItem.optJSONArray("files");
                                if (file != null && file.length() > 0) {
                                    ArrayList<RoundTableCommentBean.Files> filesArrayList = new ArrayList<>();
                                    for (int j = 0; j < file.length(); j++) {
                                        RoundTableCommentBean.Files fitem = new RoundTableCommentBean.Files();
                                        JSONObject jobj = file.optJSONObject(j);
                                        fitem.setId(jobj.optInt("id"));
                                        fitem.setThumbnailUrl(jobj.optString("thumbnailUrl"));
                                        fitem.setUrl(jobj.optString("url"));
                                        fitem.setType(jobj.optString("type"));
                                        filesArrayList.add(fitem);
                                    }
                                    item.setFiles(filesArrayList);
                                }

                                // On refresh, the activity list is emptied and its placeholder
                                // restored before the page is appended. This repeats for every
                                // parsed comment, but only newComments is appended afterwards, so
                                // the result is the placeholder plus this page. A refresh that
                                // returns no comments never reaches this point and keeps the old
                                // list.
                                if (isRefresh) {
                                    YuanZhuoDetailsNextActivity.this.items.clear();
                                    YuanZhuoDetailsNextActivity.this.items.add(0, new RoundTableCommentBean());
                                }
                                newComments.add(item);
                            }
                            // The page is appended after the existing rows. For pull-up and
                            // post-return loads, the request offset was the number of comments
                            // already shown, so the page continues from there.
                            YuanZhuoDetailsNextActivity.this.items.addAll(newComments);
                            // All comments loaded so far, without the header placeholder.
                            titleBar.setTitle((YuanZhuoDetailsNextActivity.this.items.size() - 1) + "个回答");
                        }else if(!firstLoad){
                            // An empty page after the first load marks the end: the user is told
                            // there is no more data, and later pull-ups send no request until
                            // hasNoMore is reset. An empty first page shows nothing and leaves
                            // hasNoMore false.
                            ToastUtil.show(getApplicationContext(),"没有更多数据了",1);
                            hasNoMore = true;
                        }
                        // A fresh adapter is set after every successful response, empty page or
                        // not, so the list redraws from items. firstLoad is cleared only here, so
                        // a failed first request still counts as the first load.
                        adapter = new CommentAdapter();
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        firstLoad = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure only stops the indicator; items, reply and hasNoMore stay unchanged,
                // so the same pull can simply be retried.
                listView.onRefreshComplete();
            }

        });
    }


    /**
     * 评论点赞或取消点赞
     *
     * @param commentId 评论id
     */
    private void toggleCommentPraise(final int commentId) {
        // The request carries only the comment id and asks the server to toggle. The new state is
        // never read back from the response, so on success the local flag set by the row's click
        // handler is assumed to match the server.
        ApiClient.praiseComment(commentId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody, "UTF-8");
                    JSONObject response = new JSONObject(json);
                    // The row's praise state has already been flipped before this request was
                    // sent; it is flipped back when the server does not report success.
                    if (!response.optBoolean("success")) {
                        revertCommentPraise(commentId);
                    }
                } catch (Exception e) {
                    // A body that cannot be parsed is only logged, and the local flip made by the
                    // click handler stays in place.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the row's praise state is flipped back.
                revertCommentPraise(commentId);
                ToastUtil.show(getApplicationContext(), "发送请求失败");
            }

        });
    }


    /**
     * Starts at index 1 to skip the header placeholder. It flips myPraise on every row with the
     * given id, where 1 becomes 0 and any other value becomes 1, and then redraws. For example, a
     * row at 1 after a failed unpraise returns to 0. The praise count text is not touched.
     */
    private void revertCommentPraise(int commentId) {
        for (int i = 1; i < items.size(); i++) {
            RoundTableCommentBean c = items.get(i);
            if (c.getId() == commentId) {
                c.setMyPraise(c.getMyPraise() == 1 ? 0 : 1);
            }
        }
        // The adapter is still null if no load has succeeded yet; the flags are flipped anyway and
        // shown once an adapter exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 回复点赞或取消点赞
     *
     * @param replyId 回复id
     */
    private void toggleReplyPraise(int replyId) {
        // Unlike comment praise, the reply's local state changes only after the server reports
        // success. If no reply has been parsed yet, dereferencing it throws, the exception is
        // caught below, and nothing changes.
        ApiClient.praiseReply(replyId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String json = new String(responseBody, "UTF-8");
                    JSONObject response = new JSONObject(json);
                    boolean success = response.optBoolean("success");
                    if (success) {
                        // The stored flag is flipped first, then the bar is redrawn from it using
                        // the same rule loadComments applies: 1 shows praised, anything else shows
                        // plain.
                        if (reply.getMyPraise() == 1) {
                            reply.setMyPraise(0);
                        } else {
                            reply.setMyPraise(1);
                        }

                        if (reply.getMyPraise() == 1) {
                            tvZan.setText("已点赞");
                            ivZan.setBackgroundResource(R.drawable.icon_like_tag);
                        } else {
                            tvZan.setText("点赞");
                            ivZan.setBackgroundResource(R.drawable.icon_like);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only a toast is shown; the bar and the reply's myPraise are
                // unchanged.
                ToastUtil.show(getApplicationContext(), "发送请求失败");
            }

        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 当发布一条评论后，回到这里，更新列表
        if (resultCode == Activity.RESULT_OK && requestCode == 99) {
            // hasNoMore is cleared because the new post may lie past the previous end. The reload
            // uses the current comment count as its offset and appends, so only comments after
            // those already shown are fetched.
            hasNoMore = false;
            loadComments(items.size()-1, roundTableId, false);
        }

        // The superclass is still called for every result, including ones this screen ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Draws two row types from the activity's items list: position 0 is the header, built from the
     * reply field, and every other position is a comment row. The adapter reads those activity
     * fields directly rather than keeping its own copy.
     */
    class CommentAdapter extends BaseAdapter {

        /**
         * These values are the view type indexes and must stay below the 2 returned by
         * getViewTypeCount, or ListView view recycling breaks.
         */
        final int headType = 0, itemType = 1;

        class HeadViewHolder {
            private WebView webView;
            private RelativeLayout inviteLayout;
            private RelativeLayout addAnswerLayout;
        }

        class ItemViewHolder {
            ImageView avatar, commentIcon, zanIcon;
            TextView userName, hospital, content, time, zanCount, replyText;
            LinearLayout photosLayout1, photosLayout2;
            RelativeLayout replyLayout;
        }


        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? headType : itemType;
        }

        @Override
        public int getCount() {
            // The count includes the header placeholder, so after onCreate it is at least 1 even
            // before any comment arrives.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id; no stable ids are derived from comment ids.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int itemViewType = getItemViewType(position);
            HeadViewHolder headViewHolder = null;
            ItemViewHolder itemViewHolder = null;
            // New views are inflated per type and their holder is stored in the tag. Recycled
            // views are matched to their type through getItemViewType, so the tag cast below
            // always matches the holder class for that type.
            if (convertView == null) {
                switch (itemViewType) {
                    case headType:
                        headViewHolder = new HeadViewHolder();
                        convertView = LayoutInflater.from(YuanZhuoDetailsNextActivity.this).inflate(R.layout.activity_yuanzhuo_details_head, null);
                        headViewHolder.webView = (WebView) convertView.findViewById(R.id.webview_yuanzhuo_details);
                        // The web view is configured once, when the header view is created:
                        // JavaScript is on, file access is off, zoom and the wide viewport are
                        // enabled, and GBK is the fallback encoding for pages that declare none.
                        WebSettings ws = headViewHolder.webView.getSettings();
                        ws.setLoadWithOverviewMode(true);
                        ws.setJavaScriptCanOpenWindowsAutomatically(true);
                        ws.setUseWideViewPort(true);
                        ws.setJavaScriptEnabled(true);
                        ws.setAllowFileAccess(false);
                        ws.setBuiltInZoomControls(true);
                        ws.setSupportZoom(true);
                        ws.setDefaultTextEncodingName("GBK");
                        headViewHolder.inviteLayout = (RelativeLayout) convertView.findViewById(R.id.layout_yuanzhuo_details_yaoqinghuida);
                        headViewHolder.addAnswerLayout = (RelativeLayout) convertView.findViewById(R.id.layout_yuanzhuo_details_tianjiadaan);
                        convertView.setTag(headViewHolder);
                        break;


                    case itemType:
                        itemViewHolder = new ItemViewHolder();
                        convertView = LayoutInflater.from(YuanZhuoDetailsNextActivity.this).inflate(R.layout.item_list_yuanzhuo_detail_next, null);
                        itemViewHolder.avatar = (ImageView) convertView.findViewById(R.id.iv_item_user);
                        itemViewHolder.userName = (TextView) convertView.findViewById(R.id.tv_item_user_name);
                        itemViewHolder.hospital = (TextView) convertView.findViewById(R.id.tv_item_lou_Title);
                        itemViewHolder.content = (TextView) convertView.findViewById(R.id.tv_item_lou_content);
                        itemViewHolder.time = (TextView) convertView.findViewById(R.id.tv_item_lou_time);
                        itemViewHolder.zanCount = (TextView) convertView.findViewById(R.id.tv_item_theme_zan);
                        itemViewHolder.commentIcon = (ImageView) convertView.findViewById(R.id.iv_item_theme_comment);
                        itemViewHolder.zanIcon = (ImageView) convertView.findViewById(R.id.iv_item_theme_zan);
                        itemViewHolder.photosLayout1 = (LinearLayout) convertView.findViewById(R.id.layout_add_photo_01);
                        itemViewHolder.photosLayout2 = (LinearLayout) convertView.findViewById(R.id.layout_add_photo_02);
                        itemViewHolder.replyLayout = (RelativeLayout) convertView.findViewById(R.id.layout_reply_visibility);
                        itemViewHolder.replyText = (TextView) convertView.findViewById(R.id.tv_reply);
                        convertView.setTag(itemViewHolder);
                        break;

                }

            } else {
                switch (itemViewType) {
                    case headType:
                        headViewHolder = (HeadViewHolder) convertView.getTag();
                        break;

                    case itemType:
                        itemViewHolder = (ItemViewHolder) convertView.getTag();
                        break;
                }
            }
            // At position 0 this is the empty placeholder bean; for comment rows, the click
            // listeners below use it.
            final RoundTableCommentBean comment = items.get(position);
            switch (itemViewType) {
                case headType:
                    // Only http or https reply URLs are loaded. This runs on every bind of
                    // position 0, so each adapter rebuild reloads the page. The invite and
                    // add-answer areas are always hidden.
                    if (reply != null && isWebUrl(reply.getUrl())) {
                        headViewHolder.webView.loadUrl(reply.getUrl());
                    }
                    headViewHolder.inviteLayout.setVisibility(View.GONE);
                    headViewHolder.addAnswerLayout.setVisibility(View.GONE);

                    break;

                case itemType:
                    UserBean user = items.get(position).getUser();
                    // A comment without a user gets a null image URL and empty name and hospital
                    // texts instead of failing.
                    imageLoader.displayImage(user != null ? user.getImg() : null, itemViewHolder.avatar, avatarOptions);
                    itemViewHolder.userName.setText(user != null ? user.getUserName() : "");
                    itemViewHolder.hospital.setText(user != null ? user.getHospital() : "");
                    itemViewHolder.content.setText(items.get(position).getContent());
                    itemViewHolder.time.setText(items.get(position).getCreateTime());
                    // The count shows the server value; toggling praise changes only the icon, not
                    // this number.
                    itemViewHolder.zanCount.setText("" + items.get(position).getPraiseNum());
                    if (items.get(position).getMyPraise() == 1) {
                        itemViewHolder.zanIcon.setBackgroundResource(R.drawable.icon_like_tag);
                    } else {
                        itemViewHolder.zanIcon.setBackgroundResource(R.drawable.icon_like);
                    }

                    // 点击对某条评论发送评论的逻辑
                    final ItemViewHolder finalItemViewHolder = itemViewHolder;
                    // Opens the comment editor with this comment's reply id and the comment id as
                    // "fid". A successful post then reloads from onActivityResult through the
                    // shared request code.
                    itemViewHolder.commentIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), YuanZhuoApplyThreeActivity.class);
                            intent.putExtra("roundTableReplyId", items.get(position).getRoundTableReplyId());
                            intent.putExtra("fid", comment.getId());
                            startActivityForResult(intent, requestCode);
                        }
                    });

                    // 点击对某条评论点赞/取消点赞的逻辑
                    itemViewHolder.zanIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleCommentPraise(items.get(position).getId());
                            if (items.get(position).getMyPraise() == 1) {
                                items.get(position).setMyPraise(0);
                                finalItemViewHolder.zanIcon.setBackgroundResource(R.drawable.icon_like);
                            } else {
                                items.get(position).setMyPraise(1);
                                finalItemViewHolder.zanIcon.setBackgroundResource(R.drawable.icon_like_tag);
                            }
                        }
                    });

                    // 有被回复的评论时，显示其用户名、时间和内容
                    if (items.get(position).getRoundTableComment() != null) {
                        // The quote shows the answered comment's user name, creation time and
                        // content, with a blank line before the content.
                        itemViewHolder.replyLayout.setVisibility(View.VISIBLE);
                        UserBean quotedUser = items.get(position).getRoundTableComment().getUser();
                        itemViewHolder.replyText.setText(
                                (quotedUser != null ? quotedUser.getUserName() : "") + "  " +
                                        items.get(position).getRoundTableComment().getCreateTime() +
                                        "\n" + "\n" + items.get(position).getRoundTableComment().getContent()
                        );
                    } else {
                        // Hidden explicitly so that a recycled row does not keep a previous row's
                        // quote.
                        itemViewHolder.replyLayout.setVisibility(View.GONE);
                    }


                    if (items.get(position).getFiles() != null && items.get(position).getFiles().size() > 0) {
                        // Only the first photo row is filled, with each image loaded from its full
                        // url rather than its thumbnail and given a 60-pixel right margin. The row
                        // is cleared first so that a recycled view does not keep earlier images.
                        itemViewHolder.photosLayout1.setVisibility(View.VISIBLE);
                        itemViewHolder.photosLayout1.removeAllViews();
                        for (int k = 0; k < items.get(position).getFiles().size(); k++) {
                            View v = getLayoutInflater().inflate(R.layout.item_gv_yuanzhuo_apply, null);
                            ImageView iv = (ImageView) v.findViewById(R.id.iv_item_photos);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(0, 0, 60, 0);
                            v.setLayoutParams(lp);
                            imageLoader.displayImage(items.get(position).getFiles().get(k).getUrl(), iv, photoOptions);
                            itemViewHolder.photosLayout1.addView(v);
                        }
                    } else {
                        itemViewHolder.photosLayout1.setVisibility(View.GONE);
                    }

                    break;

            }
            return convertView;
        }

        private boolean isWebUrl(String url) {
            if (url == null) {
                return false;
            }
            String scheme = Uri.parse(url).getScheme();
            return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        }


    }
}
