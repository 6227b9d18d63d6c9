/*
 * Shows one research item as a list: a web-page header, a comment-count row, then one row per
 * comment with its replies nested inside, and lets a logged-in, verified user post a comment or a
 * reply. onCreate reads the item id from the intent, builds the title bar and views, then initDate
 * fetches the detail into mCommunityDetailsBean, which MyAdapter reads for every row. Tapping a
 * comment or reply stores that comment's id in mItemId and opens the keyboard. The send button
 * posts the text with mId and mItemId, and a successful response clears the input and reloads the
 * whole detail through initDate.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.adapter.AnimateFirstDisplayListener;
import com.elroro.ophthalmology.bean.CommunityDetailsBean;
import com.elroro.ophthalmology.model.CommentlistModel;
import com.elroro.ophthalmology.model.CommentlistModel_New;
import com.elroro.ophthalmology.model.ResultModel;
import com.elroro.ophthalmology.utils.BitmapHelp;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.Constant_new;
import com.elroro.ophthalmology.utils.ImageUtil;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.RoundImageView;
import com.elroro.ophthalmology.view.XListView;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ScientificDetailsActivity extends BaseUserActivity implements
        OnClickListener {
    private BitmapUtils mBitmapUtils;
    private XListView mXListView;
    private Button mSend;
    private LoadingView mLoading_view;
    private EditText mEditText;
    private MyAdapter mMyAdapter;
    /**
     * Item id from the "ListView_id" extra, or -1 when the extra is missing; it is sent unchanged
     * to the detail request and with every posted comment.
     */
    private int mId;
    private ProgressDialog pd;
    /**
     * Parsed detail, null until the first successful load; while it is null the adapter reports
     * zero rows, so getView never reads it.
     */
    private CommunityDetailsBean mCommunityDetailsBean;
    private String mTitleImage = null;
    private AnimateFirstDisplayListener mAnimateFirstDisplayListener;
    private boolean mIsZhuanJia = false;

    private List<List<CommentlistModel>> commentlist = new ArrayList<List<CommentlistModel>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_casediscussion_details);
        mAnimateFirstDisplayListener = new AnimateFirstDisplayListener();
        mId = getIntent().getIntExtra("ListView_id", -1);
        mIsZhuanJia = getIntent().getBooleanExtra("iszhanjia", false);
        mTitleImage = getIntent().getStringExtra("title_image");
        pd = new ProgressDialog(this);
        pd.setMessage("正在提交请求...");
        // Order matters: initView must create mMyAdapter and mLoading_view before initDate runs,
        // because initDate first shows the loading view and its success handler notifies the
        // adapter.
        initTitle();
        initView();
        initDate();
    }

    /**
     * Fetches the detail for mId and swaps in a freshly parsed bean. It runs at start and after
     * each successful post, so every post reloads the whole page rather than appending the new
     * comment.
     */
    private void initDate() {
        setWaitVisble();
        NetUtil.get_SCIENCE_DETAILl(mId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                try {
                    String str = new String(responseBody, "UTF-8");
                    mCommunityDetailsBean = ParserJson.CommunityDetailsParser(str);
                    // Notifying makes the ListView call getCount again, which now returns the
                    // comment count plus 2.
                    mMyAdapter.notifyDataSetChanged();
                    // The loading view hides only after parsing; if decoding throws, it stays
                    // visible.
                    setWaitGone();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // On failure the previous bean, if any, is kept and the loading view shows its
                // error state.
                SetNetError();
            }
        });
    }

    private void initView() {
        // This dialog replaces the one made in onCreate, so this one and its message are shown
        // while a comment is posted.
        pd = new ProgressDialog(this);
        pd.setMessage("请稍后...");
        mXListView = (XListView) findViewById(R.id.xlist);
        // Both pull gestures are off because the page is one fixed fetch with no paging.
        mXListView.setPullLoadEnable(false);
        mXListView.setPullRefreshEnable(false);
        mMyAdapter = new MyAdapter();
        mXListView.setAdapter(mMyAdapter);
        mBitmapUtils = BitmapHelp.getBitmapUtils(this);
        mLoading_view = (LoadingView) this.findViewById(R.id.LoadingView);
        mSend = (Button) this.findViewById(R.id.send);
        mSend.setOnClickListener(this);
        mEditText = (EditText) findViewById(R.id.editText);
        // The box is kept unfocusable so a tap reaches the click listener below instead of opening
        // the keyboard directly; show_input makes it focusable only when it is needed.
        mEditText.setFocusable(false);

        mEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                show_input("");
            }
        });
    }

    /**
     * Makes the edit box focusable, focuses it and asks the input method to show the keyboard. A
     * non-empty name turns the hint into a reply prefix, for example "abc" gives "回复:abc#". An
     * empty string leaves whatever hint is already set.
     */
    private void show_input(String str) {
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        if (!str.equals("")) {
            String replyHint = "回复:" + str + "#";
            mEditText.setHint(replyHint);
        }
        InputMethodManager inputManager
                = (InputMethodManager) mEditText.getContext()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEditText, 0);
    }


    /**
     * Sets the fixed title text, makes the left button finish the activity and hides the right
     * button.
     */
    @SuppressWarnings("deprecation")
    private void initTitle() {
        TextView textView = (TextView) this
                .findViewById(R.id.titlebar_centerview);
        textView.setText("科研详情");

        Button titlebar_leftview = (Button) this
                .findViewById(R.id.titlebar_leftview);
        titlebar_leftview.setBackgroundResource(R.drawable.icon_back);
        titlebar_leftview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScientificDetailsActivity.this.finish();
            }
        });
        Button titlebar_rightview = (Button) this
                .findViewById(R.id.titlebar_rightview);
        titlebar_rightview.setVisibility(View.GONE);

    }

    /**
     * Makes the loading view visible before switching it to its error display, because setWaitGone
     * may have hidden it after an earlier load.
     */
    private void SetNetError() {
        mLoading_view.setVisibility(View.VISIBLE);
        mLoading_view.SetNetErro();
    }

    private void setWaitVisble() {
        mLoading_view.setVisibility(View.VISIBLE);
    }

    private void setWaitGone() {
        mLoading_view.setVisibility(View.GONE);
    }

    /**
     * Only the send button is handled. Posting requires login and authentication level 1; if
     * either check fails, a toast is shown and the method returns before the dialog appears.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                if (!Constant_new.isLogin()) {
                    ToastUtil.makeText(ScientificDetailsActivity.this,
                            "请您注册应用");
                    return;
                }
                if (Constant_new.getAuthen() != 1) {
                    ToastUtil.makeText(ScientificDetailsActivity.this,
                            "请您实名认证后应用");
                    return;
                }
                // The text is sent exactly as typed, and an empty box is posted too.
                String text = mEditText.getText().toString();
                pd.show();
                // The hint resets before the request, so a reply hint disappears even if the post
                // later fails.
                mEditText.setHint("我也评论一句");
                // mItemId 0 posts a top-level comment; a non-zero value is the id of the comment
                // being answered.
                NetUtil.set_INFO_COMMENT(mId, mItemId, "", text, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {

                        try {
                            String string = new String(responseBody, "UTF-8");
                            ResultModel mBean = ParserJson.ResultParser(string);
                            // A code other than 1 only shows the server message; the input is
                            // still cleared and the page reloaded below.
                            if (mBean.getCode() != 1) {
                                ToastUtil.makeText(
                                        ScientificDetailsActivity.this,
                                        mBean.getMsg());
                            }
                            // dis_input resets mItemId, so the next post goes back to top level.
                            dis_input();
                            initDate();
                            pd.dismiss();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // On network failure mItemId and the typed text are kept, so pressing send
                        // again repeats the same post.
                        pd.dismiss();
                        ToastUtil.makeText(ScientificDetailsActivity.this,
                                "网络异常");
                    }

                });
                break;

        }
    }

    /**
     * Target comment id for the next post. Tapping a comment row or one of its replies sets it, and
     * only dis_input resets it to 0, after a successful response.
     */
    private int mItemId = 0;

    /**
     * Resets the reply target and the text, and makes the box unfocusable again so the next tap
     * goes through its click listener. It then closes the keyboard using the box's window token.
     */
    private void dis_input() {
        mItemId = 0;
        mEditText.setText("");
        mEditText.setFocusable(false);
        mEditText.setFocusableInTouchMode(false);
        InputMethodManager inputManager = (InputMethodManager) mEditText.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEditText, 0);
        inputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * Each row's layout is fixed by its position: 0 is the web-page header, 1 is the comment
     * count, and every later position p is comment p - 2. With 3 comments, getCount returns 5 and
     * position 4 shows comment index 2.
     */
    class MyAdapter extends BaseAdapter {
        final int TYPE_1 = 0;
        final int TYPE_2 = 1;
        final int TYPE_3 = 2;

        @Override
        public int getCount() {
            return mCommunityDetailsBean != null ? mCommunityDetailsBean
                    .getCommentlist().size() + 2 : 0;
        }

        @Override
        public Object getItem(final int position) {
            // The two fixed rows have no backing item.
            if (position < 2) {
                return null;
            }
            return mCommunityDetailsBean.getCommentlist().get(position - 2);
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_1;
            } else if (position == 1) {
                return TYPE_2;
            } else {
                return TYPE_3;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyHolder1 myHolder1 = null;
            MyHolder2 myHolder2 = null;
            MyHolder3 myHolder3 = null;
            int type = getItemViewType(position);
            // A recycled convertView comes from the pool of the same type, so its tag can be cast
            // to that type's holder without checks.
            if (convertView == null) {
                if (type == TYPE_1) {
                    myHolder1 = new MyHolder1();
                    convertView = LayoutInflater.from(
                            ScientificDetailsActivity.this).inflate(
                            R.layout.activity_scientific_details_list_item1,
                            null);
                    myHolder1.time = (TextView) convertView
                            .findViewById(R.id.time);
                    myHolder1.zan = (TextView) convertView
                            .findViewById(R.id.zan);
                    myHolder1.avatar = (RoundImageView) convertView
                            .findViewById(R.id.avator_top);
                    myHolder1.name = (TextView) convertView
                            .findViewById(R.id.name);
                    myHolder1.rz_image = (ImageView) convertView
                            .findViewById(R.id.rz_image);
                    myHolder1.webView = (WebView) convertView
                            .findViewById(R.id.webView);
                    convertView.setTag(myHolder1);
                } else if (type == TYPE_2) {
                    myHolder2 = new MyHolder2();
                    convertView = LayoutInflater.from(
                            ScientificDetailsActivity.this).inflate(
                            R.layout.activity_casediscussion_details_list_item,
                            null);
                    myHolder2.tv = (TextView) convertView
                            .findViewById(R.id.textView);
                    convertView.setTag(myHolder2);
                } else if (type == TYPE_3) {
                    myHolder3 = new MyHolder3();
                    convertView = LayoutInflater.from(
                            ScientificDetailsActivity.this).inflate(
                            R.layout.activity_casediscussion_details_list_item3,
                            null);
                    myHolder3.avatar = (RoundImageView) convertView
                            .findViewById(R.id.avatar1);
                    myHolder3.text = (TextView) convertView
                            .findViewById(R.id.text);
                    myHolder3.name = (TextView) convertView
                            .findViewById(R.id.name);
                    myHolder3.imageView = (ImageView) convertView
                            .findViewById(R.id.imageView);
                    myHolder3.time = (TextView) convertView
                            .findViewById(R.id.time);
                    myHolder3.root = (RelativeLayout) convertView
                            .findViewById(R.id.root);
                    myHolder3.hv_view = (LinearLayout) convertView
                            .findViewById(R.id.hv_view);
                    myHolder3.line = (ImageView) convertView
                            .findViewById(R.id.line);
                    convertView.setTag(myHolder3);
                }
            } else {
                if (type == TYPE_1) {
                    myHolder1 = (MyHolder1) convertView.getTag();
                } else if (type == TYPE_2) {
                    myHolder2 = (MyHolder2) convertView.getTag();
                } else {
                    myHolder3 = (MyHolder3) convertView.getTag();
                }
            }
            if (type == TYPE_1) {
                // The page URL is loaded again each time this row is rebound.
                myHolder1.webView.loadUrl(Constant.SERVER_HOST + mCommunityDetailsBean.getWeburl());
                myHolder1.name.setText(mCommunityDetailsBean.getContent().getNickname());
                mImagetLoader.displayImage(Constant.SERVER_HOST + mCommunityDetailsBean.getContent().getTitle_img(), myHolder1.avatar, mImageListener);
            } else if (type == TYPE_2) {
                // Shows the count followed by the word for comments; for example, 3 comments gives
                // "3条评论".
                myHolder2.tv.setText(mCommunityDetailsBean.getCommentlist().size() + "条评论");
            } else if (type == TYPE_3) {
                final List<CommentlistModel> list = mCommunityDetailsBean.getCommentlist();
                final CommentlistModel commentlistModel = list.get(position - 2);
                // An empty avatar path displays a null URI, so a recycled row does not keep the
                // previous comment's avatar.
                if (!TextUtils.isEmpty(commentlistModel.getAvatar())) {
                    ImageLoader.getInstance().displayImage(Constant.SERVER_HOST
                            + commentlistModel.getAvatar(), myHolder3.avatar,
                            ImageUtil.getImageOptions(),
                            mAnimateFirstDisplayListener);
                } else {
                    ImageLoader.getInstance().displayImage(null, myHolder3.avatar, ImageUtil.getImageOptions());
                }
                myHolder3.text.setText(commentlistModel.getTxt());
                myHolder3.name.setText(commentlistModel.getReply());
                myHolder3.imageView
                        .setBackgroundResource(R.drawable.jia_v);
                // Authen 0 hides the badge and uses the yellow divider; any other value shows the
                // badge with the blue divider.
                if (commentlistModel.getAuthen() == 0) {
                    myHolder3.imageView.setVisibility(View.GONE);
                    myHolder3.line.setBackgroundResource(R.drawable.line_yello);
                } else {
                    myHolder3.imageView.setVisibility(View.VISIBLE);
                    myHolder3.line.setBackgroundResource(R.drawable.line_blue);
                }
                myHolder3.time.setText(""
                        + commentlistModel.getRelease_date());
                // The listener is replaced on every bind, so it always carries the comment the row
                // currently shows.
                myHolder3.root.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemId = commentlistModel.getId();
                        show_input(commentlistModel.getReply());
                    }
                });
                // Recycled rows still hold the previous comment's reply views; without this
                // clearing, replies would pile up on each rebind.
                myHolder3.hv_view.removeAllViews();
                final List<CommentlistModel_New> list_pl = commentlistModel
                        .getSubcomment();
                for (int i = 0; i < list_pl.size(); i++) {
                    final CommentlistModel_New commentlistModel_new = list_pl
                            .get(i);
                    View postDetail_ltem_lj_rl = LayoutInflater.from(
                            ScientificDetailsActivity.this).inflate(
                            R.layout.activity_casediscussion_details_list_item_item_pl, null);
                    // Each reply view gets a 10-pixel margin on every side.
                    LinearLayout.LayoutParams lParamsLP = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    lParamsLP.setMargins(10, 10, 10, 10);
                    TextView textView = (TextView) postDetail_ltem_lj_rl
                            .findViewById(R.id.textView);
                    TextView name = (TextView) postDetail_ltem_lj_rl
                            .findViewById(R.id.name);
                    textView.setText(commentlistModel_new.getTxt());
                    // The author name gets a trailing colon before the reply text.
                    name.setText(commentlistModel_new.getReply() + ":");
                    myHolder3.hv_view.addView(postDetail_ltem_lj_rl, lParamsLP);

                    // Tapping a reply answers its comment, with the reply's author in the hint.
                    postDetail_ltem_lj_rl
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mItemId = commentlistModel.getId();
                                    show_input(commentlistModel_new
                                            .getReply());
                                }
                            });
                }

            }

            return convertView;
        }

        /**
         * Each holder caches the views found when its layout is inflated, so rebinding a recycled
         * row skips findViewById.
         */
        class MyHolder1 {
            WebView webView;
            RoundImageView avatar;
            ImageView rz_image;
            TextView name;
            TextView time;
            TextView zan;
        }

        class MyHolder2 {
            TextView tv;
        }

        class MyHolder3 {
            RoundImageView avatar;
            TextView text;
            TextView name;
            ImageView imageView;
            TextView time;
            RelativeLayout root;
            LinearLayout hv_view;
            ImageView line;
        }
    }
}
