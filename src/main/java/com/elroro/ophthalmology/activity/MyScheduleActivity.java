/*
 * Hosts a two-page ViewPager, with the calendar fragment at index 0 and the schedule fragment at
 * index 1. Two title tabs switch pages, and setTitleValue restyles them on every page change. The
 * adapter's instantiateItem writes back the fragments the FragmentManager actually attaches, so
 * the updata calls on drag and in onRestart reach live instances. The plus button opens
 * NewScheduleActivity, and both fragments refresh in onRestart when this screen comes back.
 */
package com.elroro.ophthalmology.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.fragment.RiChengFrament;
import com.elroro.ophthalmology.fragment.RiLiFrament;
import com.elroro.ophthalmology.utils.ScreenUtil;
import com.visionly.doctor.R;

import java.util.ArrayList;

public class MyScheduleActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager mViewPager;
	private MyPagerAdpter myPagerAdpter;
	private RiChengFrament riChengFrament;
	/**
	 * Insertion order sets page indexes: calendar is 0 and schedule is 1. setTitleValue, onClick
	 * and instantiateItem all assume this.
	 */
	private ArrayList<Fragment> lists = new ArrayList<Fragment>();
	private RiLiFrament riliFrament;
	private TextView mMidTextView;
	private TextView mMidTextView1;
	private TextView mRightText;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule); 
        initTitle();
        initView();
        // Styles the tabs for the starting page; the page listener only fires on later page
        // changes.
        setTitleValue(0);
    }
	
	@SuppressLint("NewApi")
	private void initView() {
		lists.add(riliFrament=new RiLiFrament());
		lists.add(riChengFrament=new RiChengFrament());
		mViewPager = (ViewPager)findViewById(R.id.pager);  
		// With only two pages, a limit of 1 keeps both fragments alive whichever page is shown.
		mViewPager.setOffscreenPageLimit(1);
		myPagerAdpter=new MyPagerAdpter(getFragmentManager(),lists);
        mViewPager.setAdapter(myPagerAdpter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {			
			@Override
			public void onPageSelected(int position) {
				setTitleValue(position);
			}		
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}			
			@Override
			public void onPageScrollStateChanged(int state) {
				// State 1 is ViewPager.SCROLL_STATE_DRAGGING, so the schedule page refreshes as
				// soon as the user starts a swipe.
				if(state==1) {
					riChengFrament.updata();
				}
			}
		});
	}

	private void initTitle() {
		LinearLayout titleLinearLayoutLeft =(LinearLayout)findViewById(R.id.titleLinearLayoutLeft);
		RelativeLayout.LayoutParams mParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
	    // A negative left margin, derived from the spacing dimension divided by 15 and converted
	    // from dip to pixels, shifts the left title section left.
	    mParams.setMargins(-ScreenUtil.dip2px(this, getResources().getDimension(R.dimen.spacing) /15f), 0, 0, 0);
		titleLinearLayoutLeft.setLayoutParams(mParams);
		
		LinearLayout layout =(LinearLayout)findViewById(R.id.titleLinearLayoutmid); 
		ImageView mLeftImage=(ImageView)findViewById(R.id.titlebar_leftview);
		mLeftImage.setVisibility(View.VISIBLE);
		mLeftImage.setBackgroundResource(R.drawable.icon_menu);
		ImageView mright=(ImageView)findViewById(R.id.title_imageView_right);
		mright.setVisibility(View.VISIBLE);
		mright.setBackgroundResource(R.drawable.add_rc);
		mright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Request code 100 marks the new-schedule screen. On return, onRestart
					// refreshes both pages.
					startActivityForResult(new Intent().setClass(MyScheduleActivity.this, NewScheduleActivity.class), 100);
			}
		});
		TextView mLeftTextView=(TextView)findViewById(R.id.title_textView_left_1);
		mLeftTextView.setVisibility(View.VISIBLE);
		mMidTextView=(TextView)findViewById(R.id.title_textView_mid);
		mMidTextView.setVisibility(View.VISIBLE);
		mMidTextView.setText("日历");
		mMidTextView.setTextColor(Color.BLACK);
		mMidTextView.setBackgroundResource(R.drawable.text_right_white_bg);
		mMidTextView1=(TextView)findViewById(R.id.title_textView_mid_1);
		mMidTextView1.setVisibility(View.VISIBLE);
		mMidTextView1.setText("日程");
		mMidTextView1.setTextColor(Color.WHITE);
		mMidTextView1.setBackgroundResource(R.drawable.text_right_bg);
		titleLinearLayoutLeft.setOnClickListener(this);
		mLeftImage.setOnClickListener(this);
		mMidTextView.setOnClickListener(this);
		mMidTextView1.setOnClickListener(this);
	}
	
	private void setTitleValue(int position) {
		// Page 0 gives the calendar tab a black-on-white look and the schedule tab white text; any
		// other position reverses the two.
		if(position==0) {
			mMidTextView1.setTextColor(Color.WHITE);
			mMidTextView1.setBackgroundResource(R.drawable.text_right_bg);
			mMidTextView.setTextColor(Color.BLACK);
			mMidTextView.setBackgroundResource(R.drawable.text_left_white_bg);
		}else {
			mMidTextView.setTextColor(Color.WHITE);
			mMidTextView.setBackgroundResource(R.drawable.text_left_bg);
			mMidTextView1.setTextColor(Color.BLACK);
			mMidTextView1.setBackgroundResource(R.drawable.text_right_white_bg);
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs when the screen comes back from another activity, for example after a schedule is
		// added, so both pages reload.
		riChengFrament.updata();
		riliFrament.updata();
		System.out.println("onRestart---------------");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left title area and the menu icon both just close this screen.
		case R.id.titleLinearLayoutLeft:
			finish();
			break;
		case R.id.titlebar_leftview:
			finish();
			break;
		case R.id.title_textView_mid:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.title_textView_mid_1:
			mViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	class MyPagerAdpter extends FragmentPagerAdapter {
		ArrayList<Fragment> lists;
		public MyPagerAdpter(FragmentManager fm, ArrayList<Fragment> lists) {
			super(fm);
			this.lists = lists;
		}
		@Override
		public Fragment getItem(int position) {	
			return lists.get(position);
		}
		@Override
		public int getCount() {
			return lists.size();
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The FragmentManager may return a fragment it already holds, for example one restored
			// after recreation, rather than the instance from getItem. Storing it back keeps lists
			// and the two fields pointing at attached fragments.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			lists.set(position, f);
			// Any position other than 0 is treated as the schedule page, which holds only because
			// there are exactly two pages.
			if (position == 0) {
				riliFrament = (RiLiFrament) f;
			} else {
				riChengFrament = (RiChengFrament) f;
			}
			return f;
		}
	}
}
