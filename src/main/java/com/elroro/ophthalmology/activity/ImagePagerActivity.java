/*
 * Builds one ImageView per page on demand and hands each to the shared ImageLoader, removing the
 * views of pages the pager drops. A text view shows the current page as a 1-based count over the
 * total and is updated whenever the pager settles on a new page.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.visionly.doctor.R;

/**
 * Full-screen pager over the pictures in "image_urls" (web addresses or local file paths),
 * opened at "image_index". A tap closes it.
 */
public class ImagePagerActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		final String[] urls = getIntent().getStringArrayExtra("image_urls");
		int index = getIntent().getIntExtra("image_index", 0);
		final TextView indicator = (TextView) findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// Requires the "image_urls" extra; without it urls is null.
				return urls.length;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ImagePagerActivity.this);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				String url = urls[position];
				ImageLoader.getInstance().displayImage(url.startsWith("/") ? "file://" + url : url, imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page view itself is the key returned by instantiateItem.
				return view == object;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicator.setText((position + 1) + "/" + urls.length);
			}
		});
		pager.setCurrentItem(index);
		// onPageSelected does not fire when the pager stays on page 0, so the text is set here as
		// well; index 2 of 5 pictures reads "3/5".
		indicator.setText((index + 1) + "/" + urls.length);
	}
}
