/*
 * Shows lecture channels as swipeable pages, each page a list of news items fetched from the
 * server. onCreate builds the title bar and an empty pager, then getDate requests the channel
 * list. On success the parsed channels replace mInfo_listModels, the dot indicators are rebuilt,
 * and one list page with its own MyAdapter is inflated per channel. Pages in mListViews, adapters
 * in mMyAdapterList, dots in imageViews and channels all share the same index, which the page
 * listener, the title and the channel popup rely on. Tapping a row opens LectureDetailsActivity
 * with that item's id.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.bean.NewsBean;
import com.elroro.ophthalmology.model.Info_listModel;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.elroro.ophthalmology.view.XListView;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 惟视讲堂
 */
public class LectureActivityold extends BaseActivity {
	TextView titlebar_centerview;
	private LinearLayout mPopupwindow;
	private LinearLayout mGallery_Layout;
	/**
	 * One dot per channel, rebuilt by init_zhishi; its length must equal the channel count before
	 * onPageSelected indexes it.
	 */
	private ImageView[] imageViews;
	private Animation translateAnimation = null;
	private ViewPager mViewPager;
	private MyViewPagerAdapter mViewPagerAdapter;
	
	/**
	 * Replaced as a whole by the parsed response in getDate and empty until then, which the title
	 * button and the adapters check.
	 */
	private List<Info_listModel> mInfo_listModels = new ArrayList<Info_listModel>();
	
	/**
	 * Page views and their list adapters are appended together in getListItemView, so position i
	 * in both lists is channel i.
	 */
	private List<View> mListViews = new ArrayList<View>();
	private List<MyAdapter> mMyAdapterList = new ArrayList <MyAdapter> ();
	TitleBar mBar;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lecture);
		initTitle();
		initView();
		getDate();
	}
	
	private void getDate(){
		setWaitVisble();
		// Runs asynchronously; the success path rebuilds the dots for the new channel count before
		// adding pages, so imageViews matches the pages the listener will index.
		NetUtil.get_LECTURE_LIST(new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				setWaitGone();
				try {
					String responseSting = new String (responseBody,"UTF-8");
					Log.e("responseSting", responseSting);
					mInfo_listModels = ParserJson.Info_listParser(responseSting);
					init_zhishi();
					InfalteView();
					// The pager starts on page 0, so the title shows the first channel; the size
					// check covers an empty response.
					if (mInfo_listModels.size() > 0) {
						titlebar_centerview.setText(mInfo_listModels.get(0).getChannel_name());
					}
				} catch (UnsupportedEncodingException e) {
					// If decoding fails, the loading view is already hidden and the pager stays
					// empty.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The loading view switches to its network error state; nothing retries the
				// request here.
				SetNetError();
			}
		});
	}
	/**
	 * Appends one page per channel. The off-screen limit equals the page count, so every page
	 * stays attached while swiping; with 4 channels the limit is 4.
	 */
	private void InfalteView(){
		for (int i = 0; i < mInfo_listModels.size(); i++) {
			View view = getListItemView();
			mListViews.add(view);
		}
		setWaitGone();
		mViewPagerAdapter.notifyDataSetChanged();
		mViewPager.setOffscreenPageLimit(mListViews.size());
	}
	
	private View getListItemView(){
		View view = getLayoutInflater().inflate(R.layout.activity_viewpager_list_item, null);
		XListView list = (XListView) view.findViewById(R.id.xlist);
		// Pulling to refresh or load more is disabled; the list shows only the news already in the
		// response.
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(false);
		MyAdapter myAdapter = new MyAdapter();
		// The index is taken before the adapter is added, so the first page gets 0 and the second
		// 1, matching channel order in mInfo_listModels.
		myAdapter.mChannelIndex = mMyAdapterList.size();
		mMyAdapterList.add(myAdapter);
		list.setAdapter(myAdapter);
		return view;
	}
	
	private void SetNetError(){
		((LoadingView)findViewById(R.id.LoadingView)).SetNetErro();
	}
	
	private void setWaitVisble(){
		((LoadingView)findViewById(R.id.LoadingView)).setVisibility(View.VISIBLE);
	}
	private void setWaitGone(){
		((LoadingView)findViewById(R.id.LoadingView)).setVisibility(View.GONE);
	}

    private void initView() {
    	mGallery_Layout = (LinearLayout) findViewById(R.id.id_gallery);
    	mPopupwindow = (LinearLayout) findViewById(R.id.popupwindow);
    	
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPagerAdapter = new MyViewPagerAdapter();
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }
    class MyOnPageChangeListener implements OnPageChangeListener {
        private int mPreIndex = -1;

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            System.out.println("----------------------->" + index);
            // The title follows the selected channel, and the notify call also refreshes that
            // page's list through the override in MyViewPagerAdapter.
            titlebar_centerview.setText(mInfo_listModels.get(index).getChannel_name());
            mViewPagerAdapter.notifyDataSetChanged();
            // Each pass marks index as focused and any other i as unfocused, so after the loop
            // only the dot at index is focused; with index 2 of 4, dots 0, 1 and 3 end unfocused.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[index].setBackgroundResource(R.drawable.page_indicator_focused);
                if (index != i) {
                    imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
                }
            }
        }
    }

    private void initTitle(){
    	mBar=(TitleBar)findViewById(R.id.titleactionbar);
		titlebar_centerview = (TextView) findViewById(R.id.titlebar_centerview);
		titlebar_centerview.setText("惟视讲堂");
		Button titlebar_rightview = (Button) findViewById(R.id.titlebar_rightview);
		titlebar_rightview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button toggles the channel popup only once channels are loaded; otherwise it
				// shows a short toast.
				if (mInfo_listModels.size() > 0) {
					if (mInfo_listModels.size() > 0) {
						if (mPopupwindow.getVisibility() == View.VISIBLE) {
							dismissPop();
						} else {
							showPop();
							// Builds one text item per channel each time the popup opens.
							// dismissPop clears mGallery_Layout, so reopening does not duplicate
							// items. The tag holds the channel index that the click reads back.
							for (int i = 0; i < mInfo_listModels.size(); i++) {
								final Info_listModel channeModel = mInfo_listModels.get(i);
								View view = LayoutInflater.from(LectureActivityold.this).inflate(R.layout.gallery_item_text, mGallery_Layout, false);
								final TextView textView = (TextView) view.findViewById(R.id.textView);
								textView.setTag(i);
								textView.setTextColor(Color.BLACK);
								if (!TextUtils.isEmpty(channeModel.getBgcolor())) {
									// Color.parseColor throws IllegalArgumentException for a
									// string it cannot parse; such a colour is skipped here.
									try {
										textView.setBackgroundColor(Color.parseColor(channeModel.getBgcolor()));
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									}
								}
								textView.setText(channeModel.getChannel_name());
								mGallery_Layout.addView(view);
								textView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dismissPop();
										int index = (Integer) textView.getTag();
										// Switching the page triggers onPageSelected, which
										// updates the title and the dots.
										mViewPager.setCurrentItem(index);
									}
								});
							}
							// Tapping the popup outside its items also closes it.
							mPopupwindow.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dismissPop();
								}
							});
						}
					} else {
						Toast.makeText(LectureActivityold.this, "暂无分类", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(LectureActivityold.this, "暂无分类", Toast.LENGTH_SHORT).show();
				}
			}
		});
		findViewById(R.id.titlebar_add).setVisibility(View.INVISIBLE);
		// No channels are loaded yet, so this only clears the indicator row and leaves imageViews
		// empty.
		init_zhishi();
    }
    private void init_zhishi() {
        LinearLayout viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
        // Old dots are removed first, so this can run again after data arrives without stacking a
        // second row.
        viewGroup.removeAllViews();
        imageViews = new ImageView[mInfo_listModels.size()];
        for (int i = 0; i < mInfo_listModels.size(); i++) {
            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each dot gets a 10 pixel left margin. The first dot starts focused to match page 0.
            margin.setMargins(10, 0, 0, 0);
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new RadioGroup.LayoutParams(15, 15));
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            viewGroup.addView(imageViews[i], margin);
        }
    }
   
    /**
     * Swaps the right button icon and slides the popup in.
     */
    private void showPop(){
    	mBar.setRigtBackground(R.drawable.icon_r);
		mPopupwindow.setVisibility(View.VISIBLE);
    	translateAnimation = AnimationUtils.loadAnimation(this, R.anim.popshow_anim);
		mPopupwindow.startAnimation(translateAnimation);
    }
    private void dismissPop(){
    	mBar.setRigtBackground(R.drawable.icon_r_white);
		// The hide animation starts, then the popup goes GONE and its items are cleared for the
		// next showPop.
		translateAnimation = AnimationUtils.loadAnimation(this, R.anim.pophidden_anim);
		mPopupwindow.startAnimation(translateAnimation);
		mPopupwindow.setVisibility(View.GONE);
		mGallery_Layout.removeAllViews();
    }

	/**
	 * Every instance reads the news list of the channel at mChannelIndex, the index of the page it
	 * belongs to.
	 */
	class MyAdapter extends BaseAdapter{
		int mChannelIndex;
		@Override
		public int getCount() {
			// Returns 0 while no channels are loaded or this page's channel has no news list, so
			// the list is empty rather than failing.
			if(mInfo_listModels.size() > 0 && mInfo_listModels.get(mChannelIndex).getNewslist() != null)
				return mInfo_listModels.get(mChannelIndex).getNewslist().size();
			return 0;
		}
		@Override
		public Object getItem(int arg0) {
			// Falls back to the boxed position when the channel entry is null.
			if(mInfo_listModels.get(mChannelIndex) != null)
				return mInfo_listModels.get(mChannelIndex).getNewslist().get(arg0);
			return arg0;
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		@Override
		public View getView(int postion, View convertview, ViewGroup arg2) {
			MyHolder myHolder = null;
			// Holder pattern: the row is inflated once, its child views are cached in the tag, and
			// both are reused as rows scroll.
			if(convertview == null){
				convertview = LayoutInflater.from(LectureActivityold.this).inflate(R.layout.activity_lecture_list_item, null);
				myHolder = new MyHolder();
				myHolder.im = (ImageView) convertview.findViewById(R.id.im);
				myHolder.title = (TextView) convertview.findViewById(R.id.title);
				myHolder.time = (TextView) convertview.findViewById(R.id.time);
				myHolder.content = (TextView) convertview.findViewById(R.id.content);
				myHolder.zan = (TextView) convertview.findViewById(R.id.zan);
                myHolder.root = (LinearLayout) convertview.findViewById(R.id.root);
				convertview.setTag(myHolder);
			}else{
				myHolder = (MyHolder)convertview.getTag();
			}
			
			// Same lookup as getCount: the row comes from this page's channel.
			final NewsBean mBean = mInfo_listModels.get(mChannelIndex).getNewslist().get(postion);
			// Without an image path the row shows the app logo; otherwise the relative path is
			// appended to Constant.SERVER_HOST and loaded by mImagetLoader.
			if(TextUtils.isEmpty(mBean.getTitle_img())){
				myHolder.im.setImageResource(R.drawable.logo);
			}else{
				 mImagetLoader.displayImage(Constant.SERVER_HOST+mBean.getTitle_img(), myHolder.im);
			}
			myHolder.title.setText(mBean.getTitle());
			myHolder.time.setText(mBean.getRelease_date());
			myHolder.content.setText(mBean.getDescription());
			// Concatenating with an empty string turns the comment count into text.
			myHolder.zan.setText(""+mBean.getComment_num());
			// The listener is set on every bind, so a reused row opens the item it now shows
			// rather than an earlier one.
			myHolder.root.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("ListView_id", mBean.getId());
					intent.setClass(LectureActivityold.this, LectureDetailsActivity.class);
					startActivity(intent);
				}
			});
			
			return convertview;
		}
		/**
		 * Opens ImagePagerActivity with the URL array and the start position as extras.
		 */
		private void imageBrower(int position, String[] urls) {
	        Intent intent = new Intent(LectureActivityold.this, ImagePagerActivity.class);
	        intent.putExtra("image_urls", urls);
	        intent.putExtra("image_index", position);
	        startActivity(intent);
	    }
		class MyHolder{
			ImageView im;
			TextView title;
			TextView time;
			TextView content;
			TextView zan;
            LinearLayout root;
		}
	}
	/**
	 *新闻ViewPagerAdapter
	 */
	public class MyViewPagerAdapter extends PagerAdapter{
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			// Pages are prebuilt, so the existing view is attached and returned as the page key;
			// isViewFromObject then matches it by identity.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Before the pages exist, the current item is 0 but mMyAdapterList is empty; the check
			// skips the refresh then. Otherwise only the visible page's list is refreshed.
			if (mViewPager.getCurrentItem() < mMyAdapterList.size()) {
				mMyAdapterList.get(mViewPager.getCurrentItem()).notifyDataSetChanged();
			}
			super.notifyDataSetChanged();
		}
	}
	
}
