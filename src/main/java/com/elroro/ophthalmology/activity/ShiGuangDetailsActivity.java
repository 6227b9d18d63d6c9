/*
 * Shows one lecture as a list: row 0 is a WebView with the lecture page, row 1 is a comment-count
 * header, and each later row is a comment with its replies nested inside. onCreate reads the
 * lecture id, builds the title bar and views, then calls loadDetail, which parses the JSON
 * response into the shared detail and comments state and refreshes CommentAdapter. Tapping a
 * comment or reply sets replyToId and opens the keyboard. The send button checks login, real-name
 * status and non-blank text, posts, and on success resets the input and reloads everything.
 * DetailWebViewClient routes links, appends an os parameter, and injects a script that sends image
 * taps to ImageJsInterface.
 */
package com.elroro.ophthalmology.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.elroro.ophthalmology.view.XListView;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.visionly.doctor.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CommentItem;
import unnamed.ReplyItem;
import unnamed.LectureDetail;
import unnamed.LectureDataHolder;
import unnamed.BitmapUtilsFactory;
import unnamed.ApiConfig;
import unnamed.UserSession;
import unnamed.ApiClient;
import unnamed.ShareHelper;
import unnamed.ToastUtil;
import unnamed.DialogUtil;

public class ShiGuangDetailsActivity extends BaseUserActivity implements View.OnClickListener {

    private XListView listView;
    private LoadingView loadingView;
    private BitmapUtils bitmapUtils;

    /**
     * Filled by loadDetail. The adapter reads its comments and URL path to build rows, and the
     * share button reads its title and URL path.
     */
    private LectureDetail detail = new LectureDetail();

    private CommentAdapter adapter;
    /**
     * Read from the launching Intent's "id" extra, -1 when that extra is absent. The same value is
     * used both to fetch the detail and to post comments.
     */
    private int lectureId;

    /**
     * Stays null until the adapter inflates row 0 and assigns it. onKeyDown checks for null before
     * using it.
     */
    private WebView webView;
    /**
     * Starts unfocusable, so the first tap reaches its click listener, which calls
     * showCommentInput to make it editable.
     */
    private EditText commentEditText;
    private Button sendButton;
    private ProgressDialog progressDialog;
    /**
     * Target of the next post; 0 means a top-level comment. Tapping a comment or any of its
     * replies sets it to that comment's id, and resetCommentInput puts it back to 0 after a
     * successful post.
     */
    private int replyToId = 0;

    /**
     * Reused on every load. It is cleared before each parse and then handed to detail, so detail
     * and the adapter share this one instance.
     */
    private ArrayList<CommentItem> comments = new ArrayList<CommentItem>();
    /**
     * A new list is created for each comment that has replies, so comments never share a reply
     * list.
     */
    private ArrayList<ReplyItem> replyList;
    private RelativeLayout webLoadingBg;

    private LectureDataHolder dataHolder;
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    private AlertDialog loginDialog;

    /**
     * initViews must run before loadDetail, because the response callbacks use adapter and
     * loadingView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataHolder = new LectureDataHolder();
        setContentView(R.layout.activity_lecture_details);
         //获取Intent传递过来的id
        lectureId = getIntent().getIntExtra("id", -1);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在提交请求...");
        initTitleBar();//初始化最上方标题
        initViews();   //初始化视图
        loadDetail();  //获取视光的详情
    }
   /*获取视光的详情*/
    private void loadDetail() {
        // The loading view stays visible until the response arrives. It is then hidden on success
        // or switched to its network-error state on failure.
        showLoading();
        // The handler is created on the UI thread, where the library delivers its callbacks, so
        // the callbacks below can touch views directly.
        ApiClient.getLectureDetail(lectureId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {

                    // Decoding or parsing errors fall into the catch below, which shows the error
                    // state.
                    String response = new String(responseBody, "UTF-8");
                    // Clearing first means a reload after posting replaces the old comments
                    // instead of appending to them. It also happens when the server reports
                    // failure, which leaves the list with no comment rows.
                    comments.clear();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")) {
                        // optJSONObject returns null when "data" is missing. The next optInt call
                        // then throws into the catch, which shows the error state.
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        // The opt getters turn missing keys into 0, false or an empty string
                        // instead of throwing.
                        detail.setId(dataObj.optInt("id"));
                        detail.setTitle(dataObj.optString("title"));
                        detail.setInfo(dataObj.optString("info"));
                        detail.setCount(dataObj.optInt("count"));
                        detail.setCreateTime(dataObj.optString("createTime"));
                        detail.setWebUrl(dataObj.optString("webUrl"));

                        JSONArray commentArr = dataObj.optJSONArray("commentList");
                        // A missing or empty "commentList" gives length 0 and skips the loop. The
                        // list then shows only the web row and a header reading 0 comments.
                        int length = commentArr != null ? commentArr.length() : 0;
                        if (commentArr != null && length > 0) {
                            for (int i = 0; i < length; i++) {
                                // A non-object array element comes back as null. The next call
                                // then throws, and the catch shows the error state with the
                                // comments parsed so far.
                                JSONObject commentObj = commentArr.optJSONObject(i);
                                CommentItem comment = new CommentItem();
                                comment.setId(commentObj.optInt("id"));
                                comment.setAuthen(commentObj.optBoolean("authen"));
                                comment.setAvatar(commentObj.optString("avatar"));
                                comment.setNickname(commentObj.optString("nickname"));
                                comment.setParentId(commentObj.optInt("parent_id"));
                                comment.setReleaseDate(commentObj.optString("release_date"));
                                comment.setTxt(commentObj.optString("txt"));

                                // The key is read as "replayList". Each reply keeps its parent_id
                                // but no id of its own.
                                JSONArray replyObjArr = commentObj.optJSONArray("replayList");
                                int replyLength = replyObjArr != null ? replyObjArr.length() : 0;
                                if (replyObjArr != null && replyLength > 0) {
                                    replyList = new ArrayList<ReplyItem>();
                                    for (int j = 0; j < replyLength; j++) {
                                        ReplyItem reply = new ReplyItem();
                                        JSONObject replyObj = replyObjArr.optJSONObject(j);
                                        reply.setTxt(replyObj.optString("txt"));
                                        reply.setReleaseDate(replyObj.optString("release_date"));
                                        reply.setParentId(replyObj.optInt("parent_id"));
                                        reply.setAuthen(replyObj.optBoolean("authen"));
                                        reply.setAvatar(replyObj.optString("avatar"));
                                        reply.setNickname(replyObj.optString("nickname"));
                                        replyList.add(reply);
                                    }
                                    comment.setReplies(replyList);
                                }


                                comments.add(comment);
                            }
                        }
                        // Hands over the same list instance every time, so later clears are seen
                        // through detail as well.
                        detail.setComments(comments);
                    } else {
                        ToastUtil.show(getApplicationContext(), jsonObject.optString("msg"));
                    }
                    // Runs after both branches. For example, 3 parsed comments give the adapter 5
                    // rows: web, header and 3 comments.
                    adapter.notifyDataSetChanged();
                    hideLoading();

                } catch (Exception e) {
                    e.printStackTrace();
                    // Refreshes the list so the rows match whatever was parsed before the failure,
                    // then shows the error view over it.
                    adapter.notifyDataSetChanged();
                    showLoadFailed();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network or HTTP failure leaves comments and detail unchanged and only shows
                // the error state.
                showLoadFailed();
            }
        });
    }

    private void initViews() {
        listView = (XListView) findViewById(R.id.xlist);
        // Both pull gestures are off, so the list only changes when loadDetail finishes.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        adapter = new CommentAdapter();
        listView.setAdapter(adapter);
        bitmapUtils = BitmapUtilsFactory.create(this);
        loadingView = (LoadingView) findViewById(R.id.LoadingView);
        sendButton = (Button) findViewById(R.id.send);
        sendButton.setOnClickListener(this);
        commentEditText = (EditText) findViewById(R.id.editText);
        commentEditText.setFocusable(false);
        commentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name keeps the current hint and only opens the keyboard.
                showCommentInput("");
            }
        });
        webLoadingBg = (RelativeLayout) findViewById(R.id.rl_web_loading_bg);

    }

    /**
     * Makes the field focusable and focused, sets a reply hint when a name is given, then shows
     * the keyboard. For example, the name "abc" gives the hint "回复:abc#". Focusability must be set
     * before requestFocus, or the request is ignored.
     */
    private void showCommentInput(String name) {
        commentEditText.setFocusable(true);
        commentEditText.setFocusableInTouchMode(true);
        commentEditText.requestFocus();
        if(name!=null&&!name.equals("")){
            String hint = "回复:"+name+"#";
            commentEditText.setHint(hint);
        }


        InputMethodManager inputManager = (InputMethodManager) commentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(commentEditText, 0);
    }



    /**
     * The left button closes the screen. The right button shares the detail title with an empty
     * description and a link made of BASE_URL plus the URL path, using whatever detail holds when
     * it is tapped.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleactionbar);
        titleBar.setTitle("视光详情");
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setRigtBackground(R.drawable.ic_add_share);
        titleBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.getInstance(ShiGuangDetailsActivity.this).share(ShiGuangDetailsActivity.this, detail.getTitle(), "", ApiConfig.BASE_URL + detail.getUrlPath());
            }
        });
    }

    /**
     * Shows the loading view in its network-error state. loadDetail uses it both for request
     * failures and for parse exceptions.
     */
    private void showLoadFailed() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.SetNetErro();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Only the send button is handled. The checks run in order: logged in, auth status 1,
     * non-blank text, then the post request.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send) {
            /*判断用户是不是已经登录*/
            if (!UserSession.isLoggedIn()) {
                View.OnClickListener sureListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginDialog.dismiss();
                        // This activity is finished after starting the login screen, so returning
                        // from login does not come back here.
                        startActivity(new Intent(ShiGuangDetailsActivity.this,LoginActivity.class));
                        finish();
                    }
                };
                View.OnClickListener cancelListeren = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginDialog.dismiss();
                    }
                };
                loginDialog = DialogUtil.showConfirmDialog(this, false, "此操作需要您登录后操作，是否登录？", cancelListeren, sureListener, "再逛逛", "登录");
                return;
            }
                 // Only status 1 may comment. Any other value shows a toast and stops before the
                 // progress dialog appears.
                 int authStatus = UserSession.getAuthStatus();
                 if (authStatus != 1) {
                     ToastUtil.show(this, "请您实名认证后应用");
                     return;
                 }
            // The request sends lectureId, replyToId and the raw text, which is untrimmed even
            // though the check below uses the trimmed text.
            String commentText = commentEditText.getText().toString();
            progressDialog.show();
            // The hint goes back to the default before validation, so a reply hint is cleared even
            // when the send is rejected. replyToId is kept in that case.
            commentEditText.setHint("我也评论一句");
            // The trim check already rejects empty and whitespace-only input, including one or two
            // spaces.
            if (TextUtils.isEmpty(commentText.trim()) || " ".equals(commentText) || "  ".equals(commentText)) {
                ToastUtil.show(getApplicationContext(), "评论内容不可为空");
                progressDialog.dismiss();
                return;
            }

            //评论的方法
            ApiClient.postComment(lectureId, replyToId, commentText, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String response = new String(responseBody, "UTF-8");
                        JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.optBoolean("success")) {
                            ToastUtil.show(ShiGuangDetailsActivity.this, jsonObject.optString("msg"), 0);
                        } else {
                            resetCommentInput();
                            loadDetail();
                        }
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The input and replyToId stay as they were, so the user can send again.
                    progressDialog.dismiss();
                    ToastUtil.show(ShiGuangDetailsActivity.this, "网络异常");
                }
            });
        }

    }

    /**
     * Sets replyToId to 0 so the next post is top-level. It makes the field unfocusable so the
     * next tap goes through its click listener again, then hides the keyboard using the field's
     * window token.
     */
    private void resetCommentInput() {
        replyToId = 0;
        commentEditText.setText("");
        commentEditText.setFocusable(false);
        commentEditText.setFocusableInTouchMode(false);
        InputMethodManager inputManager = (InputMethodManager) commentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(commentEditText, 0);
        inputManager.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
    }


    /**
     * Sets an onclick handler on each img element in the loaded page. The handler calls openImage
     * with the image source through the object registered as "imagelistner", which is
     * ImageJsInterface. Only images present when the script runs get a handler.
     */
    private void injectImageClickScript() {
        String js = "javascript:" +
                "(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "    objs[i].onclick=function()  " +
                "    {  " +
                "        window.imagelistner.openImage(this.src);  " +
                "    }  " +
                "}" +
                "})()";
        webView.loadUrl(js);
    }

    class DetailWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links containing any of these prefixes open in WebViewActivity. Other links load in
            // place with an os marker added: "a?b=1" becomes "a?b=1&os=android", and "a" becomes
            // "a?os=android". Returning true stops the WebView from also loading the original URL.
            if (url.contains("http://203.0.113.10") || url.contains("http://www.doctor-app.example") || url.contains("http://meeting.example") ) {
                Intent intent = new Intent(ShiGuangDetailsActivity.this, WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            } else {
                if (url.contains("?")) {
                    view.loadUrl(url + "&os=android");
                } else {
                    view.loadUrl(url + "?os=android");
                }
            }
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            // JavaScript is turned on here and in onPageStarted, so the scripts below can run.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            // The image script must run after the page finishes, when its img elements exist.
            injectImageClickScript();
            view.loadUrl("javascript:window.imagelistner.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            // Both the list's loading view and the web loading background are hidden once the page
            // finishes, separately from loadDetail's own hideLoading.
            findViewById(R.id.LoadingView).setVisibility(View.GONE);
            webLoadingBg.setVisibility(View.GONE);
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Only the default handling runs, so load errors do not change the loading views.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history and closes the screen only when there is
        // no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Row layout: position 0 is the web page, position 1 the count header, and position n ≥ 2
     * shows comment n - 2.
     */
    class CommentAdapter extends BaseAdapter {
        final int TYPE_WEB = 0;
        final int TYPE_TITLE = 1;
        final int TYPE_REPLY = 2;

        @Override
        public int getCount() {
            // A null comment list gives 0 rows, so not even the web row is built. Otherwise the
            // count is the comment count plus 2, for example 4 comments give 6 rows.
            int count = 0;
            if (detail.getComments() != null) {
                if (detail.getComments() != null) {
                    count += (detail.getComments().size());
                }
                count += 2;  //2是webView 和说说
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return detail.getComments().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a layout and its holder the first time each row type is needed, stores the
         * holder in the view tag, reuses it when the view is recycled, then binds data by type.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            WebViewHolder webViewHolder = null;
            TextViewHolder textViewHolder = null;
            ReplyViewHolder replyViewHolder = null;
            if (convertView == null) {
                switch (type) {
                    case TYPE_WEB:
                        webViewHolder = new WebViewHolder();
                        convertView = LayoutInflater.from(ShiGuangDetailsActivity.this).inflate(R.layout.activity_lecture_details_list_item1, null);
                        webViewHolder.webView = (WebView) convertView.findViewById(R.id.webview);
                        WebSettings webSettings = webViewHolder.webView.getSettings();
                        webSettings.setLoadWithOverviewMode(true);
                        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                        webSettings.setUseWideViewPort(true);
                        // JavaScript and the "imagelistner" interface name must match the injected
                        // script, or image taps do nothing.
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setAllowFileAccess(true);
                        webSettings.setBuiltInZoomControls(true);
                        webSettings.setSupportZoom(true);
                        webSettings.setDisplayZoomControls(false);
                        webSettings.setDefaultTextEncodingName("GBK");
                        webViewHolder.webView.addJavascriptInterface(new ImageJsInterface(), "imagelistner");
                        // Keeps this WebView in the activity field so onKeyDown and
                        // injectImageClickScript can use it.
                        webView = webViewHolder.webView;
                        webViewHolder.webView.setWebViewClient(new DetailWebViewClient());
                        webViewHolder.originalLinkButton = (ImageView) convertView.findViewById(R.id.bt_yuanwenlianjie);
                        webViewHolder.originalTextButton = (ImageView) convertView.findViewById(R.id.bt_suoquyuanwen);
                        // Both image buttons in this row are always hidden.
                        webViewHolder.originalLinkButton.setVisibility(View.GONE);
                        webViewHolder.originalTextButton.setVisibility(View.GONE);
                        convertView.setTag(webViewHolder);
                        break;
                    case TYPE_TITLE:
                        textViewHolder = new TextViewHolder();
                        convertView = LayoutInflater.from(ShiGuangDetailsActivity.this).inflate(R.layout.activity_casediscussion_details_list_item, null);
                        textViewHolder.countText = (TextView) convertView.findViewById(R.id.textView);
                        convertView.setTag(textViewHolder);
                        break;
                    case TYPE_REPLY:
                        replyViewHolder = new ReplyViewHolder();
                        convertView = LayoutInflater.from(ShiGuangDetailsActivity.this).inflate(R.layout.item_list_reply, null);
                        replyViewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                        replyViewHolder.content = (TextView) convertView.findViewById(android.support.v4.R.id.text);
                        replyViewHolder.name = (TextView) convertView.findViewById(R.id.name);
                        replyViewHolder.vipIcon = (ImageView) convertView.findViewById(R.id.imageView);
                        replyViewHolder.time = (TextView) convertView.findViewById(android.support.v4.R.id.time);
                        replyViewHolder.root = (RelativeLayout) convertView.findViewById(R.id.root);
                        replyViewHolder.replyContainer = (LinearLayout) convertView.findViewById(R.id.hv_view);
                        replyViewHolder.divider =  convertView.findViewById(R.id.view_for_ui_00);

                        convertView.setTag(replyViewHolder);

                        break;
                }
            } else {
                switch (type) {
                    case TYPE_WEB:
                        webViewHolder = (WebViewHolder)convertView.getTag();
                        break;
                    case TYPE_TITLE:
                        textViewHolder = (TextViewHolder)convertView.getTag();
                        break;
                    case TYPE_REPLY:
                        replyViewHolder = (ReplyViewHolder) convertView.getTag();
                        break;
                }

            }

            switch (type) {
                case TYPE_REPLY: {
                    // Row positions are offset by the web and header rows, so position 2 shows
                    // comment 0.
                    final CommentItem comment = (CommentItem) detail.getComments().get(position - 2);
                    // Tapping the comment body targets that comment and puts its author in the
                    // hint.
                    replyViewHolder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            replyToId = comment.getId();
                            showCommentInput(comment.getNickname());
                        }
                    });

                    // Avatars containing a scheme are used as they are. Other values get
                    // IMAGE_BASE_URL in front, so "a.png" becomes IMAGE_BASE_URL + "a.png".
                    if (comment.getAvatar().contains("http://") || comment.getAvatar().contains("https://")) {
                        ImageLoader.getInstance().displayImage(comment.getAvatar(),replyViewHolder.avatar,displayOptions);
                    } else {
                        ImageLoader.getInstance().displayImage(ApiConfig.IMAGE_BASE_URL + comment.getAvatar(),replyViewHolder.avatar,displayOptions);
                    }

                    replyViewHolder.content.setText(comment.getTxt());
                    replyViewHolder.name.setText(comment.getNickname());
                    // The badge shows only for comments flagged authen.
                    if (comment.isAuthen()) {
                        replyViewHolder.vipIcon.setVisibility(View.VISIBLE);
                    } else {
                        replyViewHolder.vipIcon.setVisibility(View.GONE);
                    }
                    replyViewHolder.vipIcon.setBackgroundResource(R.drawable.jia_v);
                    replyViewHolder.time.setText(comment.getReleaseDate() + "");
                    // Recycled rows still hold the previous comment's reply views, so they are
                    // removed before new ones are added.
                    replyViewHolder.replyContainer.removeAllViews();
                    List<ReplyItem> replyObjArr = comment.getReplies();

                    // The divider above the reply block appears only when there is at least one
                    // reply.
                    if (replyObjArr.size() > 0) {
                        replyViewHolder.divider.setVisibility(View.VISIBLE);
                    } else {
                        replyViewHolder.divider.setVisibility(View.GONE);
                    }
                    for (int i = 0;i < replyObjArr.size(); i++) {
                        final ReplyItem reply = replyObjArr.get(i);
                        // A new view is inflated for each reply on every bind, each with a
                        // 10-pixel margin on all sides.
                        View childView = LayoutInflater.from(ShiGuangDetailsActivity.this).inflate(R.layout.item_list_reply_reply, null);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(10,10,10,10);

                        ImageView avatar = (ImageView) childView.findViewById(R.id.avatar);
                        TextView name = (TextView) childView.findViewById(R.id.name);
                        TextView time = (TextView) childView.findViewById(android.support.v4.R.id.time);
                        TextView content = (TextView) childView.findViewById(android.support.v4.R.id.text);
                        View divider =  childView.findViewById(R.id.view_for_ui_00);
                        // Only the last reply hides its divider. With 3 replies, the first two
                        // show one.
                        if (i == replyObjArr.size()-1) {
                            divider.setVisibility(View.GONE);
                        } else {
                            divider.setVisibility(View.VISIBLE);
                        }
                        // Reply avatars are used exactly as received, without the IMAGE_BASE_URL
                        // prefix that comment avatars get.
                        imageLoader.displayImage(reply.getAvatar(),avatar,displayOptions);
                        name.setText(reply.getNickname());
                        time.setText(reply.getReleaseDate());
                        content.setText(reply.getTxt());
                        replyViewHolder.replyContainer.addView(childView,layoutParams);

                        childView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a reply targets its parent comment's id but shows the
                                // reply author's name in the hint.
                                replyToId = comment.getId();
                                showCommentInput(reply.getNickname());
                            }
                        });
                    }

                    break;
                }






                case TYPE_WEB:
                    // The page is loaded with the os marker on every bind of row 0, including each
                    // notifyDataSetChanged while the row is visible.
                    String webUrl = ApiConfig.BASE_URL + detail.getUrlPath();

                    if (webUrl != null) {
                        if (webUrl.contains("?")) {
                            webViewHolder.webView.loadUrl(webUrl + "&os=android");
                        } else {
                            webViewHolder.webView.loadUrl(webUrl + "?os=android");
                        }

                    }
                    break;

                case TYPE_TITLE:
                    // Shows the number of top-level comments; replies are not counted.
                    textViewHolder.countText.setText(detail.getComments().size() + "条评论");
                    break;
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the three row types so recycling only hands back views of the same type.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // The first two positions are fixed, and every later position is a comment row.
            if (position == 0) {
                return TYPE_WEB;
            } else if (position == 1) {
                return TYPE_TITLE;
            }
            return TYPE_REPLY;
        }

        /**
         * Holds the row 0 views; the activity's webView field points at the same WebView.
         */
        class WebViewHolder {
            WebView webView;
            ImageView originalLinkButton;
            ImageView originalTextButton;
        }

        class TextViewHolder {
            TextView countText;
        }

        class ReplyViewHolder {
            ImageView avatar;
            TextView content;
            RelativeLayout root;
            TextView name;
            ImageView vipIcon;
            TextView time;
            LinearLayout replyContainer;
            View divider;
        }
    }

    /**
     * Exposed to page scripts under the name "imagelistner". Opens the image viewer with a
     * one-element URL array starting at index 0. The annotation is required for JavaScript to call
     * the method on Android 4.2 and later.
     */
    class ImageJsInterface {
        @JavascriptInterface
        public void openImage(String url) {
            Intent intent = new Intent(ShiGuangDetailsActivity.this, ImagePagerActivity.class);
            String[] imageUrls = {url};
            int pos = 0;
            intent.putExtra("image_urls", imageUrls);
            intent.putExtra("image_index", pos);
            startActivity(intent);
        }
    }
}
