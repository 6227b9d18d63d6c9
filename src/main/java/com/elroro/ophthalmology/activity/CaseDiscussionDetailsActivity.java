/*
 * Shows one case discussion, fetched by the id passed in the launching intent, and lets a
 * signed-in, verified user comment on it or reply to a comment. getData parses the response into
 * mCommunityDetailsBean and refreshes MyAdapter. The adapter draws a header row, a comment-count
 * row and one row per comment, with that comment's sub-comments nested inside the row. Tapping the
 * text field or a comment row calls show_input; tapping a comment row also stores its id in
 * mItemId as the reply target. The send button posts the text with mId and mItemId, then dis_input
 * clears the reply state and the discussion is fetched again.
 */
package com.elroro.ophthalmology.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import java.util.List;

import org.apache.http.Header;

public class CaseDiscussionDetailsActivity extends BaseUserActivity implements OnClickListener{
	private XListView mXListView;
	private MyAdapter mMyAdapter;
	private Button mSend;
	private LoadingView mLoading_view;
	private EditText mEditText;
	/**
	 * Discussion id from the "ListView_id" extra, or -1 when the extra is absent; it is sent to
	 * the server as it stands, both to load details and to post comments.
	 */
	private int mId;
	private boolean mIsZhuanJia  = false;
	private CommunityDetailsBean mCommunityDetailsBean;
	/**
	 * Id of the comment being replied to; 0 while a new top-level comment is being written, and
	 * reset to 0 by dis_input after a send that gets a response.
	 */
	private int mItemId = 0;
	 private AnimateFirstDisplayListener mAnimateFirstDisplayListener ;
	 private BitmapUtils mBitmapUtils;
	 private ProgressDialog pd ;
	 
	 /**
	  * Picture shown in the header row: from the intent, or the content's title_img when the
	  * intent gives an empty or missing value.
	  */
	 private String mTitleImage = null;
	 
	 
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 mAnimateFirstDisplayListener= new AnimateFirstDisplayListener();
		 setContentView(R.layout.activity_casediscussion_details);
		 mId = getIntent().getIntExtra("ListView_id", -1);
		 mIsZhuanJia = getIntent().getBooleanExtra("iszhanjia", false);
		 mTitleImage = getIntent().getStringExtra("title_image");
		 initTitle();
		 initView();
		 initDate();
	};
	private void initDate() {
		setWaitVisble();
        getData();
	}
	
	/**
	 * Called once on start and again after each send, so the whole list is rebuilt from the new
	 * bean rather than appending the new comment locally.
	 */
	private void getData() {
		NetUtil.get_DISSCUSS_DETAIL(mId, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String responseSting = new String(responseBody, "UTF-8");
					mCommunityDetailsBean  = ParserJson.CommunityDetailsParser(responseSting);
					// Entries other than the discussion list send neither extra, or an empty picture (a
					// message): the content gives them, by the list's rule (an expert answer when the
					// subhead is non-empty).
					if (!getIntent().hasExtra("iszhanjia")) {
						mIsZhuanJia = !TextUtils.isEmpty(mCommunityDetailsBean.getContent().getSubhead());
					}
					if (TextUtils.isEmpty(mTitleImage)) {
						mTitleImage = mCommunityDetailsBean.getContent().getTitle_img();
					}
					// The bean is replaced before the adapter is notified, because getCount and
					// getView both read it directly.
					mMyAdapter.notifyDataSetChanged();
					setWaitGone();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The loading view stays visible and switches to its error state, and the bean is
				// left unchanged, so the list stays empty if no earlier load succeeded.
				SetNetError();
			}
		});
	}
	private void initView() {
		pd = new ProgressDialog(this);
		pd.setMessage("请稍后...");
		mXListView = (XListView) findViewById(R.id.xlist);
		// Both pull gestures are off; the list only changes when getData completes.
		mXListView.setPullLoadEnable(false);
		mXListView.setPullRefreshEnable(false);
		mMyAdapter = new MyAdapter();
		mXListView.setAdapter(mMyAdapter);
		mBitmapUtils = BitmapHelp.getBitmapUtils(CaseDiscussionDetailsActivity.this);

		mLoading_view = (LoadingView) findViewById(R.id.LoadingView);
        mSend = (Button) findViewById(R.id.send);
        mSend.setOnClickListener(this);
        mEditText = (EditText) findViewById(R.id.editText);
        // The field starts unfocusable, so a tap reaches the click listener below instead of
        // opening the keyboard directly; show_input then makes it focusable and dis_input reverts
        // it.
        mEditText.setFocusable(false);
        mEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				show_input("");
			}
		});
	}
	/**
	 * Positions 0 and 1 are fixed rows and comment i sits at position i + 2, so every comment
	 * lookup subtracts 2.
	 */
	class MyAdapter extends BaseAdapter{
		final int  TYPE_1 = 0;
		final int  TYPE_2 = 1;   
		final int  TYPE_3 = 2;   
		 
		// Header row and comment-count row come before the comments
		@Override
		public int getCount() {
			// Stays 0 until the first successful load, so getView never reads a null bean. For
			// example, 3 comments give 5 rows: header, count, then comments 0 to 2 at positions 2
			// to 4.
			return mCommunityDetailsBean == null ? 0 : (mCommunityDetailsBean
					.getCommentlist().size() + 2);
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}
		
		@Override
		public int getItemViewType(int position) { 
			int p;
			if (position==0){
				p = TYPE_1;
			}else if (position==1){
				p = TYPE_2;
			}else {
				p = TYPE_3;
			}
			return p;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder1 myHolder1 = null;
			MyHolder2 myHolder2= null;
			MyHolder3 myHolder3= null;
			
			
			int type = getItemViewType(position);
			if (convertView == null) {
				// Each branch inflates its own layout and caches its child views in a holder set
				// as the tag, so later calls skip the findViewById lookups.
				if (type == TYPE_1) {
				myHolder1 = new MyHolder1();
				convertView = LayoutInflater.from(
						CaseDiscussionDetailsActivity.this).inflate(
						R.layout.activity_casediscussion_details_list_item1, null);
				myHolder1.time = (TextView) convertView.findViewById(R.id.time);
				myHolder1.root = (RelativeLayout) convertView.findViewById(R.id.root);
				myHolder1.imageView = (ImageView) convertView.findViewById(R.id.imageView);
				myHolder1.text1 = (TextView) convertView.findViewById(R.id.text1);
				myHolder1.text2 = (TextView) convertView.findViewById(R.id.text2);
				myHolder1.zan = (TextView) convertView.findViewById(R.id.zan);
				
				myHolder1.nozhuanjia = (LinearLayout) convertView.findViewById(R.id.nozhuanjia);
				myHolder1.zhuanjia = (RelativeLayout) convertView.findViewById(R.id.zhuanjia);
				myHolder1.avatar_zhuanjia = (RoundImageView) convertView.findViewById(R.id.avatar_zhuanjia);
				myHolder1.name_zhuanjia = (TextView) convertView.findViewById(R.id.name_zhuanjia);
				myHolder1.imageView_zhuanjia = (ImageView) convertView.findViewById(R.id.imageView_zhuanjia);
				myHolder1.zhiwei_zhuanjia = (TextView) convertView.findViewById(R.id.zhiwei_zhuanjia);
				myHolder1.zhuanjia_content = (TextView) convertView.findViewById(R.id.zhuanjia_content);
				myHolder1.zhuanjia_time = (TextView) convertView.findViewById(R.id.zhuanjia_time);
				

				convertView.setTag(myHolder1);
				}else if (type == TYPE_2) {
					myHolder2 = new MyHolder2();
					convertView = LayoutInflater.from(
							CaseDiscussionDetailsActivity.this).inflate(
							R.layout.activity_casediscussion_details_list_item, null);
					myHolder2.tv = (TextView) convertView.findViewById(R.id.textView);
					convertView.setTag(myHolder2);
				}else if (type == TYPE_3) {
					myHolder3 = new MyHolder3();
					convertView = LayoutInflater.from(
							CaseDiscussionDetailsActivity.this).inflate(
							R.layout.activity_casediscussion_details_list_item3, null);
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
				if (type == TYPE_1){
					myHolder1 = (MyHolder1) convertView.getTag();
				}else if (type == TYPE_2){
					myHolder2 = (MyHolder2) convertView.getTag();
				}else {
					myHolder3 = (MyHolder3) convertView.getTag();
				}
				
			}
			if (type == TYPE_1){
				myHolder1.text1.setText(mCommunityDetailsBean.getContent().getTitle());
				
				// The flag decides whether the header shows the subhead and the answer block;
				// without it the block is hidden and text2 is made INVISIBLE rather than GONE, so
				// the header keeps its space.
				if (mIsZhuanJia){
					myHolder1.text2.setVisibility(View.VISIBLE);
					myHolder1.text2.setText(mCommunityDetailsBean.getContent().getSubhead());
					myHolder1.zhuanjia.setVisibility(View.VISIBLE);
					myHolder1.name_zhuanjia.setText(mCommunityDetailsBean.getContent().getExpert());
					myHolder1.zhiwei_zhuanjia.setText(mCommunityDetailsBean.getContent().getDuty());
					if (!TextUtils.isEmpty(mCommunityDetailsBean.getContent().getExpert_img())){
						ImageLoader.getInstance().displayImage(Constant.SERVER_HOST+mCommunityDetailsBean.getContent().getExpert_img(),myHolder1.avatar_zhuanjia, ImageUtil.getImageOptions(), mAnimateFirstDisplayListener);
					}
					myHolder1.zhuanjia_content.setText(mCommunityDetailsBean.getContent().getAnswer());
					// Minute difference is shown as a bare number, turned into text by the string
					// concatenation.
					myHolder1.zhuanjia_time.setText(""+mCommunityDetailsBean.getContent().getMinute_diff());
					
					// Opens the answer page, built from the server host and the bean's answerurl,
					// in WebADActivity; the other block below opens weburl the same way.
					myHolder1.zhuanjia.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							System.out.println("专家");
							Intent intent = new Intent();
							intent.setClass(CaseDiscussionDetailsActivity.this, WebADActivity.class);
							intent.putExtra("url", Constant.SERVER_HOST + mCommunityDetailsBean.getAnswerurl());
							CaseDiscussionDetailsActivity.this.startActivity(intent);
						}
					});
				}else {
					myHolder1.zhuanjia.setVisibility(View.GONE);
					myHolder1.text2.setVisibility(View.INVISIBLE);
					if (!TextUtils.isEmpty(mCommunityDetailsBean.getContent().getExpert_img())){
						ImageLoader.getInstance().displayImage(Constant.SERVER_HOST+mCommunityDetailsBean.getContent().getExpert_img(),myHolder1.avatar_zhuanjia, ImageUtil.getImageOptions(), mAnimateFirstDisplayListener);
					}
				}
				myHolder1.nozhuanjia.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("no专家");
						Intent intent = new Intent();
						intent.setClass(CaseDiscussionDetailsActivity.this, WebADActivity.class);
						intent.putExtra("url", Constant.SERVER_HOST + mCommunityDetailsBean.getWeburl());
						CaseDiscussionDetailsActivity.this.startActivity(intent);
					}
				});
				
				myHolder1.time.setText(mCommunityDetailsBean.getContent().getRelease_date());
				myHolder1.zan.setText(""+mCommunityDetailsBean.getComment_count());
				
				// mImagetLoader and mImageListener are not declared in this class, so they come
				// from the base activity.
				mImagetLoader.displayImage(Constant.SERVER_HOST+mTitleImage, myHolder1.imageView, mImageListener);
			}else if (type == TYPE_2) {
				myHolder2.tv.setText(mCommunityDetailsBean.getCommentlist().size()+"条评论");
			}else if (type == TYPE_3) {
				 final List<CommentlistModel> list = mCommunityDetailsBean.getCommentlist();
				 // Comment index is position - 2, per the row layout in getCount.
				 final CommentlistModel commentlistModel = list.get(position-2);
				 if (!TextUtils.isEmpty(commentlistModel.getAvatar())){
					 ImageLoader.getInstance().displayImage(Constant.SERVER_HOST+commentlistModel.getAvatar(),myHolder3.avatar, ImageUtil.getImageOptions(),mAnimateFirstDisplayListener);
				 } else {
					 // Loading a null URI into the avatar replaces whatever picture a recycled row
					 // still showed.
					 ImageLoader.getInstance().displayImage(null, myHolder3.avatar, ImageUtil.getImageOptions());
				 }
					myHolder3.text.setText(commentlistModel.getTxt());
					myHolder3.name.setText(commentlistModel.getReply());
					myHolder3.imageView.setBackgroundResource(R.drawable.jia_v);
					// An authen of 0 hides the badge and draws the yellow line; any other value
					// shows the badge and the blue line.
					if (commentlistModel.getAuthen()==0){
						myHolder3.imageView.setVisibility(View.GONE);
						myHolder3.line.setBackgroundResource(R.drawable.line_yello);
					}else {
						myHolder3.imageView.setVisibility(View.VISIBLE);
						myHolder3.line.setBackgroundResource(R.drawable.line_blue);
					}
					
					myHolder3.time.setText(""+commentlistModel.getRelease_date());
					myHolder3.root.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Replies to this comment go out with its id, and so do replies
							// started from a tap on one of its sub-comments below.
							mItemId = commentlistModel.getId();
							show_input(commentlistModel.getReply());
						}
					});
					
					// A recycled row still holds the previous comment's sub-comment views, so they
					// are cleared before this comment's sub-comments are added.
					myHolder3.hv_view.removeAllViews();
					final List<CommentlistModel_New> list_pl = commentlistModel.getSubcomment();
					for (int i = 0; i < list_pl.size(); i++) {
						final CommentlistModel_New commentlistModel_new = list_pl.get(i);
						
						View view = LayoutInflater.from(CaseDiscussionDetailsActivity.this).inflate(R.layout.activity_casediscussion_details_list_item_item_pl, null);
						LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						// Margins are in pixels, not dp, so the gap between sub-comments varies
						// with screen density.
						layout.setMargins(10, 10, 10, 10);
						TextView textView = (TextView) view.findViewById(R.id.textView);
						TextView name = (TextView) view.findViewById(R.id.name);
						textView.setText(commentlistModel_new.getTxt());
						name.setText(commentlistModel_new.getReply() + ":");
						myHolder3.hv_view.addView(view, layout);
						
						view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The reply target is the parent comment's id, while the hint
								// names the sub-comment's author.
								mItemId = commentlistModel.getId();
								show_input(commentlistModel_new.getReply());
							}
						});
						
					}
					
			}
			
			return convertView;
		}
		
		 class MyHolder1{
			TextView time;
			RelativeLayout root;
			ImageView imageView;
			TextView text1;
			TextView text2;
			TextView zan;
			
			LinearLayout nozhuanjia;
			
			RelativeLayout zhuanjia;
			RoundImageView avatar_zhuanjia;
			TextView name_zhuanjia;
			ImageView imageView_zhuanjia;
			TextView zhiwei_zhuanjia;
			TextView zhuanjia_content;
			TextView zhuanjia_time;
		}
		class MyHolder2{
			TextView tv;
		}
		class MyHolder3{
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

	
	/**
	 * An empty name leaves the current hint in place; otherwise the hint becomes the reply prefix,
	 * the name and a trailing "#". The send handler puts the default hint back.
	 */
	private void show_input(String replyName) {
		 mEditText.setFocusable(true);
		 mEditText.setFocusableInTouchMode(true);
		 mEditText.requestFocus();
		 // The hint only names the reply target; the text that is sent carries no reply prefix,
		 // the target goes out separately as mItemId.
		 if (!replyName.equals("")){
			 String replyHint = "回复:"+replyName+"#";
			 mEditText.setHint(replyHint);
		 }
		 InputMethodManager inputManager = (InputMethodManager)mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
         inputManager.showSoftInput(mEditText, 0);
	}

	private void initTitle() {
		TextView tv = (TextView) findViewById(R.id.titlebar_centerview);
		tv.setText("病例详情");
		Button btnRight = (Button) findViewById(R.id.titlebar_rightview);
		btnRight.setVisibility(View.GONE);
		Button btn_left = (Button) findViewById(R.id.titlebar_leftview);
        btn_left.setBackgroundResource(R.drawable.icon_back);
        btn_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * The loading view is made visible first, so the error state shows even after an earlier load
	 * has hidden it.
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
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			  // Posting needs a signed-in user whose authen value is exactly 1; either check
			  // failing shows a toast and stops before the dialog opens or a request is sent.
			  if (!Constant_new.isLogin()){
				  ToastUtil.makeText(CaseDiscussionDetailsActivity.this, "请您注册应用");
				  return;
			  }
			  
			  if (Constant_new.getAuthen() != 1){
				  ToastUtil.makeText(CaseDiscussionDetailsActivity.this, "请您实名认证后应用");
				  return;
			  }
			// Text is read before the hint is reset, and is sent as typed, even when it is empty.
			String content = mEditText.getText().toString();
				pd.show();
				mEditText.setHint("我也评论一句");
			NetUtil.set_INFO_COMMENT(mId, mItemId, "", content, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					try {
						String responseSting = new String(responseBody, "UTF-8");
						ResultModel mBean = ParserJson.ResultParser(responseSting);
						// A result code other than 1 only shows the server's message; the input is
						// still cleared and the list reloaded as on success.
						if (mBean.getCode() !=1){
							ToastUtil.makeText(CaseDiscussionDetailsActivity.this, mBean.getMsg());
						}
						dis_input();
						getData();
						pd.dismiss();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// On failure the typed text and mItemId are kept, so a second tap on send
					// posts the same reply again.
					pd.dismiss();
					ToastUtil.makeText(CaseDiscussionDetailsActivity.this, "网络异常");
				}
			});
			break;
		}
	}
	/**
	 * Undoes show_input: clears the reply target and the text, makes the field unfocusable so the
	 * next tap goes through the click listener again, and hides the keyboard.
	 */
	private void dis_input(){
		mItemId = 0;
		mEditText.setText("");
		mEditText.setFocusable(false);
		mEditText.setFocusableInTouchMode(false);
		InputMethodManager inputManager = (InputMethodManager)mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEditText, 0);
        inputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}
}
