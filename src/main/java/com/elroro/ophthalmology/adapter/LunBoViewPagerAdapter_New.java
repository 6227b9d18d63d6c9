/*
 * Shows a banner slideshow that advances by itself. setData stores the banner list and a
 * content-type string, then inflates layout_slideshow with one ImageView and one indicator dot per
 * banner. Clicking an image starts a detail, web or Q&A screen, chosen by the content type, or by
 * the banner's own type when the content type is empty. A single-thread scheduler started in the
 * constructor waits eight seconds, then every three seconds posts a message to a Handler, which
 * advances currentIndex and the pager on the handler's thread. The page listener also writes
 * currentIndex, wraps the pager at its ends and moves the focused dot, and a detach shuts the
 * scheduler down until the next attach restarts it.
 */
package com.elroro.ophthalmology.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elroro.ophthalmology.activity.CaseDiscussionDetailsActivity;
import com.elroro.ophthalmology.activity.InfoDetailsActivity;
import com.elroro.ophthalmology.activity.JournalContentDetailsActivity;
import com.elroro.ophthalmology.activity.LectureDetailsActivity;
import com.elroro.ophthalmology.activity.ScientificDetailsActivity;
import com.elroro.ophthalmology.activity.ShiGuangDetailsActivity;
import com.elroro.ophthalmology.activity.WebADActivity;
import com.elroro.ophthalmology.activity.WebViewActivity;
import com.elroro.ophthalmology.activity.WebViewActivity_meeting;
import com.elroro.ophthalmology.activity.talent.TalentAnsweredActivity;
import com.elroro.ophthalmology.activity.talent.TalentDetailActivity;
import com.elroro.ophthalmology.bean.BannersBean;
import com.visionly.doctor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.ApiConfig;
import unnamed.ImageLoader2;

public class LunBoViewPagerAdapter_New extends FrameLayout {
	private Context context;

	private List<ImageView> imageViews;
	private List<View> dotViews;
	private ScheduledExecutorService scheduler;
	private ArrayList<BannersBean> banners;

	private ViewPager viewPager;
	private int currentIndex = 0;
	/**
	 * Starts empty, so the click handler routes by banner type until setData supplies another
	 * value. TextUtils.isEmpty treats null the same as empty.
	 */
	private String contentType="";
	/**
	 * The step is computed here on the handler's thread rather than in the scheduler task. With 4
	 * banners, index 3 steps to (3+1)%4 = 0, which jumps back to the first page.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			currentIndex = (currentIndex + 1) % imageViews.size();
			viewPager.setCurrentItem(currentIndex);
		}
	};

	public LunBoViewPagerAdapter_New(Context context) {
		this(context, null);
	}

	// constructor
	public LunBoViewPagerAdapter_New(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LunBoViewPagerAdapter_New(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		// Starts before any banners exist, and AutoSlideTask returns while viewPager is still
		// null.
		startAutoSlide();
	}

	/**
	 * Replaces child views, so it must run on the UI thread. contentType selects the click routing
	 * for every banner in the list.
	 */
	public void setData(ArrayList<BannersBean> banners,String contentType) {
		this.banners = banners;
		this.contentType=contentType;
		initViews(context);
	}

	private void startAutoSlide() {
		scheduler = Executors.newSingleThreadScheduledExecutor();
		// The first step comes 8 seconds after start, and each later step comes 3 seconds after
		// the one before.
		scheduler.scheduleAtFixedRate(new AutoSlideTask(), 8, 3,
				TimeUnit.SECONDS);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor's scheduler is reused on the first attach, and a new one is made only
		// once a detach has shut the old one down.
		if (scheduler == null || scheduler.isShutdown()) {
			startAutoSlide();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Once shut down, the scheduler reports isShutdown, which is what makes onAttachedToWindow
		// create a fresh one.
		if (scheduler != null) {
			scheduler.shutdownNow();
		}
	}

	

	private void initViews(Context context) {
		if (banners == null || banners.size() == 0)
			return;
		LayoutInflater inflater = LayoutInflater.from(context);
		// The old pages, dots and pager are dropped before a fresh layout is inflated, so repeated
		// setData calls do not stack slideshows.
		removeAllViews();
		inflater.inflate(R.layout.layout_slideshow, this, true);

		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		dotLayout.removeAllViews();

		ImageView view;
		imageViews = new ArrayList<ImageView>();
		dotViews = new ArrayList<View>();
		int len = banners.size();
		for (int i = 0; i < len; i++) {
			view = new ImageView(context);
			final BannersBean banner = banners.get(i);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViews.add(view);
			// Each listener captures its own banner. The intent field belongs to this one image's
			// listener and is reassigned in every branch that starts a screen.
			view.setOnClickListener(new OnClickListener() {

				Intent intent ;
				
				@Override
				public void onClick(View v) {
				
					// An empty content type routes by banner.getType(). Every branch adds
					// FLAG_ACTIVITY_NEW_TASK, which lets startActivity work when context is not an
					// Activity.
					if(TextUtils.isEmpty(contentType)){
						if (banner.getType().equals("2")) {
							intent = new Intent(context,
									CaseDiscussionDetailsActivity.class);
							// Extra keys differ by screen: these detail screens read ListView_id,
							// others read id or qAUid, and the web screens read url.
							intent.putExtra("ListView_id", banner.getContentId());
							intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else if (banner.getType().equals("3")) {
							intent = new Intent(context,
									JournalContentDetailsActivity.class);
							intent.putExtra("id", banner.getContentId());
							intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else if (banner.getType().equals("5")) {
							intent = new Intent(context,
									LectureDetailsActivity.class);
							intent.putExtra("ListView_id", banner.getContentId());
							intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}else if(banner.getType().equals("6")){
							intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("url", banner.getUrl());
							intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}else if (banner.getType().equals("8")) {
							intent = new Intent(context,
									ScientificDetailsActivity.class);
							intent.putExtra("ListView_id", banner.getContentId());
							intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else if (banner.getType().equals("10")){
							intent = new Intent(context, WebViewActivity_meeting.class);
							// This branch passes the banner's own id rather than its content id.
							intent.putExtra("id", banner.getId());
							intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}else if (banner.getType().equals("11")){
							intent = new Intent(context, ShiGuangDetailsActivity.class);
							intent.putExtra("id", banner.getContentId());
							intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}else if (banner.getType().equals("12")) {//广告
							// Types 12 and 13, and any type not matched above, all open
							// WebADActivity with the banner URL.
							intent = new Intent(context, WebADActivity.class);
							intent.putExtra("url", banner.getUrl());
							intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}else if (banner.getType().equals("13")) {
							intent = new Intent(context, WebADActivity.class);
							intent.putExtra("url", banner.getUrl());
							intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}else if (banner.getType().equals("14")) {//资讯
							intent = new Intent(context, InfoDetailsActivity.class);
							intent.putExtra("ListView_id", banner.getContentId());
							intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}else if (banner.getType().equals("15")) {//专属问答
							intent = new Intent(context, TalentAnsweredActivity.class);
							intent.putExtra("id", banner.getContentId());
							intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}else if (banner.getType().equals("16")) {//专属问答
							intent = new Intent(context, TalentAnsweredActivity.class);
							// The answer screen reads its question from the link weishidoctor://?id=N.
							intent.setData(Uri.parse(banner.getUrl()));
							intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}else if (banner.getType().equals("17")) {//专属问答
							intent = new Intent(context, TalentDetailActivity.class);
							// Type 17 identifies its target by the banner's content uid instead of
							// a content id.
							intent.putExtra("qAUid", banner.getContentUid());
							intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}else{
							intent = new Intent(context, WebADActivity.class);
							intent.putExtra("url", banner.getUrl());
							intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					}else if(contentType.equals("zixun")){
						intent = new Intent(context,
								InfoDetailsActivity.class);
						intent.putExtra("ListView_id", banner.getContentId());
						intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}else if(contentType.equals("bingli")){
						intent = new Intent(context,
								CaseDiscussionDetailsActivity.class);
						intent.putExtra("ListView_id", banner.getContentId());
						intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}else if(contentType.equals("keyan")){
						intent = new Intent(context,
								ScientificDetailsActivity.class);
						intent.putExtra("ListView_id", banner.getContentId());
						intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}else if(contentType.equals("shiguang")){
						intent = new Intent(context,
								ShiGuangDetailsActivity.class);
						intent.putExtra("id", banner.getContentId());
						intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}else if(contentType.equals("jiangtang")){//讲堂
						intent = new Intent(context,
								LectureDetailsActivity.class);
						intent.putExtra("ListView_id", banner.getContentId());
						intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}else if(contentType.equals("fenda")){
						if (banner.getType().equals("15")) {//专属问答
							intent = new Intent(context, TalentAnsweredActivity.class);
							intent.putExtra("id", banner.getContentId());
							intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}else if (banner.getType().equals("17")) {//专属问答
							intent = new Intent(context, TalentDetailActivity.class);
							intent.putExtra("qAUid", banner.getContentUid());
							intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else {
							intent = new Intent(context,
									WebViewActivity.class);
							intent.putExtra("url", banner.getUrl());
							intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					}
				}
			});

			view = new ImageView(context);
			// Only the first dot starts focused, matching the pager's initial page 0. Dots are 25
			// by 25 pixels with 20-pixel side margins.
			view.setBackgroundResource(i == 0 ? R.drawable.dot_focus : R.drawable.dot_blur);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					25, 25);
			params.leftMargin = 20;
			params.rightMargin = 20;

			dotViews.add(view);
			dotLayout.addView(view, params);
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setFocusable(true);
		viewPager.setAdapter(new SlidePagerAdapter());

		viewPager.setOnPageChangeListener(new SlidePageChangeListener());
	}

	/**
	 * for play images
	 */
	class AutoSlideTask implements Runnable {

		@Override
		public void run() {
			// no pages yet: nothing to slide
			if (viewPager == null) {
				return;
			}
			// The index and setCurrentItem must be handled on the UI thread, so the step is
			// passed to the handler instead of being applied on the scheduler thread.
			handler.obtainMessage().sendToTarget();
		}

	}

	/**
	 * for sliding page changes the plays img
	 */

	class SlidePageChangeListener implements ViewPager.OnPageChangeListener {

		// keep opr status
		boolean dragging = false;

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// SETTLING sets the flag and DRAGGING clears it, so the wrap to the other end happens
			// only when idle follows a drag that never settled.
			switch (arg0) {
			case ViewPager.SCROLL_STATE_DRAGGING: {
				dragging = false;
				break;
			}
			case ViewPager.SCROLL_STATE_IDLE: {
				if (viewPager.getCurrentItem() == viewPager.getAdapter()
						.getCount() - 1 && !dragging) {
					viewPager.setCurrentItem(0);
				} else if (viewPager.getCurrentItem() == 0 && !dragging) {
					viewPager.setCurrentItem(viewPager.getAdapter().getCount() -1);
				}
				break;
			}
			case ViewPager.SCROLL_STATE_SETTLING: {
				dragging = true;
				break;
			}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {

			// Lets the next automatic step continue from a page the user swiped to.
			currentIndex = position;
			for (int i = 0; i < dotViews.size(); i++) {
				if (i == position) {
					dotViews.get(position).setBackgroundResource(
							R.drawable.dot_focus);
				} else {
					dotViews.get(i).setBackgroundResource(R.drawable.dot_blur);
				}
			}
		}
	}

	class SlidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			ViewPager vp = (ViewPager) container;
			// Detaches only: the ImageView stays in imageViews and is added back when the page is
			// instantiated again.
			vp.removeView(imageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {

			ImageView iv = imageViews.get(position);
			String urll = banners.get(position).getImg();
			if (urll.contains("http://") || urll.contains("https://")) {
				ImageLoader2.with(getContext()).load(urll)
						.thumbnail(0.1f).placeholder(R.drawable.icon_default_shang).into(iv);
			} else {
				ImageLoader2.with(getContext()).load(ApiConfig.BASE_URL + urll)
						.thumbnail(0.1f).placeholder(R.drawable.icon_default_shang).into(iv);
			}
			ViewPager vp = (ViewPager) container;
			vp.addView((View) imageViews.get(position));
			// The page view itself is the key object, which is why isViewFromObject compares by
			// identity.
			return imageViews.get(position);
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so restoreState has nothing to read back.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

	}
}
