/*
 * Shows one community post with its comments and lets the user comment on the post or reply to a
 * comment. onCreate reads the post id, builds the title bar, list and input box, then initDate
 * fetches the details through NetUtil, parses them into mCommunityDetailsBean and refreshes
 * MyAdapter. The adapter draws row 0 as the post, row 1 as a comment-count label and every later
 * row as a comment with its nested sub-replies. Tapping a row sets mItemId to the reply target and
 * opens the keyboard through show_input. The send button posts the typed text with mId and
 * mItemId, then dis_input resets the target to 0 and initDate reloads the list.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.adapter.AnimateFirstDisplayListener;
import com.elroro.ophthalmology.adapter.MyGridAdapter;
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
import com.elroro.ophthalmology.view.NoScrollGridView;
import com.elroro.ophthalmology.view.RoundImageView;
import com.elroro.ophthalmology.view.XListView;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;

public class CommunityDetailsActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Post id taken from the "ListView_id" extra, or -1 when the extra is absent; it is used both
	 * for the detail fetch and for submitting a comment.
	 */
	private int mId;// ListViewID
	/**
	 * Stays null until the first successful fetch, and getCount returns 0 while it is null, so no
	 * row touches it before data arrives.
	 */
	private CommunityDetailsBean mCommunityDetailsBean;// 数据源
	private XListView mXListView;
	private MyAdapter mMyAdapter;
	private LoadingView mLoading_view;
	private BitmapUtils mBitmapUtils;
	private ProgressDialog pd;
	private Button mSend;
	private EditText mEditText;
	private AnimateFirstDisplayListener mAnimateFirstDisplayListener;
	/**
	 * Id of the comment being replied to; 0 means the comment goes to the post itself. Row taps
	 * set it and dis_input resets it after each submission.
	 */
	private int mItemId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_details);
		mAnimateFirstDisplayListener = new AnimateFirstDisplayListener();
		mId = getIntent().getIntExtra("ListView_id", -1);
		pd = new ProgressDialog(this);
		pd.setMessage("正在提交请求...");
		initTitle();
		initView();
		// initView must run before initDate, because the fetch callbacks use mMyAdapter and
		// mLoading_view, which initView creates.
		initDate();
	}

	private void initDate() {
		// The loading view stays visible until the request ends: success hides it and failure
		// switches it to the network-error state.
		setWaitVisble();
		NetUtil.get_communityDetail(mId, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String responseSting;
				try {
					// If the UTF-8 decode throws, the exception is only printed, so the bean is
					// not replaced and the loading view stays shown.
					responseSting = new String(arg2, "UTF-8");
					System.out.println("responseSting-->" + responseSting);
					mCommunityDetailsBean = ParserJson
							.CommunityDetailsParser(responseSting);
					// Replacing the bean and then notifying makes the list call getCount again, so
					// new comments appear; the same path runs after each submitted comment.
					mMyAdapter.notifyDataSetChanged();

					setWaitGone();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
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
		// The box starts unfocusable so a tap does not open the keyboard on its own; the click
		// listener goes through show_input, which turns focus back on first.
		mEditText.setFocusable(false);
		mEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				show_input("");

			}
		});
	}

	/**
	 * Turns focus on, requests it and shows the soft keyboard. A non-empty replyTo changes the
	 * hint to "回复:" plus that name, while "" keeps the current hint. replyTo must not be null,
	 * because equals is called on it.
	 */
	private void show_input(String replyTo) {
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		if (!replyTo.equals("")) {
			String replyHint = "回复:" + replyTo;
			mEditText.setHint(replyHint);
		}
		InputMethodManager inputManager = (InputMethodManager) mEditText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(mEditText, 0);
	}

	private void initTitle() {
		TextView centerView = (TextView) findViewById(R.id.titlebar_centerview);
		centerView.setText("详情");
		Button leftView = (Button) findViewById(R.id.titlebar_leftview);
		leftView.setBackgroundResource(R.drawable.icon_back);
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button rightView = (Button) findViewById(R.id.titlebar_rightview);
		rightView.setVisibility(View.GONE);
	}

	/**
	 * Row layout: position 0 is the post, position 1 is the comment count, and positions 2 and up
	 * are comments. For example, with 3 comments getCount is 5, and position 4 maps to comment
	 * index 2.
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
		public Object getItem(int position) {
			// The two fixed rows have no backing item, so null is returned for them.
			if (position < 2) {
				return null;
			}
			return mCommunityDetailsBean.getCommentlist().get(position - 2);
		}

		@Override
		public int getViewTypeCount() {
			// Three view types, matching the 0..2 range of getItemViewType. ListView hands back a
			// recycled convertView only for a row of the same type, which is why the getTag cast
			// below matches the holder class.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return TYPE_1;
			} else if (position == 1) {
				return TYPE_2;
			}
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
			// A new row inflates the layout for its type and caches its child views in a holder
			// stored as the tag; a recycled row reuses that holder and skips the findViewById
			// calls.
			if (convertView == null) {
				if (type == TYPE_1) {
					myHolder1 = new MyHolder1();
					convertView = LayoutInflater.from(
							CommunityDetailsActivity.this).inflate(
							R.layout.activity_community_details_list_item1,
							null);
					myHolder1.avator = (RoundImageView) convertView
							.findViewById(R.id.avator);
					myHolder1.name = (TextView) convertView
							.findViewById(R.id.name);
					myHolder1.noScrollGridView = (NoScrollGridView) convertView
							.findViewById(R.id.gridView);
					myHolder1.time = (TextView) convertView
							.findViewById(R.id.time);
					myHolder1.zan = (TextView) convertView
							.findViewById(R.id.zan);
					myHolder1.content = (TextView) convertView
							.findViewById(R.id.content);
					myHolder1.root = (RelativeLayout) convertView
							.findViewById(R.id.root);
					myHolder1.rz_image = (ImageView) convertView
							.findViewById(R.id.rz_image);
					myHolder1.yc_image = (ImageView) convertView
							.findViewById(R.id.yc_image);
					convertView.setTag(myHolder1);
				} else if (type == TYPE_2) {
					myHolder2 = new MyHolder2();
					convertView = LayoutInflater.from(
							CommunityDetailsActivity.this).inflate(
							R.layout.activity_community_details_list_item,
							null);
					myHolder2.tv = (TextView) convertView
							.findViewById(R.id.textView);
					convertView.setTag(myHolder2);
				} else if (type == TYPE_3) {
					myHolder3 = new MyHolder3();
					convertView = LayoutInflater.from(
							CommunityDetailsActivity.this).inflate(
							R.layout.activity_community_details_list_item3,
							null);
					myHolder3.avatar = (RoundImageView) convertView
							.findViewById(R.id.avatar);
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
				// The avatar is loaded only when a path exists, prefixed with SERVER_HOST to form
				// the full image address.
				if (!TextUtils.isEmpty(mCommunityDetailsBean.getContent()
						.getAvatar()))
					ImageLoader
							.getInstance()
							.displayImage(
									Constant.SERVER_HOST
											+ mCommunityDetailsBean
													.getContent().getAvatar(),
									myHolder1.avator,
									ImageUtil.getImageOptions(),
									mAnimateFirstDisplayListener);
				myHolder1.name.setText(mCommunityDetailsBean.getContent()
						.getNickname());
				myHolder1.time.setText(mCommunityDetailsBean.getContent()
						.getRelease_date());
				// The zan field shows the bean's comment_count, while the label in row 1 counts
				// the loaded comment list.
				myHolder1.zan.setText(mCommunityDetailsBean.getComment_count()
						+ "");
				myHolder1.content.setText(mCommunityDetailsBean.getContent()
						.getTxt());
				// The grid is set up only when the post has images. Tapping an image builds the
				// full address of every image by prefixing SERVER_HOST, then passes the array and
				// the tapped position to ImagePagerActivity.
				if (mCommunityDetailsBean.getImages().size() > 0) {
					// 这里应该是grdiView
					myHolder1.noScrollGridView.setVisibility(View.VISIBLE);
					myHolder1.noScrollGridView.setFocusable(true);
					myHolder1.noScrollGridView.setClickable(true);
					myHolder1.noScrollGridView.setPressed(true);
					myHolder1.noScrollGridView.setEnabled(true);
					myHolder1.noScrollGridView
							.setAdapter(new MyGridAdapter(mCommunityDetailsBean
									.getImages(), CommunityDetailsActivity.this,
									false));
					myHolder1.noScrollGridView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(
										AdapterView<?> parent, View view,
										int position, long id) {
									Intent intent = new Intent(
											CommunityDetailsActivity.this,
											ImagePagerActivity.class);
									int size = mCommunityDetailsBean.getImages()
											.size();
									String[] uri = new String[size];
									for (int i = 0; i < size; i++) {
										uri[i] = Constant.SERVER_HOST
												+ mCommunityDetailsBean
														.getImages().get(i);
									}
									intent.putExtra("image_urls", uri);
									intent.putExtra("image_index", position);
									startActivity(intent);
								}
							});
				}
				// Tapping the post resets the target to 0 so the next comment goes to the post,
				// and the hint names the post's author.
				myHolder1.root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mItemId = 0;
						show_input(mCommunityDetailsBean.getContent()
								.getNickname());
					}
				});
				myHolder1.yc_image.setVisibility(View.GONE);
				// An authen value of 0 gives the plain background and hides the badge; any other
				// value shows the verified background and the badge.
				if (mCommunityDetailsBean.getContent().getAuthen() == 0) {
					myHolder1.root.setBackgroundResource(R.drawable.frz_list_item);
					myHolder1.rz_image.setVisibility(View.GONE);
				} else {
					myHolder1.root.setBackgroundResource(R.drawable.rz_list_item);
					myHolder1.rz_image.setVisibility(View.VISIBLE);
				}
			} else if (type == TYPE_2) {
				myHolder2.tv.setText(mCommunityDetailsBean.getCommentlist()
						.size()
						+ "条评论");
			} else if (type == TYPE_3) {
				final List<CommentlistModel> list = mCommunityDetailsBean
						.getCommentlist();

				// Subtracting 2 skips the post row and the count row.
				final CommentlistModel commentlistModel = list.get(position - 2);
				myHolder3.text.setText(commentlistModel.getTxt());
				myHolder3.name.setText(commentlistModel.getReply());
				myHolder3.imageView.setBackgroundResource(R.drawable.jia_v);
				// As in the header, authen 0 hides the badge and uses the yellow divider, and any
				// other value uses the blue one.
				if (commentlistModel.getAuthen() == 0) {
					myHolder3.imageView.setVisibility(View.GONE);
					myHolder3.line.setBackgroundResource(R.drawable.line_yello);
				} else {
					myHolder3.imageView.setVisibility(View.VISIBLE);
					myHolder3.line.setBackgroundResource(R.drawable.line_blue);
				}
				myHolder3.time.setText(commentlistModel.getRelease_date());

				myHolder3.root.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Replying to a comment targets that comment's id.
						mItemId = commentlistModel.getId();
						show_input(commentlistModel.getReply());
					}
				});

				if (!TextUtils.isEmpty(commentlistModel.getAvatar()))
					ImageLoader.getInstance().displayImage(
							Constant.SERVER_HOST + commentlistModel.getAvatar(),
							myHolder3.avatar, ImageUtil.getImageOptions(),
							mAnimateFirstDisplayListener);
				else
					ImageLoader.getInstance().displayImage(null,
							myHolder3.avatar, ImageUtil.getImageOptions());
				// Recycled rows still hold the sub-reply views of whatever comment they showed
				// before, so these are cleared before the rebuild.
				myHolder3.hv_view.removeAllViews();

				final List<CommentlistModel_New> list_pl = commentlistModel
						.getSubcomment();
				for (int i = 0; i < list_pl.size(); i++) {
					final CommentlistModel_New commentlistModel_new = list_pl
							.get(i);

					View view = LayoutInflater
							.from(CommunityDetailsActivity.this)
							.inflate(
									R.layout.activity_casediscussion_details_list_item_item_pl,
									null);
					LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Each sub-reply view gets a 10-pixel margin on every side inside hv_view.
					layout.setMargins(10, 10, 10, 10);
					TextView textView = (TextView) view
							.findViewById(R.id.textView);
					TextView name = (TextView) view.findViewById(R.id.name);
					textView.setText(commentlistModel_new.getTxt());
					name.setText(commentlistModel_new.getReply() + ":");
					myHolder3.hv_view.addView(view, layout);
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// A tapped sub-reply still targets the parent comment's id; only the
							// hint uses the sub-reply author's name.
							mItemId = commentlistModel.getId();
							show_input(commentlistModel_new.getReply());
						}
					});

				}
			}
			return convertView;
		}

		class MyHolder1 {
			RoundImageView avator;
			TextView name;
			NoScrollGridView noScrollGridView;
			TextView time;
			TextView zan;
			TextView content;
			RelativeLayout root;
			ImageView rz_image;
			ImageView yc_image;
		}

		class MyHolder2 {
			TextView tv;
		}

		class MyHolder3 {
			RoundImageView avatar;
			TextView text;
			TextView name;
			ImageView imageView;
			ImageView line;
			TextView time;
			RelativeLayout root;
			LinearLayout hv_view;
		}
	}

	/**
	 * Reuses the loading view to show the network-error state.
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
	 * Only the send button is handled here. Sending requires a logged-in user whose authen equals
	 * 1; otherwise a toast is shown and no request is made.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			if (!Constant_new.isLogin()) {

				ToastUtil.makeText(this, "请您注册应用");
				return;
			} else if (Constant_new.getAuthen() != 1) {

				ToastUtil.makeText(this, "请您实名认证后应用");
				return;
			} else {
				String content = mEditText.getText().toString();
				// The hint goes back to the default before sending, so a reply hint from
				// show_input does not carry over.
				mEditText.setHint("我也评论一句");
				pd.show();

				// The post id, the reply target and the typed text go out together, with an empty
				// string in the third position. Empty text is not checked here.
				NetUtil.set_INFO_COMMENT(mId, mItemId, "", content,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								String responseSting;
								try {
									responseSting = new String(arg2, "UTF-8");
									System.out.println("responseSting-->"
											+ responseSting);
									ResultModel mBean = ParserJson
											.ResultParser(responseSting);
									// A code other than 1 shows the server's message, but the
									// input is reset and the list reloaded in both cases.
									if (mBean.getCode() != 1) {

										ToastUtil.makeText(
												CommunityDetailsActivity.this,
												mBean.getMsg());
									}
									dis_input();
									initDate();
									pd.dismiss();
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								// On failure only the dialog closes; the typed text and mItemId
								// are kept, so the user can press send again.
								pd.dismiss();
							}

						});
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Clears the reply target and the text, makes the box unfocusable again as in initView, and
	 * hides the soft keyboard using the box's window token.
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
