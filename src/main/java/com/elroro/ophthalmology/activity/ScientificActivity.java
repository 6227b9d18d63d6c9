/*
 * Shows community posts in a swipeable pager with one page per channel and three tabs above it.
 * onCreate builds page 0, the title bar and the pager, then fetches the channel overview. That
 * response fills page 0, adds an empty bean, a list view and an adapter for each further channel,
 * and names the tabs. mList, mListViews and mMyAdapterList share one index per page, and each
 * MyAdapter reads its own entry of mList. Other pages are fetched by channel id the first time
 * they are selected, whether by swipe or by tapping a tab, and tapping a post opens
 * ScientificDetailsActivity.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.adapter.AnimateFirstDisplayListener;
import com.elroro.ophthalmology.adapter.MyGridAdapter;
import com.elroro.ophthalmology.bean.CommunityBean;
import com.elroro.ophthalmology.model.ChanneModel;
import com.elroro.ophthalmology.model.CommunityContentModel;
import com.elroro.ophthalmology.model.CommunityModel;
import com.elroro.ophthalmology.model.Content_attModel;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.ImageUtil;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.NoScrollGridView;
import com.elroro.ophthalmology.view.RoundImageView;
import com.elroro.ophthalmology.view.TitleBar;
import com.elroro.ophthalmology.view.XListView;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Implements OnClickListener only for the three tab layouts; onClick maps each one to a pager
 * page.
 */
public class ScientificActivity extends BaseActivity implements OnClickListener{

	TitleBar mBar;
	TextView titlebar_centerview;
	private ViewPager mViewPager ;
	private MyViewPagerAdapter mViewPagerAdapter;
	private LinearLayout mPopupwindow,mGallery_Layout;
	private TextView textView1,textView2,textView3;
	private RelativeLayout layout_1,layout_2,layout_3;
	private ImageView imageView1,imageView2,imageView3;
	/**
	 * Filled by init_zhishi with one page dot per page.
	 */
	private ImageView[] imageViews; 
	private Animation translateAnimation = null;
	/**
	 * Per-page state lives in three lists that share one index: mList holds each page's bean,
	 * mListViews its view and mMyAdapterList its list adapter.
	 */
	private List<CommunityBean> mList = new ArrayList<CommunityBean>();
	private List<View> mListViews = new ArrayList<View>();
	private List<MyAdapter> mMyAdapterList = new ArrayList<ScientificActivity.MyAdapter>();
	private AnimateFirstDisplayListener mAnimateFirstDisplayListener;
	private int mIndex = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_ky);
		textView1 = (TextView) findViewById(R.id.text1);
		textView2 = (TextView) findViewById(R.id.text2);
		textView3 = (TextView) findViewById(R.id.text3);
		layout_1 = (RelativeLayout) findViewById(R.id.layout_1);
		layout_2 = (RelativeLayout) findViewById(R.id.layout_2);
		layout_3 = (RelativeLayout) findViewById(R.id.layout_3);
		layout_1.setOnClickListener(this);
		layout_2.setOnClickListener(this);
		layout_3.setOnClickListener(this);
		imageView1 = (ImageView) findViewById(R.id.image1);
		imageView2 = (ImageView) findViewById(R.id.image2);
		imageView3 = (ImageView) findViewById(R.id.image3);
		// Tab 0's indicator is shown first, matching pager item 0.
		setImageIndex(0);
		mAnimateFirstDisplayListener = new AnimateFirstDisplayListener();
		// Page 0's view and adapter exist before initView and the first fetch, because the pager
		// adapter's notifyDataSetChanged reads the current item's adapter from mMyAdapterList.
		View view = getListItemView();
		
		mListViews.add(view);
		initTitle();
		initView();
		
		// Runs after initView, since it calls the pager adapter and reads the pager's current
		// item.
		initDataForCommunity(true);
		
	}
	
	/**
	 * Shows only the indicator image under the selected tab; any index outside 0 to 2 leaves all
	 * three unchanged.
	 */
	private void setImageIndex(int index){
		if(index==0){
			imageView1.setVisibility(View.VISIBLE);
			imageView2.setVisibility(View.GONE);
			imageView3.setVisibility(View.GONE);
		}else if(index==1){
			imageView1.setVisibility(View.GONE);
			imageView2.setVisibility(View.VISIBLE);
			imageView3.setVisibility(View.GONE);
		}else if(index==2){
			imageView1.setVisibility(View.GONE);
			imageView2.setVisibility(View.GONE);
			imageView3.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Fetches the channel overview, shows the current page's loading view, and on success builds
	 * the remaining pages from the channel list.
	 */
	private void initDataForCommunity(final boolean isadd){
		mViewPagerAdapter.notifyDataSetChanged();
		setWaitVisble();
		
		NetUtil.get_SCIENCE(new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					setWaitGone();
					// The response body is decoded as UTF-8 before parsing.
					String responseSting = new String(arg2, "UTF-8");
					CommunityBean communityBean = ParserJson.CommunityParser(responseSting);
					// Index 0 holds the overview response, the first channel's items. Then one empty
					// placeholder bean and one page view are added per further channel, so mList and
					// mListViews stay index-aligned: three channels give three pages, 0 to 2.
					mList.add(communityBean);
					for(int i = 1 ; i < communityBean.getChanneList().size() ; i ++){
						mList.add(new CommunityBean());
						View view = getListItemView();
						mListViews.add(view);
					}
					setWaitGone();
					mViewPagerAdapter.notifyDataSetChanged();
					// An offscreen limit equal to the page count keeps every page's view attached
					// while swiping.
					mViewPager.setOffscreenPageLimit(mListViews.size());
					// This local list shadows the field and holds the channel list of page 0's
					// bean; the three tabs take the names of channels 0, 1 and 2.
					List<ChanneModel> mList = ScientificActivity.this.mList.get(0).getChanneList();
					textView1.setText(mList.get(0).getChannel_name());
					textView2.setText(mList.get(1).getChannel_name());
					textView3.setText(mList.get(2).getChannel_name());
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// The error is shown on the loading view of whichever page is current.
				SetNetError();
			}});
		}
	
	
	/**
	 * Builds one page: it inflates the page layout, shows its loading view, turns off
	 * pull-to-refresh and load-more, and attaches a new MyAdapter. The adapter takes
	 * mMyAdapterList's size as its page before it is appended, so the third call gives page 2 at
	 * index 2.
	 */
	private View getListItemView(){
	     View     view = this.getLayoutInflater().inflate(R.layout.viewpager_list_item, null);  
	     XListView    xlist = (XListView) view.findViewById(R.id.xlist);  
	     LoadingView myLoadingView =  (LoadingView) view.findViewById(R.id.LoadingView);
	     myLoadingView.setVisibility(View.VISIBLE);
	     xlist.setPullLoadEnable(false);
	     xlist.setPullRefreshEnable(false);
	     MyAdapter myAdapter = new MyAdapter();
	     mMyAdapterList.add(myAdapter);
	     xlist.setAdapter(myAdapter); 
	     return view;
	}
	
	/**
	 * This helper and the two below act on the loading view of the current pager item, not of a
	 * given page.
	 */
	private void SetNetError(){
		 LoadingView myLoadingView =  (LoadingView)  mListViews.get(mViewPager.getCurrentItem()).findViewById(R.id.LoadingView);
		 myLoadingView.SetNetErro();
	}
	
	private void setWaitVisble(){
		 LoadingView myLoadingView =  (LoadingView)  mListViews.get(mViewPager.getCurrentItem()).findViewById(R.id.LoadingView);
		 myLoadingView.setVisibility(View.VISIBLE);
	}
	
	private void setWaitGone(){
		 LoadingView myLoadingView =  (LoadingView)  mListViews.get(mViewPager.getCurrentItem()).findViewById(R.id.LoadingView);
		 myLoadingView.setVisibility(View.GONE);
	}
	
	/**
	 * Fetches channel id's news into page index. The callbacks use index rather than the current
	 * item, so the result and any error land on the page that asked for it even if the user has
	 * moved on.
	 */
	private void initDataForCommunityList(int id,final int index){
		setWaitVisble();
		NetUtil.get_SCIENCE_LIST(id,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String responseSting = new String(arg2, "UTF-8");
					System.out.println("responseSting-->" + responseSting);
					CommunityBean communityBean = ParserJson.CommunityParser(responseSting);
					// Replacing the empty placeholder bean gives that page's adapter a filled news
					// list for getCount.
					mList.set(index, communityBean);
					((LoadingView) mListViews.get(index).findViewById(R.id.LoadingView)).setVisibility(View.GONE);
					mMyAdapterList.get(index).notifyDataSetChanged();
					mViewPagerAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					// Any exception, including one from parsing, shows the error state on that
					// page.
					e.printStackTrace();
					((LoadingView) mListViews.get(index).findViewById(R.id.LoadingView)).SetNetErro();
				}
				
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				((LoadingView) mListViews.get(index).findViewById(R.id.LoadingView)).SetNetErro();
			}});
	}
	
	
	/**
	 * Wires the pager to the page adapter and the page-change listener; mViewPager and
	 * mViewPagerAdapter are null until this runs.
	 */
	private void initView(){
		mGallery_Layout = (LinearLayout) findViewById(R.id.id_gallery);
		mPopupwindow = (LinearLayout) findViewById(R.id.popupwindow);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPagerAdapter = new MyViewPagerAdapter();
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void initTitle(){ 
		// Sets the fixed title text and hides the title bar's right button.
		mBar = (TitleBar) findViewById(R.id.titleactionbar);
		titlebar_centerview = (TextView) findViewById(R.id.titlebar_centerview);
		titlebar_centerview.setText("科研社区");
		
		Button rightView =(Button) findViewById(R.id.titlebar_rightview);
		rightView.setVisibility(View.GONE);
	}
	
	/**
	 * Rebuilds the page dots as one 15 by 15 image per entry of mListViews, each with a 10 pixel
	 * left margin and dot 0 drawn focused; three pages give three dots.
	 */
	private void init_zhishi() {
		LinearLayout group = (LinearLayout) findViewById(R.id.viewGroup);
		group.removeAllViews();
		imageViews = new ImageView[mListViews.size()];
		for (int i = 0; i < mListViews.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 0, 0, 0);
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
			imageViews[i] = iv;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			group.addView(imageViews[i], params); 
		}
	}
	
	/**
	 * Shows the popup layout with the show animation and switches the title bar's right icon.
	 */
	private void showPop(){
		mBar.setRigtBackground(R.drawable.icon_r);
		mPopupwindow.setVisibility(View.VISIBLE);
		translateAnimation = AnimationUtils.loadAnimation(this, R.anim.popshow_anim);
		mPopupwindow.startAnimation(translateAnimation);
	}
	
	private void dismissPop(){
		// Hiding starts the hide animation, sets the popup GONE right away and clears every child
		// of the gallery layout.
		mBar.setRigtBackground(R.drawable.icon_r_white);
		translateAnimation = AnimationUtils.loadAnimation(this, R.anim.pophidden_anim);
		mPopupwindow.startAnimation(translateAnimation);
		mPopupwindow.setVisibility(View.GONE);
		mGallery_Layout.removeAllViews();
	}

	/***
	 * ViewPager适配器
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

		public MyViewPagerAdapter( ) {
			super();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)   { 
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)  {
        	// Each page's object is its own view from mListViews, which is why isViewFromObject
        	// compares by identity.
        	container.addView(mListViews.get(position), 0);
        	return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return  mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Rebinds the current page's list before the pager itself, so the visible list shows
			// new data.
			mMyAdapterList.get(mViewPager.getCurrentItem()).notifyDataSetChanged();
			super.notifyDataSetChanged();
		}
	}
	
	/***
	 * ListView 适配器
	 */
	class MyAdapter extends BaseAdapter{

		// The page this adapter belongs to; getListItemView adds it to mMyAdapterList after creation.
		private final int mPage = mMyAdapterList.size();

		@Override
		public int getCount() {
			// Every page's adapter reads mList at its own page index. The size guard covers the
			// time before the first response, when mList is still empty.
			return mList.size() > mPage && mList.get(mPage) != null
					? mList.get(mPage).getNewsList().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// When the page's bean is null, the position itself is returned as the item.
			return mList.get(mPage) != null
					? mList.get(mPage).getNewsList().get(position)  : position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder myHolder;
			// A new row inflates its layout and caches its child views in a MyHolder tag, and a
			// recycled row reuses that holder.
			if(convertView == null){
				convertView = LayoutInflater.from(ScientificActivity.this).inflate(R.layout.community_list_item, null);
				myHolder = new MyHolder();
				myHolder.avator = (RoundImageView)convertView.findViewById(R.id.avator);
				myHolder.name = (TextView)convertView.findViewById(R.id.name);
				myHolder.noScrollGridView = (NoScrollGridView)convertView.findViewById(R.id.gridView);
				myHolder.time = (TextView)convertView.findViewById(R.id.time);
				myHolder.content = (TextView)convertView.findViewById(R.id.content);
				myHolder.title = (TextView)convertView.findViewById(R.id.title);
				myHolder.root = (LinearLayout)convertView.findViewById(R.id.root);
				myHolder.zan = (TextView)convertView.findViewById(R.id.zan);
				convertView.setTag(myHolder);
			}else{
				myHolder = (MyHolder) convertView.getTag();
			}
			
			// Each row reads item position from its own page's news list, and its text and
			// attachments come from that same item.
			final CommunityContentModel communityContentModel = mList.get(mPage)
					.getNewsList().get(position).getContent();
			List<Content_attModel> content_att = mList.get(mPage)
					.getNewsList().get(position).getContent_att();
			
			// When the avatar path is empty the image is cleared, so a recycled row does not keep
			// the previous row's avatar.
			if(!TextUtils.isEmpty(communityContentModel.getAvatar()))
			{
				ImageLoader.getInstance().displayImage(
						Constant.SERVER_HOST + communityContentModel.getAvatar(),
						myHolder.avator, ImageUtil.getImageOptions(),
						mAnimateFirstDisplayListener);
			}else{
				ImageLoader.getInstance().displayImage(null, myHolder.avator, ImageUtil.getImageOptions());
			}
			
			myHolder.name.setText(communityContentModel.getNickname());
			myHolder.time.setText(communityContentModel.getRelease_date());
			
			// 文本以第一个空格分为标题和正文
			int space = communityContentModel.getTxt().indexOf(" ");
			// With no space, the whole text is the title and the content is empty. For "Title
			// body", space is 5, so the title is "Title" and the content is " body" with its
			// leading space.
			if(space < 0){
				space = communityContentModel.getTxt().length();
			}
			myHolder.title.setText(communityContentModel.getTxt().substring
					(0, space));
			
			myHolder.title.setVisibility(View.VISIBLE);
			myHolder.content.setText(communityContentModel.getTxt().
					substring(space, 
					communityContentModel.getTxt().length()));
			// The number shown beside the like label is the comment count.
			myHolder.zan.setText(communityContentModel.getComment_num() + "");
			// Rows with attachments get a fresh grid adapter on each bind, and the grid is made
			// non-focusable, non-clickable and disabled. Rows without attachments hide the grid.
			if(content_att.size() > 0){
				myHolder.noScrollGridView.setVisibility(View.VISIBLE);
				myHolder.noScrollGridView.setFocusable(false);
				myHolder.noScrollGridView.setClickable(false);
				myHolder.noScrollGridView.setPressed(false);
				myHolder.noScrollGridView.setEnabled(false);
				myHolder.noScrollGridView.setAdapter(new MyGridAdapter(content_att, ScientificActivity.this));
			}else{
				myHolder.noScrollGridView.setVisibility(View.GONE);
			}
			
			// A tap on the row passes the post id, the title image and the subhead flag to the
			// details screen.
			myHolder.root.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("ListView_id",communityContentModel.getId());
					//判断是不是展教
					String str = communityContentModel.getSubhead();
					// iszhanjia is true exactly when the subhead is non-empty.
					if(!TextUtils.isEmpty(str))
					{
						i.putExtra("iszhanjia", true);
					}else
					{
						i.putExtra("iszhanjia", false);
					}
					i.putExtra("title_image", communityContentModel.getTitle_img());
					i.setClass(ScientificActivity.this,ScientificDetailsActivity.class);
					startActivity(i);
				}
			});
			
			
			return convertView;
		}
		
		 /**
		  * Opens ImagePagerActivity at image position within urls.
		  */
		 private void imageBrower(int position, String[] urls) { 
		        Intent intent = new Intent(ScientificActivity.this, ImagePagerActivity.class); 
		        intent.putExtra("image_urls", urls); 
		        intent.putExtra("image_index", position); 
		        startActivity(intent); 
		    } 
		
		/**
		 * Holds the row's child views, stored as the row view's tag.
		 */
		class MyHolder{
			
			RoundImageView avator;
			TextView name;
			NoScrollGridView noScrollGridView;
			TextView time;
			TextView content;
			TextView title;
			LinearLayout root;
			TextView zan;
			
		}
		
	}
	
	
	class MyOnPageChangeListener implements OnPageChangeListener{

		private int mPreIndex = -1;
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Moves the tab indicator to the new page; pages past 2 leave it unchanged.
			setImageIndex(arg0);
			// A page is fetched the first time it is selected while its bean still has no news.
			// Page n loads channel n, the channel its tab is labelled with.
			if(mList.get(arg0).getNewsList().size()==0){
				initDataForCommunityList(mList.get(0).getChanneList().get(arg0).getChannel_id(),arg0);
				// The pager refresh also rebinds the current page's list while its fetch is
				// pending.
				mViewPagerAdapter.notifyDataSetChanged();
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// setCurrentItem fires onPageSelected when the page changes, and that fetches a page whose
		// news list is still empty.
		switch (v.getId()) {
		case R.id.layout_1:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.layout_2:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.layout_3:
			mViewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}
	
}
