/*
 * Shows an image slideshow that advances by itself inside a FrameLayout. setData inflates
 * layout_slideshow and builds one full-size ImageView and one indicator dot per bean, and clicking
 * an image opens ShiGuangDetailsActivity with that bean's id. A single-thread scheduler, started
 * in the constructor, advances currentIndex every three seconds and posts a message to a Handler,
 * which moves the ViewPager on the thread that built this view. The scheduler thread, the handler
 * and the page listener share currentIndex under the lock of this view instance. Detaching shuts
 * the scheduler down and drops pending messages, and reattaching starts a new scheduler.
 */
package com.elroro.ophthalmology.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elroro.ophthalmology.activity.ShiGuangDetailsActivity;
import com.elroro.ophthalmology.bean.ShiGuangLunBoBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.visionly.doctor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.ApiConfig;

public class LunBoViewPagerAdapter extends FrameLayout {
	private Context context;

	private List<ImageView> imageViews;
	private List<View> dotViews;
	private ScheduledExecutorService scheduler;
	/**
	 * Source beans in page order: index i of this array belongs to page i, to its ImageView and to
	 * its dot.
	 */
	private ShiGuangLunBoBean[] data;

	private ViewPager viewPager;
	/**
	 * Holds the page the slideshow shows or is moving to. The scheduler thread and onPageSelected
	 * both write it, so every access holds the lock on this view.
	 */
	private int currentIndex = 0;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	/**
	 * Created with the no-argument constructor, so it delivers messages to the looper of the
	 * thread that constructs this view, and the scheduler thread never calls setCurrentItem
	 * itself.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			synchronized (LunBoViewPagerAdapter.this) {
				viewPager.setCurrentItem(currentIndex);
			}
		}
	};

	public LunBoViewPagerAdapter(Context context) {
		this(context, null);
	}

	// constructor
	public LunBoViewPagerAdapter(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LunBoViewPagerAdapter(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		imageLoader = ImageLoader.getInstance();
		// Loading, an empty URI and a failed load all show icon_default, and loaded images are
		// cached in memory and on disc.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default)
				.showImageForEmptyUri(R.drawable.icon_default)
				.showImageOnFail(R.drawable.icon_default).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// Starts before any data exists, and the task returns early until setData has built the
		// pager.
		startAutoSlide();
	}

	/**
	 * Rebuilds every page from the given array. It replaces child views, so it has to be called on
	 * the UI thread.
	 */
	public void setData(ShiGuangLunBoBean[] data) {
		this.data = data;
		initViews(context);
	}

	/**
	 * Returns without touching the layout when data is null or empty, so viewPager stays null and
	 * the slide task does nothing. Each non-empty call replaces this view's children with a
	 * freshly inflated slideshow layout.
	 */
	private synchronized void initViews(Context context) {
		if(data==null||data.length==0)return;
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.layout_slideshow, this, true);

		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		dotLayout.removeAllViews();

		ImageView view;
		imageViews = new ArrayList<ImageView>();
		dotViews = new ArrayList<View>();
		int len = data.length;
		for (int i = 0; i < len; i++) {
			view = new ImageView(context);
			final ShiGuangLunBoBean bean = data[i];
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViews.add(view);
			// The listener captures this iteration's bean, so each image opens the detail screen
			// for its own id.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("id", bean.getId());
					i.setClass(context, ShiGuangDetailsActivity.class);
					context.startActivity(i);
				}
			});

			view = new ImageView(context);

			// Sizes are in pixels: each dot is 25 by 25, with a margin of 20 on each side.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					25, 25);
			params.leftMargin = 20;
			params.rightMargin = 20;

			view.setBackgroundResource(i == 0 ? R.drawable.dot_focus : R.drawable.dot_blur);
			dotViews.add(view);
			dotLayout.addView(view, params);
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setFocusable(true);
		viewPager.setAdapter(new SlidePagerAdapter());

		viewPager.setOnPageChangeListener(new SlidePageChangeListener());
	}

	/**
	 * start running plays images
	 */
	private void startAutoSlide() {

		scheduler = Executors.newSingleThreadScheduledExecutor();
		// first run after 3 seconds, then every 3 seconds
		scheduler.scheduleAtFixedRate(new AutoSlideTask(), 3, 3,
				TimeUnit.SECONDS);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor already started a scheduler, so the first attach keeps it, and a new one
		// is created only after a detach has shut the old one down.
		if (scheduler == null || scheduler.isShutdown()) {
			startAutoSlide();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		scheduler.shutdownNow();
		// Removing queued messages stops a step posted just before shutdown from moving the pager
		// after the view is detached.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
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
			synchronized (LunBoViewPagerAdapter.this) {

				// imageViews is non-empty whenever viewPager is set, so the modulo never divides
				// by zero. With 3 pages, index 2 becomes (2+1)%3 = 0 and the pager jumps back to
				// the first page.
				currentIndex = (currentIndex + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget();
			}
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
			// The flag is cleared when a drag starts and set when settling starts, so an idle
			// state reached through settling never wraps. Only an idle that follows a drag with no
			// settling phase jumps from the last page to 0, or from page 0 to the last.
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

			synchronized (LunBoViewPagerAdapter.this) {
				// Storing the selected page lets the next automatic step continue from a page the
				// user swiped to.
				currentIndex = position;
			}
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
			// Only detaches the view: the ImageView stays in imageViews and instantiateItem adds
			// it back when the page returns.
			vp.removeView(imageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {

			ImageView iv = imageViews.get(position);
			String url = data[position].getUrl();
			
			
			// The path is always appended to ApiConfig.BASE_URL, and the image is requested again
			// each time the page is instantiated.
			imageLoader.displayImage(ApiConfig.BASE_URL+url, iv,
					displayOptions);
			ViewPager vp = (ViewPager) container;
			vp.addView((View) imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public Parcelable saveState() {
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
