/*
 * Shows one lecture's details as a single list: the first row is a WebView of the lecture page,
 * the second row is a comment count, and each further row is one top-level comment with its
 * replies nested inside. onCreate reads the lecture id from the intent. initDate then fetches the
 * details, and its success handler stores the parsed model in mCommunityDetailsBean. The adapter,
 * the share and favorite buttons and refavoritesView all read that shared model. Posting a comment
 * sends the text with mItemId, which stays 0 unless a comment row was tapped, then clears the
 * input and reloads the whole detail.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.elroro.ophthalmology.model.CommentlistModel;
import com.elroro.ophthalmology.model.CommentlistModel_New;
import com.elroro.ophthalmology.model.Info_DetailsModel;
import com.elroro.ophthalmology.model.ResultModel;
import com.elroro.ophthalmology.utils.BitmapHelp;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.Constant_new;
import com.elroro.ophthalmology.utils.ImageUtil;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.utils.ShareUtils;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.RoundImageView;
import com.elroro.ophthalmology.view.TitleBar;
import com.elroro.ophthalmology.view.XListView;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class LectureDetailsActivity extends Activity implements OnClickListener {
    private MyAdapter mMyAdapter;
    /**
     * Lecture id from the "ListView_id" extra, or -1 when the extra is absent. It is sent with the
     * detail request, the favorite request and every comment post.
     */
    private int mId;
    private XListView mXListView;
    TitleBar mBar;
    /**
     * Null until the first successful load. While it is null the adapter reports zero rows and
     * both title bar buttons do nothing.
     */
    private Info_DetailsModel mCommunityDetailsBean;
    private LoadingView mLoading_view;
    private EditText mEditText;
    private Button mSend;
    /**
     * Id of the comment being answered. Tapping a comment or reply row sets it, and dis_input
     * resets it to 0 after a post completes.
     */
    private int mItemId = 0;
    private List<List<CommentlistModel>> commentlist = new ArrayList<List<CommentlistModel>>();//外部的
    private AnimateFirstDisplayListener mAnimateFirstDisplayListener;
    private BitmapUtils mBitmapUtils;
	/**
	 * Shown while a comment post is in flight and dismissed by either callback of that request.
	 */
	private ProgressDialog pd;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture_details);
        mAnimateFirstDisplayListener=new AnimateFirstDisplayListener();
        mId = getIntent().getIntExtra("ListView_id", -1);
        pd = new ProgressDialog(this);
        pd.setMessage("正在提交请求...");
        initTitle();
        initView();
        // initView must run before initDate, because the response handler uses mMyAdapter and
        // mLoading_view, which initView creates.
        initDate();
    }

    /**
     * Shows the loading view and requests the details. On success the parsed model replaces the
     * old one, the favorite icon is set from it and the list rebinds. On failure the loading view
     * switches to its network-error state. It also runs after every comment post, so a new comment
     * appears by reloading everything.
     */
    private void initDate() {
        setWaitVisble();
        NetUtil.get_LECTURE_DETAIL(mId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseSting = new String(responseBody, "UTF-8");
                    Log.e("responseSting", responseSting);
                    mCommunityDetailsBean = ParserJson.Info_detailParser(responseSting);
                    // This must come after the assignment above, because refavoritesView reads
                    // if_favorite from the new model.
                    refavoritesView();
                    mMyAdapter.notifyDataSetChanged();
                    setWaitGone();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            	 SetNetError();
            }
        });

    }

    private void initView() {
        mXListView = (XListView) findViewById(R.id.xlist);
        mXListView.setPullLoadEnable(false);
        mXListView.setPullRefreshEnable(false);
        mMyAdapter = new MyAdapter();
        mXListView.setAdapter(mMyAdapter);
        mBitmapUtils = BitmapHelp.getBitmapUtils(this);
        mLoading_view = (LoadingView) findViewById(R.id.LoadingView);
        mSend = (Button) findViewById(R.id.send);
        mSend.setOnClickListener(this);
        mEditText = (EditText) findViewById(R.id.editText);
        // The field starts unfocusable so the keyboard does not open with the screen. A tap
        // reaches the click listener below, and show_input then makes the field focusable.
        mEditText.setFocusable(false);
        mEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                show_input("");
            }
        });

    }

    /**
     * 弹出输入框
     *
     * @param str 点击的名字
     */
    private void show_input(String str) {
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        if (!str.equals("")) {
            String replyHint = "回复:" + str + "#";
            mEditText.setHint(replyHint);
        }
        InputMethodManager inputManager =
                (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEditText, 0);
    }

    private void initTitle() {
        mBar = (TitleBar) findViewById(R.id.titleactionbar);
        mBar.setTitle("详情");
        mBar.setLeftBackground(R.drawable.btn_back);
        mBar.setLeftOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The right button shares the lecture, while the right_0 button below toggles the favorite
        // state.
        mBar.setRigtBackground(R.drawable.ic_add_share);
        // Does nothing until the detail has loaded, because mCommunityDetailsBean stays null until the
        // first successful response. A favorite id of 0 means not yet favorited. Any other value
        // is the id the cancel request needs.
        mBar.setRight_0OnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCommunityDetailsBean == null) return;
                if (mCommunityDetailsBean.getFavorite_id() == 0) {
                    addFavorites(2, mId);
                } else {
                    cancelFavorites(mCommunityDetailsBean.getFavorite_id());
                }
            }
        });

        mBar.setRightOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCommunityDetailsBean == null) return;
                // The shared link is SERVER_HOST plus weburl, the same address the first list row
                // loads into its WebView.
                ShareUtils.getInstance(LectureDetailsActivity.this).showShare(LectureDetailsActivity.this,
                        mCommunityDetailsBean.getContent().getTitle(), Constant.SERVER_HOST + mCommunityDetailsBean.getWeburl());
            }
        });
    }


    /**
     * Called here with type 2 and the lecture id. On code 1 it stores the favorite id the server
     * returns, so the next tap on the same button goes to cancelFavorites instead. It also sets
     * if_favorite to 1 and swaps the icon. Any other code shows the server message and leaves the
     * model unchanged.
     */
    public void addFavorites(final int type_id, int id) {
        NetUtil.Set_FAVORITES(type_id, id, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseSting = new String(responseBody, "UTF-8");
                    ResultModel mResultModel = ParserJson.ResultParser(responseSting);
                    if (mResultModel.getCode() == 1) {
                        mCommunityDetailsBean.setFavorite_id(mResultModel.getFavorite_id());
                        mCommunityDetailsBean.setIf_favorite(1);
                        ToastUtil.makeText(LectureDetailsActivity.this, "收藏成功");
                        refavoritesView();
                    } else {
                        ToastUtil.makeText(LectureDetailsActivity.this, mResultModel.getMsg());
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });

    }

    /**
     * Takes the favorite id, not the lecture id. On code 1 it zeroes both favorite_id and
     * if_favorite, so the next tap adds the favorite again and the icon returns to the add state.
     */
    public void cancelFavorites(int id) {
        NetUtil.Calnel_FAVORITES(id, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseSting = new String(responseBody, "UTF-8");
                    ResultModel mResultModel = ParserJson.ResultParser(responseSting);
                    if (mResultModel.getCode() == 1) {
                        mCommunityDetailsBean.setFavorite_id(0);
                        mCommunityDetailsBean.setIf_favorite(0);
                        ToastUtil.makeText(LectureDetailsActivity.this, "取消收藏");
                        refavoritesView();
                    } else {
                        ToastUtil.makeText(LectureDetailsActivity.this, mResultModel.getMsg());
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }


    /**
     * Picks the icon from if_favorite rather than favorite_id: 0 shows the add icon and any other
     * value shows the cancel icon. The model must already be loaded.
     */
    public void refavoritesView() {
        if (mCommunityDetailsBean.getIf_favorite() == 0) {
            mBar.setRigt_0Background(R.drawable.ic_add_fa);
        } else {
            mBar.setRigt_0Background(R.drawable.ic_cancel_fa);
        }
    }

    /**
     * Keeps the loading view visible and puts it into its error display instead of hiding it.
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
     * Only the send button is handled here. Posting needs a logged-in user whose authen value is
     * exactly 1; otherwise a toast is shown and nothing is sent.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send) {
            if (!Constant_new.isLogin()) {
                ToastUtil.makeText(LectureDetailsActivity.this, "请您注册应用");
                return;
            } else if (Constant_new.getAuthen() != 1) {
                ToastUtil.makeText(LectureDetailsActivity.this, "请您实名认证后应用");
                return;
            }
            String content = mEditText.getText().toString();
            pd.show();
            // The hint goes back to the default text as soon as send is pressed, which removes any
            // reply hint that show_input set.
            mEditText.setHint("我也评论一句");
            NetUtil.set_INFO_COMMENT(mId, mItemId, "", content, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String responseSting = new String(responseBody, "UTF-8");
                        ResultModel mBean = ParserJson.ResultParser(responseSting);
                        // A non-1 code only adds a toast. The input is still cleared and the
                        // details are still reloaded, just as on success.
                        if (mBean.getCode() != 1) {
                            ToastUtil.makeText(LectureDetailsActivity.this, mBean.getMsg());
                        }
                        dis_input();
                        initDate();
                        pd.dismiss();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    pd.dismiss();
                    ToastUtil.makeText(LectureDetailsActivity.this, "网络异常");
                }
            });
        }
    }

    /**
     * Resets the reply target to 0 and empties the field. It then makes the field unfocusable
     * again, so the next tap opens the keyboard through show_input, and finally closes the
     * keyboard.
     */
    private void dis_input() {
        mItemId = 0;
        mEditText.setText("");
        mEditText.setFocusable(false);
        mEditText.setFocusableInTouchMode(false);
        InputMethodManager inputManager =
                (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEditText, 0);
        inputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * Maps positions to rows: position 0 is the article, position 1 is the count header, and
     * position p ≥ 2 is comment p - 2. For example, 3 comments give getCount 5, and position 4
     * shows comment index 2.
     */
    class MyAdapter extends BaseAdapter {
        final int TYPE_1 = 0;
        final int TYPE_2 = 1;
        final int TYPE_3 = 2;

        @Override
        public int getCount() {
            return mCommunityDetailsBean != null ? mCommunityDetailsBean.getCommentlist().size() + 2 : 0;
        }

        @Override
        public Object getItem(int position) {
            // The two header rows have no backing comment, so they return null.
            if (position < 2) {
                return null;
            }
            return mCommunityDetailsBean.getCommentlist().get(position - 2);
        }

        @Override
        public int getViewTypeCount() {
            //这里需要返回需要集中不同的layout
            return 3;
        }

        /**
         * Each position always maps to the same one of the three types, so the list hands back
         * only a recycled view of the matching layout. That is what makes the holder casts in
         * getView valid.
         */
        @Override
        public int getItemViewType(int position) {
            //下标从0开始，这里判断用哪个layout
            if (position == 0) return TYPE_1;
            if (position == 1) return TYPE_2;
            return TYPE_3;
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
            // A holder is built only when a view is inflated. A recycled view already carries its
            // holder in its tag.
            if (convertView == null) {
                if (type == TYPE_1) {//文章
                    myHolder1 = new MyHolder1();
                    convertView = LayoutInflater.from(LectureDetailsActivity.this).inflate(R.layout.activity_lecture_details_list_item1, null);
                    myHolder1.webview = (WebView) convertView.findViewById(R.id.webview);
                    convertView.setTag(myHolder1);
                } else if (type == TYPE_2) {
                    myHolder2 = new MyHolder2();
                    convertView = LayoutInflater.from(LectureDetailsActivity.this).inflate(R.layout.activity_casediscussion_details_list_item, null);
                    myHolder2.tv = (TextView) convertView.findViewById(R.id.textView);
                    convertView.setTag(myHolder2);
                } else if (type == TYPE_3) {
                    myHolder3 = new MyHolder3();
                    convertView = LayoutInflater.from(LectureDetailsActivity.this).inflate(R.layout.activity_casediscussion_details_list_item3, null);
                    myHolder3.avatar = (RoundImageView) convertView.findViewById(R.id.avatar1);
                    myHolder3.text = (TextView) convertView.findViewById(R.id.text);
                    myHolder3.name = (TextView) convertView.findViewById(R.id.name);
                    myHolder3.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                    myHolder3.time = (TextView) convertView.findViewById(R.id.time);
                    myHolder3.root = (RelativeLayout) convertView.findViewById(R.id.root);
                    myHolder3.hv_view = (LinearLayout) convertView.findViewById(R.id.hv_view);
                    myHolder3.line = (ImageView) convertView.findViewById(R.id.line);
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
                // The page URL is loaded again each time row 0 is bound.
                myHolder1.webview.loadUrl(Constant.SERVER_HOST + mCommunityDetailsBean.getWeburl());
            } else if (type == TYPE_2) {
                // Counts top-level comments only; nested replies are not included.
                myHolder2.tv.setText(+mCommunityDetailsBean.getCommentlist().size() + "条评论");
            } else if (type == TYPE_3) {
                final List<CommentlistModel> list = mCommunityDetailsBean.getCommentlist();
                // Subtracting 2 skips the article row and the count row.
                final CommentlistModel commentlistModel = list.get(position-2);
                if (!TextUtils.isEmpty(commentlistModel.getAvatar())) {
                    ImageLoader.getInstance().displayImage(Constant.SERVER_HOST + commentlistModel.getAvatar(),myHolder3.avatar, ImageUtil.getImageOptions(), mAnimateFirstDisplayListener);
                } else {
                    // With no avatar path, a null URI is passed, so the image options decide what
                    // the view shows.
                    ImageLoader.getInstance().displayImage(null, myHolder3.avatar, ImageUtil.getImageOptions());
                }
                myHolder3.text.setText(commentlistModel.getTxt());
                myHolder3.name.setText(commentlistModel.getReply());
                myHolder3.imageView.setBackgroundResource(R.drawable.jia_v);
                // An authen of 0 hides the badge and uses the yellow divider. Any other value
                // shows the badge and uses the blue divider.
                if (commentlistModel.getAuthen() == 0) {
                    myHolder3.imageView.setVisibility(View.GONE);
                    myHolder3.line.setBackgroundResource(R.drawable.line_yello);
                } else {
                    myHolder3.imageView.setVisibility(View.VISIBLE);
                    myHolder3.line.setBackgroundResource(R.drawable.line_blue);
                }

                myHolder3.time.setText("" + commentlistModel.getRelease_date());
                // Tapping a comment makes it the reply target: its id goes into mItemId and its
                // author's name goes into the hint.
                myHolder3.root.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemId = commentlistModel.getId();
                        show_input(commentlistModel.getReply());
                    }
                });


                // The container may still hold the replies of whatever comment this recycled view
                // showed before, so it is emptied before the replies are added again.
                myHolder3.hv_view.removeAllViews();
                //进行循环
                List<CommentlistModel_New> list_pl = commentlistModel.getSubcomment();
                // Each reply gets its own inflated view, sized to its content with 10-pixel
                // margins on every side.
                for (int i = 0; i < list_pl.size(); i++) {
                    final CommentlistModel_New commentlistModel_new = list_pl.get(i);
                    View view = LayoutInflater.from(LectureDetailsActivity.this).inflate(R.layout.activity_casediscussion_details_list_item_item_pl, null);
                    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layout.setMargins(10, 10, 10, 10);
                    TextView textView = (TextView) view.findViewById(R.id.textView);
                    TextView name = (TextView) view.findViewById(R.id.name);
                    textView.setText(commentlistModel_new.getTxt());
                    name.setText(commentlistModel_new.getReply() + ":");
                    myHolder3.hv_view.addView(view, layout);

                    //二级评论
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a nested reply still targets the parent comment's id; only
                            // the hint names the reply's author.
                            mItemId = commentlistModel.getId();
                            show_input(commentlistModel_new.getReply());
                        }
                    });
                }
            }
            return convertView;
        }

        class MyHolder1 {
            WebView webview;
        }

        class MyHolder2 {
            TextView tv;
        }

        class MyHolder3 {
            RoundImageView avatar;
            TextView name;
            TextView text;
            TextView time;
            ImageView imageView;
            RelativeLayout root;
            LinearLayout hv_view;
            ImageView line;
        }
    }
}
