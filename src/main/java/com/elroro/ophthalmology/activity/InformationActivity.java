/*
 * Shows news in a horizontally paged set of lists, one page per news channel, with an extra first
 * page that gathers the news of every channel. `onCreate` wires the title bar and the pager, then
 * `getDate` fetches the channel list. The callback fills `mInfo_listModels`, prepends the combined
 * channel, rebuilds the page-indicator dots and creates one page view and one `MyAdapter` per
 * channel. Page i, dot i, adapter i and `mInfo_listModels` entry i all refer to the same channel,
 * so those lists must stay in step. A title-bar button opens a gallery of channel images that
 * jumps to a page.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.adapter.AnimateFirstDisplayListener;
import com.elroro.ophthalmology.bean.NewsBean;
import com.elroro.ophthalmology.model.Info_listModel;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.ImageUtil;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.elroro.ophthalmology.view.XListView;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class InformationActivity extends BaseActivity {
	private Animation translateAnimation = null;
	private LinearLayout mGallery_Layout;
	private LinearLayout mPopupwindow;
	TextView titlebar_centerview;
	private ViewPager mViewPager;
	private MyViewPagerAdapter mViewPagerAdapter;
	private ImageView[] imageViews;
	/**
	 * Holds one channel per page; the entry at index i feeds page i, indicator dot i and the
	 * adapter at index i of `mMyAdapterList`.
	 */
	private List<Info_listModel> mInfo_listModels = new ArrayList<Info_listModel>();
	private Info_listModel mModel;
	private AnimateFirstDisplayListener mAnimateFirstDisplayListener ;
	/**
	 * Holds list adapters in page order; `MyAdapter.channel()` uses an adapter's position here to
	 * pick its channel, so entries must be added in the same order as `mListViews`.
	 */
	private List<MyAdapter> mMyAdapterList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lecture);
		mMyAdapterList=new ArrayList<MyAdapter>();
		mAnimateFirstDisplayListener= new AnimateFirstDisplayListener();
		initTitle();
		initView();
		// Runs after `initView`, because the response callback needs `mViewPagerAdapter`,
		// `mViewPager` and the title view.
		getDate();
	}

	private void getDate() {
		setWaitVisble();
		// This model becomes the extra first channel once the response has been merged.
		mModel = new Info_listModel();
		mModel.setChannel_name("最新");
		NetUtil.getInfo_list(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				setWaitGone();
				String responseSting;
				try {
					responseSting = new String(responseBody, "UTF-8");
					System.out.println("responseSting-->" + responseSting);
					List<Info_listModel> parsed = ParserJson.Info_listParser(responseSting);
					if (null != parsed) {
						mInfo_listModels = parsed;
						// Cleared before refilling so news from an earlier response is not counted
						// twice.
						newslist.clear();
						// Collects every channel's news in channel order. For example, channels
						// with 3 and 2 items give 5 entries, and the combined channel then sits at
						// index 0 of 3.
						for (int i = 0; i < mInfo_listModels.size(); i++) {
							if (mInfo_listModels.get(i).getNewslist() != null
									&& mInfo_listModels.get(i).getNewslist().size() > 0) {
								newslist.addAll(mInfo_listModels.get(i).getNewslist());
							}
						}
						// Prepend a combined channel holding the news of all channels
						if (newslist.size() > 0) {
							mModel.setNewslist(newslist);
							mInfo_listModels.add(0, mModel);
							// Dots are rebuilt only after the combined channel is prepended, so
							// their count matches the page count.
							init_zhishi();
							InfalteView();
							titlebar_centerview.setText(mInfo_listModels.get(0).getChannel_name());
						}

					}
				} catch (UnsupportedEncodingException e1) {

					e1.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure only the loading view is hidden, so the pager keeps no pages.
				setWaitGone();
			}
		});
	}

	/**
	 * Builds the page views in channel order; each call to `getListItemView` also appends the
	 * matching adapter, which keeps page i tied to channel i.
	 */
	private void InfalteView() {
		for (int i = 0; i < mInfo_listModels.size(); i++) {
			View view = getListItemView();
			mListViews.add(view);
		}
		setWaitGone();
		
		// The limit equals the page count, so every page stays attached once created.
		// The overridden notifyDataSetChanged also refreshes the current page's list adapter,
		// which the loop above has just created.
		mViewPagerAdapter.notifyDataSetChanged();
		mViewPager.setOffscreenPageLimit(mListViews.size());
	}

	/**
	 * Inflates one page holding an `XListView` with pull-to-refresh and load-more turned off, and
	 * registers its adapter at the next index of `mMyAdapterList`.
	 */
	private View getListItemView() {
		View view = getLayoutInflater().inflate(R.layout.activity_viewpager_list_item, null);
		XListView list = (XListView)view.findViewById(R.id.xlist);
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(false);
		MyAdapter myAdapter=new MyAdapter();
		mMyAdapterList.add(myAdapter);
		list.setAdapter(myAdapter);
		return view;
	}

	private void SetNetError() {
		((LoadingView) findViewById(R.id.LoadingView)).SetNetErro();
	}

	private void setWaitVisble() {
		((LoadingView) findViewById(R.id.LoadingView)).setVisibility(View.VISIBLE);
	}

	private void setWaitGone() {
		((LoadingView) findViewById(R.id.LoadingView)).setVisibility(View.GONE);
	}

	TitleBar mBar;

	private void initView() {
		mGallery_Layout = (LinearLayout) findViewById(R.id.id_gallery);
		mPopupwindow = (LinearLayout) findViewById(R.id.popupwindow);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPagerAdapter = new MyViewPagerAdapter();
		mViewPager.setAdapter(mViewPagerAdapter);
		// The pager has no pages yet at this point; they appear when `InfalteView` notifies the
		// adapter.
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void initTitle() {
		titlebar_centerview = (TextView) findViewById(R.id.titlebar_centerview);
		titlebar_centerview.setText("惟视资讯");
		// Toggles the channel gallery popup, but only once channels have loaded; otherwise a toast
		// is shown.
		findViewById(R.id.titlebar_rightview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mInfo_listModels.size() > 0) {
					if (mInfo_listModels.size() > 0) {
						if (mPopupwindow.getVisibility() == View.VISIBLE) {
							dismissPop();
						} else {
							showPop();
							// The gallery is rebuilt on each opening, one image cell per channel,
							// and `dismissPop` empties it again. Each cell's tag holds its channel
							// index.
							for (int j = 0; j < mInfo_listModels.size(); j++) {
								Info_listModel channeModel = mInfo_listModels.get(j);
								View view = LayoutInflater.from(InformationActivity.this).inflate(
										R.layout.gallery_item, mGallery_Layout, false);
								final ImageView textView = (ImageView) view.findViewById(R.id.textView);
								textView.setTag(j);

								ImageLoader.getInstance().displayImage(Constant.SERVER_HOST + channeModel.getChannel_img(),
										textView, ImageUtil.getImageOptions(j), mAnimateFirstDisplayListener);
								mGallery_Layout.addView(view);
								textView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dismissPop();
										// The tag set above is the page index, so tapping the
										// third image selects page 2.
										int i = (Integer) textView.getTag();
										mViewPager.setCurrentItem(i);
									}
								});
							}
							mPopupwindow.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dismissPop();
								}
							});
						}
					} else {
						Toast.makeText(InformationActivity.this, "暂无分类", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(InformationActivity.this, "暂无分类", Toast.LENGTH_SHORT).show();
				}
			}
		});
		findViewById(R.id.titlebar_add).setVisibility(View.INVISIBLE);
		// At this point `mInfo_listModels` is empty, so this clears the indicator container and
		// creates no dots.
		init_zhishi();
		mBar = (TitleBar) findViewById(R.id.titleactionbar);
		mBar.setRigt_0Background(R.drawable.search_icon);
		mBar.setRight_0OnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InformationActivity.this, SearchListActivity.class);
				// Tells the search screen which kind of content to search.
				intent.putExtra("type", "zhixun");
				startActivity(intent);
			}
		});
	}

	/**
	 * Recreates the indicator dots, one per channel, with the first one focused to match page 0,
	 * which is shown after a load. `imageViews` is replaced each time, so `onPageSelected` always
	 * sees the current count.
	 */
	private void init_zhishi() {

		LinearLayout viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		viewGroup.removeAllViews();
		imageViews = new ImageView[mInfo_listModels.size()];
		for (int i = 0; i < mInfo_listModels.size(); i++) {
			LinearLayout.LayoutParams minParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			minParams.setMargins(10, 0, 0, 0);
			ImageView imageView = new ImageView(InformationActivity.this);
			ViewGroup.LayoutParams params = new RadioGroup.LayoutParams(15, 15);
			imageView.setLayoutParams(params);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			viewGroup.addView(imageViews[i], minParams);
		}
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		private int mPreIndex = -1;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			System.out.println("----------------------->" + arg0);
			// The title follows the selected channel, reading the same list the pages were built
			// from.
			titlebar_centerview.setText(mInfo_listModels.get(arg0).getChannel_name());
			// Each MyAdapter reads the channel of its own page; the newly selected page's list is
			// refreshed after each page change.
			mViewPagerAdapter.notifyDataSetChanged();
			// Focuses the selected dot and unfocuses all others. For example, with 3 pages and
			// arg0 = 1, dot 1 is focused and dots 0 and 2 are unfocused.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setBackgroundResource(R.drawable.page_indicator_focused);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}
		}
	}

	public class MyViewPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages come from the long-lived `mListViews` list, so destroying a page only detaches
			// it from the pager; the view and its adapter are kept.
			container.removeView(mListViews.get(position));

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the view itself as the page key, which is why `isViewFromObject` compares by
			// identity.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object arg1) {
			return view == arg1;
		}
		@Override
		public void notifyDataSetChanged() {
			// Needs an adapter at the current index, so this may only run after `InfalteView` has
			// created the adapters.
			mMyAdapterList.get(mViewPager.getCurrentItem()).notifyDataSetChanged();
			super.notifyDataSetChanged();
		}
	}

	private void showPop() {
		// The right icon swaps to mark the popup as open; `dismissPop` restores the white icon.
		mBar.setRigtBackground(R.drawable.icon_r);
		mPopupwindow.setVisibility(View.VISIBLE);
		translateAnimation=AnimationUtils.loadAnimation(this,R.anim.popshow_anim);
		mPopupwindow.startAnimation(translateAnimation);
	}

	private void dismissPop() {
		mBar.setRigtBackground(R.drawable.icon_r_white);
		translateAnimation=AnimationUtils.loadAnimation(this,R.anim.pophidden_anim);
		mPopupwindow.startAnimation(translateAnimation);
		mPopupwindow.setVisibility(View.GONE);
		// Removing the cells here keeps the next `showPop` from adding a second copy of every
		// channel.
		mGallery_Layout.removeAllViews();
	}

	private List<View> mListViews = new ArrayList<View>();
	private ArrayList<NewsBean> newslist = new ArrayList<NewsBean>();

	/**
	 * Rows come from the channel of the page that owns this adapter, found by its index in
	 * mMyAdapterList.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Returns 0 before any channels exist, because `channel()` would otherwise index an
			// empty list.
			return (mInfo_listModels.size()>0 && channel().getNewslist()!=null) ? channel().getNewslist().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			if(channel()!=null)
			return channel().getNewslist().get(position);
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Looks up this adapter's index in `mMyAdapterList` and uses it as the channel index; this
		 * works only because adapters are appended in page order.
		 */
		private Info_listModel channel() {
			return mInfo_listModels.get(mMyAdapterList.indexOf(this));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder myHolder;
			// Reuses the row's holder when the list recycles a view, so the lookups run once per
			// inflated row.
			if (convertView == null) {
				convertView = LayoutInflater.from(InformationActivity.this).inflate(R.layout.activity_lecture_list_item,null);
				myHolder = new MyHolder();
				myHolder.im = (ImageView) convertView.findViewById(R.id.im);
				myHolder.title = (TextView) convertView.findViewById(R.id.title);
				myHolder.time = (TextView) convertView.findViewById(R.id.time);
				myHolder.content = (TextView) convertView.findViewById(R.id.content);
				myHolder.zan = (TextView) convertView.findViewById(R.id.zan);
				myHolder.root = (LinearLayout) convertView.findViewById(R.id.root);
				convertView.setTag(myHolder);
			} else {
				myHolder = (MyHolder) convertView.getTag();
			}
			final NewsBean mBean = channel().getNewslist().get(position);
			// A news item without a title image shows the app logo instead of loading from the
			// server.
			if (TextUtils.isEmpty(mBean.getTitle_img())) {
				myHolder.im.setImageResource(R.drawable.logo);
			} else {
				mImagetLoader.displayImage(Constant.SERVER_HOST + mBean.getTitle_img(), myHolder.im);
			}
			myHolder.title.setText(mBean.getTitle());
			myHolder.time.setText(mBean.getRelease_date());
			// The row shows the name of the page's channel, so every row on the combined first
			// page shows that page's name rather than the item's own channel.
			myHolder.content.setText(channel().getChannel_name());
			myHolder.zan.setText("" + mBean.getComment_num());

			myHolder.root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The detail screen receives only the news id under this key.
					intent.putExtra("ListView_id", mBean.getId());
					intent.setClass(InformationActivity.this, InfoDetailsActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}

		@SuppressWarnings("unused")
		private void imageBrower(int position, String[] urls) {
			Intent intent = new Intent(InformationActivity.this, ImagePagerActivity.class);
			intent.putExtra("image_urls", urls);
			intent.putExtra("image_index", position);
			startActivity(intent);
		}

		class MyHolder {
			ImageView im;
			TextView title;
			TextView time;
			TextView content;
			TextView zan;
			LinearLayout root;
		}
	}
}
