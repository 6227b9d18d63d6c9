/*
 * Shows one info article as a scrolling list: a web view of the article page, a row with the
 * comment count, then one row per comment with its replies nested inside. It also lets the user
 * favourite or unfavourite the article, share it, and post a comment or reply. onCreate reads the
 * article id from the intent, builds the title bar and views, then initDate fetches the details
 * and stores the parsed result in mCommunityDetailsBean, which the adapter, the title bar
 * listeners and the favourite calls all read. Tapping a comment sets mItemId and opens the
 * keyboard; send posts with mId and mItemId, then resets the input and reloads.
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

public class InfoDetailsActivity extends Activity implements OnClickListener {
	TitleBar mBar;
	private BitmapUtils mBitmapUtils;

	private List<List<CommentlistModel>> commentlist = new ArrayList<List<CommentlistModel>>();
	/**
	 * Article id taken from the intent extra "ListView_id", or -1 when the extra is absent; it is
	 * passed unchanged to every request about this article.
	 */
	private int mId;
	private EditText mEditText;
	/**
	 * Id of the comment being replied to. Tapping a comment row or one of its nested replies sets
	 * it, the send request carries it, and dis_input puts it back to 0, its starting value.
	 */
	private int mItemId = 0;

	private XListView mXListView;
	private MyAdapter mMyAdapter;
	private LoadingView mLoading_view;
	private Button mSend;
	private ProgressDialog pd;
	
	private AnimateFirstDisplayListener mAnimateFirstDisplayListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAnimateFirstDisplayListener = new AnimateFirstDisplayListener();
		setContentView(R.layout.activity_lecture_details);

		mId = getIntent().getIntExtra("ListView_id", -1);

		pd = new ProgressDialog(this);
		pd.setMessage("正在提交请求...");

		// Order matters: initDate's success handler uses mBar, mMyAdapter and mLoading_view, so
		// the title bar and views must exist before the first request is started.
		initTitle();
		initView();

		initDate();
	}

	/**
	 * Shows the loading view and fetches the article details; the same method runs again after
	 * each successful comment post, so the whole list is rebuilt from the server's data. On
	 * failure the loading view switches to its network error state; if decoding throws, it stays
	 * visible.
	 */
	private void initDate() {
		setWaitVisble();
		NetUtil.getInfo_detail(mId, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String responseSting = new String(responseBody, "UTF-8");
					Log.e("responseSting", responseSting);

					mCommunityDetailsBean = ParserJson
							.Info_detailParser(responseSting);

					// Must follow the parse, because refavoritesView reads the favourite id from
					// the freshly parsed bean.
					refavoritesView();

					mMyAdapter
							.notifyDataSetChanged();
					setWaitGone();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				SetNetError();
			}
		});
	}

	private void initView() {
		mXListView = (XListView)findViewById(R.id.xlist);
		mXListView.setPullLoadEnable(false);
		mXListView.setPullRefreshEnable(false);
		mMyAdapter = new MyAdapter();
		mXListView.setAdapter(mMyAdapter);
		mBitmapUtils = BitmapHelp.getBitmapUtils(this);
		mLoading_view = (LoadingView) findViewById(R.id.LoadingView);

		mSend = (Button)findViewById(R.id.send);
		mSend.setOnClickListener(this);
		mEditText = (EditText) findViewById(R.id.editText);
		// Starting non-focusable makes a tap on the field reach the click listener below instead
		// of focusing it; show_input then turns focus on and opens the keyboard.
		mEditText.setFocusable(false);
		mEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				show_input("");
			}
		});
	}

	/**
	 * Focuses the field and opens the soft keyboard. A non-empty str becomes the reply hint, e.g.
	 * "abc" gives "回复:abc#"; an empty str leaves the current hint as it is.
	 */
	private void show_input(String str) {
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		if (!str.equals("")) {
			String replyHint = "回复:" + str + "#";
			mEditText.setHint(replyHint);
		}
		InputMethodManager inputManager = (InputMethodManager) mEditText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(mEditText, 0);
	}

	private void initTitle() {
		mBar = (TitleBar)findViewById(R.id.titleactionbar);
		mBar.setTitle("详情");
		mBar.setLeftBackground(R.drawable.btn_back);
		mBar.setLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mBar.setRigtBackground(R.drawable.ic_add_share);
		
		// Toggles the favourite based on the bean's favourite id: 0 means none, so it adds one
		// with type 1 for this article; any other value is the id that cancelFavorites needs.
		mBar.setRight_0OnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCommunityDetailsBean.getFavorite_id() == 0){
					addFavorites(1, mId);
				}else{
					cancelFavorites(mCommunityDetailsBean.getFavorite_id());
				}
			}
		});
		
		mBar.setRightOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bean is null until the first successful load, so a share tap before then
				// does nothing.
				if (mCommunityDetailsBean == null) {
					return;
				}
				ShareUtils.getInstance(InfoDetailsActivity.this).showShare(
						InfoDetailsActivity.this, mCommunityDetailsBean.getContent().getTitle(), Constant.SERVER_HOST
								+ mCommunityDetailsBean.getWeburl());
			}
		});
	}

	private Info_DetailsModel mCommunityDetailsBean;

	
	/**
	 * On result code 1 stores the server's new favourite id in the bean, so the next tap on the
	 * favourite button cancels by that id; other codes show the server message and change nothing.
	 * Network failures are ignored.
	 */
	public void addFavorites(int type ,int id){
		NetUtil.Set_FAVORITES(type, id, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String responseSting = new String(responseBody, "UTF-8");
					ResultModel mResultModel = ParserJson.ResultParser(responseSting);
					if(mResultModel.getCode() == 1){
						mCommunityDetailsBean.setFavorite_id(mResultModel.getFavorite_id());
						mCommunityDetailsBean.setIf_favorite(1);
						ToastUtil.makeText(InfoDetailsActivity.this, "收藏成功");
						refavoritesView();
					}else
						ToastUtil.makeText(InfoDetailsActivity.this, mResultModel.getMsg());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
			
		});
	}
	/**
	 * On result code 1 sets the favourite id back to 0, so the next tap adds a favourite again;
	 * other codes only show the server message.
	 */
	public void cancelFavorites(int id){
		NetUtil.Calnel_FAVORITES(id, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String responseSting = new String(responseBody, "UTF-8");
					ResultModel mResultModel = ParserJson.ResultParser(responseSting);
					if(mResultModel.getCode() == 1){
						mCommunityDetailsBean.setFavorite_id(0);
						mCommunityDetailsBean.setIf_favorite(0);
						ToastUtil.makeText(InfoDetailsActivity.this, "取消收藏");
						refavoritesView();
					}else
						ToastUtil.makeText(InfoDetailsActivity.this, mResultModel.getMsg());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
			
		});
	}
	/**
	 * The icon follows the favourite id, not the if_favorite flag: 0 shows the add icon, anything
	 * else the cancel icon.
	 */
	public void refavoritesView(){
		if(mCommunityDetailsBean.getFavorite_id() == 0){
			mBar.setRigt_0Background(R.drawable.ic_add_fa);
		}else{
			mBar.setRigt_0Background(R.drawable.ic_cancel_fa);
		}
	}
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
	 * Lists two fixed header rows followed by the comments; every row reads mCommunityDetailsBean.
	 */
	class MyAdapter extends BaseAdapter {
		final int TYPE_1 = 0;
		final int TYPE_2 = 1;
		final int TYPE_3 = 2;

		@Override
		public int getCount() {
			// Returns 0 before the first load so getView never runs against a null bean. With 3
			// comments the count is 5, and positions 2 to 4 map to comments 0 to 2.
			return mCommunityDetailsBean != null ? mCommunityDetailsBean
					.getCommentlist().size() + 2 : 0;
		}

		@Override
		public Object getItem(int position) {
			if (position < 2) {
				return null;
			}
			// Subtracts the two header rows to index into the comment list.
			return mCommunityDetailsBean.getCommentlist().get(position - 2);
		}

		@Override
		public int getViewTypeCount() {
			// Must match the three values getItemViewType returns, so the list only hands back a
			// recycled view of the same type and the holder cast on its tag matches.
			return 3;
		}

		// Row 0 is the web content, row 1 the comment count, the rest are comments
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
			MyHolder1 mHolder1 = null;
			MyHolder2 mHolder2 = null;
			MyHolder3 mHolder3 = null;
			int type = getItemViewType(position);
			// A new view is inflated and its holder stored as the tag; a recycled one reuses its
			// tag, skipping the findViewById calls.
			if (null == convertView) {
				if (type == TYPE_1) {
					mHolder1 = new MyHolder1();
					convertView = LayoutInflater.from(InfoDetailsActivity.this)
							.inflate(
									R.layout.activity_lecture_details_list_item1,
									null);
					mHolder1.webview = (WebView) convertView
							.findViewById(R.id.webview);
					convertView.setTag(mHolder1);
				} else if (type == TYPE_2) {
					mHolder2 = new MyHolder2();
					convertView = LayoutInflater.from(InfoDetailsActivity.this)
							.inflate(
									R.layout.activity_casediscussion_details_list_item,
									null);
					mHolder2.tv = (TextView) convertView
							.findViewById(R.id.textView);
					convertView.setTag(mHolder2);
				} else if (type == TYPE_3) {
					mHolder3 = new MyHolder3();
					convertView = LayoutInflater.from(InfoDetailsActivity.this)
							.inflate(
									R.layout.activity_casediscussion_details_list_item3,
									null);
					mHolder3.avatar = (RoundImageView) convertView
							.findViewById(R.id.avatar1);
					mHolder3.text = (TextView) convertView
							.findViewById(R.id.text);
					mHolder3.name = (TextView) convertView
							.findViewById(R.id.name);
					mHolder3.imageView = (ImageView) convertView
							.findViewById(R.id.imageView);
					mHolder3.time = (TextView) convertView
							.findViewById(R.id.time);
					mHolder3.root = (RelativeLayout) convertView
							.findViewById(R.id.root);
					mHolder3.hv_view = (LinearLayout) convertView
							.findViewById(R.id.hv_view);
					mHolder3.line = (ImageView) convertView
							.findViewById(R.id.line);

					convertView.setTag(mHolder3);
				}
			} else {
				if (type == TYPE_1) {
					mHolder1 = (MyHolder1) convertView.getTag();
				} else if (type == TYPE_2) {
					mHolder2 = (MyHolder2) convertView.getTag();
				} else {
					mHolder3 = (MyHolder3) convertView.getTag();
				}
			}
			if (type == TYPE_1) {
				// The web row reloads the article URL every time the list binds it.
				mHolder1.webview.loadUrl(Constant.SERVER_HOST+mCommunityDetailsBean.getWeburl());
			} else if (type == TYPE_2) {
				mHolder2.tv.setText(mCommunityDetailsBean.getCommentlist().size()
						+ "条评论");
			}else if(type == TYPE_3){
				final List<CommentlistModel> list = mCommunityDetailsBean
						.getCommentlist();

				final CommentlistModel commentlistModel = list.get(position-2);
				// With no avatar path, displayImage gets null, so the loader decides what the
				// recycled avatar view shows instead of it keeping a previous comment's picture.
				if(!TextUtils.isEmpty(commentlistModel.getAvatar())){
					ImageLoader.getInstance().displayImage(Constant.SERVER_HOST + commentlistModel.getAvatar(), mHolder3.avatar, ImageUtil.getImageOptions(), mAnimateFirstDisplayListener);
				}else{
					ImageLoader.getInstance().displayImage(null, mHolder3.avatar, ImageUtil.getImageOptions());
				}

				mHolder3.text.setText(commentlistModel.getTxt());
				mHolder3.name.setText(commentlistModel.getReply());

				mHolder3.imageView
						.setBackgroundResource(R.drawable.jia_v);

				// Authen 0 hides the badge and uses the yellow line; any other value shows the
				// badge with the blue line.
				if (commentlistModel.getAuthen() == 0) {
					mHolder3.imageView.setVisibility(View.GONE);
					mHolder3.line.setBackgroundResource(R.drawable.line_yello);
				} else {
					mHolder3.imageView.setVisibility(View.VISIBLE);
					mHolder3.line.setBackgroundResource(R.drawable.line_blue);
				}

				mHolder3.time.setText("" + commentlistModel.getRelease_date());

				// Tapping a comment makes it the reply target and uses its reply field as the
				// hint.
				mHolder3.root.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mItemId = commentlistModel.getId();
						show_input(commentlistModel.getReply());
					}
				});

				// Needed because rows are recycled: without clearing, a reused row would keep the
				// nested replies of the comment it showed before and add these after them.
				mHolder3.hv_view.removeAllViews();

				final List<CommentlistModel_New> list_pl = commentlistModel
						.getSubcomment();
				for (int i = 0; i < list_pl.size(); i++) {
					final CommentlistModel_New commentlistModel_new = list_pl
							.get(i);
					View view = LayoutInflater.from(InfoDetailsActivity.this)
							.inflate(
									R.layout.activity_casediscussion_details_list_item_item_pl,
									null);
					LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					layout.setMargins(10, 10, 10, 10);

					TextView textView = (TextView) view
							.findViewById(R.id.textView);
					TextView name = (TextView) view.findViewById(R.id.name);
					textView.setText(commentlistModel_new.getTxt());
					name.setText(commentlistModel_new.getReply() + ":");
					mHolder3.hv_view.addView(view, layout);

					// A tap on a nested reply still targets the parent comment's id and only takes
					// the hint from the reply, so every reply is posted under the top-level
					// comment.
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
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
			TextView text, name;
			ImageView imageView;
			TextView time;
			RelativeLayout root;
			LinearLayout hv_view;
			ImageView line;
		}
	}

	@Override
	public void onClick(View v) {
		// Posting needs both a login and authen equal to 1; otherwise a toast explains which is
		// missing and nothing is sent. The text is sent as typed, including an empty string.
		if (v.getId() == R.id.send) {
			if (!Constant_new.isLogin()) {
				ToastUtil.makeText(InfoDetailsActivity.this, "请您注册应用");
			} else {
				if (Constant_new.getAuthen() != 1) {
					ToastUtil.makeText(InfoDetailsActivity.this, "请您实名认证后应用");
				} else {
					String str = mEditText.getText().toString();

					pd.show();
					// The hint is reset before the request, so a reply hint does not outlast the
					// send.
					mEditText.setHint("我也评论一句");
					NetUtil.set_INFO_COMMENT(mId, mItemId, "", str, new AsyncHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								String responseSting = new String(responseBody, "UTF-8");
								ResultModel mBean = ParserJson.ResultParser(responseSting);

								if (mBean.getCode() != 1) {
									ToastUtil.makeText(
											InfoDetailsActivity.this, mBean.getMsg());
								}
								// Runs for any parsed response, not only code 1: the input is
								// cleared, the reply target reset and the list reloaded; only a
								// non-1 code also shows the server message.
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
							// On a network failure the typed text and mItemId are kept, so the
							// same comment or reply can be sent again.
							pd.dismiss();
							ToastUtil.makeText(
									InfoDetailsActivity.this, "网络异常");
							
						}
						
					});
					
				}
			}
		}
	}

	/**
	 * Undoes show_input: resets the reply target to 0, empties the field, makes it non-focusable
	 * again so the next tap reaches its click listener, and hides the soft keyboard.
	 */
	private void dis_input() {
		mItemId = 0;
		mEditText.setText("");
		mEditText.setFocusable(false);
		mEditText.setFocusableInTouchMode(false);
		InputMethodManager inputManager = (InputMethodManager) mEditText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(mEditText, 0);
		inputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

}
