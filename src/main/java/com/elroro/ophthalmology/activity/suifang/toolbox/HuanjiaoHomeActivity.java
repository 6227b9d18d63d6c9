/*
 * A two-tab screen whose ViewPager holds "my" items on page 0 and the library on page 1. The text
 * tabs are kept in step with the page both by tapping and by swiping. When the library fragment
 * finishes loading, it reports its type list through a listener. The activity keeps that list so
 * the create button can pass it to CreateHuanjiaoActivity. An optional "to" target and "liaotian"
 * flag from the launching intent are forwarded to both fragments.
 */
package com.elroro.ophthalmology.activity.suifang.toolbox;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.visionly.doctor.R;

import java.util.ArrayList;

import unnamed.SuiFangType;
import unnamed.OnListLoadedListener;

public class HuanjiaoHomeActivity extends FragmentActivity implements OnClickListener {


	private ArrayList<Fragment>		fragments;
	private HuanjiaoMyFragment		myFragment;
	private HuanjiaoLibraryFragment	libraryFragment;
	private ViewPager				viewPager;
	private TextView				leftTab;
	private TextView				rightTab;
	private TextView				createButton;
	/**
	 * Stays null until the library fragment's listener fires. Before that, the create button
	 * passes a null "typesBean" extra.
	 */
	private ArrayList<SuiFangType>	typesList;
	private String					toTarget;
	private boolean					chatFlag;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_patientmanagement);
		toTarget = this.getIntent().getStringExtra("to");
		chatFlag = this.getIntent().getBooleanExtra("liaotian", false);
		this.initViews();
	}

	private void initViews() {
		TextView titleView = (TextView) this
				.findViewById(R.id.titlebar_centerview);
		titleView.setText("患教信息库");
		ImageView leftImageView = (ImageView) this
				.findViewById(R.id.titlebar_leftview);
		leftImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				HuanjiaoHomeActivity.this.finish();
			}
		});

		createButton = (TextView) this.findViewById(R.id.titlebar_rightview);
		createButton.setText("创建");
		Drawable drawable = getResources().getDrawable(R.drawable.icon_patientmanage_add);
		// setCompoundDrawables draws using the drawable's own bounds, so they must be set here.
		// The icon is 46×80 px.
		drawable.setBounds(0, 0, 46, 80); // 设置边界
		createButton.setCompoundDrawables(drawable, null, null, null); 
		createButton.setPadding(40, 0, 0, 0); 
		createButton.setCompoundDrawablePadding(10); // 设置图片和text之间的间距
		createButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("typesBean", typesList);
				intent.setClass(HuanjiaoHomeActivity.this.getApplicationContext(), CreateHuanjiaoActivity.class);
				HuanjiaoHomeActivity.this.startActivity(intent);
			}
		});
		
		viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		leftTab = (TextView) this.findViewById(R.id.tv_patient_left);
		leftTab.setText("我的患教");
		rightTab = (TextView) this.findViewById(R.id.tv_patient_right);
		rightTab.setText("患教库");
		leftTab.setOnClickListener(this);
		rightTab.setOnClickListener(this);
		// The list index is the page index: 0 is the "my" fragment and 1 is the library.
		fragments = new ArrayList<Fragment>(2);
		// After recreation the pager adapter reuses fragments restored under its own tags.
		String tagPrefix = "android:switcher:" + viewPager.getId() + ":";
		// The numeric suffix matches the pager adapter's default item id, which is the page
		// position.
		myFragment = (HuanjiaoMyFragment) getSupportFragmentManager().findFragmentByTag(tagPrefix + 0);
		if (myFragment == null)
			myFragment = new HuanjiaoMyFragment();
		libraryFragment = (HuanjiaoLibraryFragment) getSupportFragmentManager().findFragmentByTag(tagPrefix + 1);
		if (libraryFragment == null)
			libraryFragment = new HuanjiaoLibraryFragment();
		// Set on both a restored and a new instance, so a restored fragment reports to this
		// activity and not to one that has been destroyed.
		libraryFragment.setListener(new OnListLoadedListener() {
			
			@Override
			public void onListLoaded(ArrayList<SuiFangType> types) {
				setTypes(types);
			}
		});
		// The target is forwarded only when the intent supplied a non-empty "to".
		if (!TextUtils.isEmpty(toTarget)) {
			myFragment.setTarget(toTarget,chatFlag);
			libraryFragment.setSource(toTarget, chatFlag);
		}
		fragments.add(myFragment);
		fragments.add(libraryFragment);
		viewPager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		});
		viewPager.setCurrentItem(0);
		// Called directly because the page listener is only registered on the next line, so
		// selecting page 0 above does not restyle the tabs.
		this.selectLeftTab();
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	private void selectLeftTab() {
		leftTab.setTextColor(getResources().getColor(R.color.text_color_blue));
		rightTab.setTextColor(getResources().getColor(R.color.text_color));
		leftTab.setBackgroundResource(R.drawable.icon_patient_yes);
		rightTab.setBackgroundResource(R.drawable.icon_patient_no);
	}

	private void selectRightTab() {
		rightTab.setTextColor(getResources().getColor(R.color.text_color_blue));
		leftTab.setTextColor(getResources().getColor(R.color.text_color));
		rightTab.setBackgroundResource(R.drawable.icon_patient_yes);
		leftTab.setBackgroundResource(R.drawable.icon_patient_no);
	}

	/**
	 * Keeps the tab styling in step with swipes. Positions other than 0 and 1 are ignored.
	 */
	private ViewPager.OnPageChangeListener	pageChangeListener	= new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int arg0) {
			if (arg0 == 0)
				selectLeftTab();
			else if (arg0 == 1)
				selectRightTab();
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_patient_left:
			selectLeftTab();
			// Styling first and then changing the page is harmless: when the page changes, the
			// listener applies the same style again.
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_patient_right:
			selectRightTab();
			viewPager.setCurrentItem(1);
			break;
		}

	}
	
	/**
	 * Called from the library fragment's listener. It replaces any earlier list, so the create
	 * button always sends the latest one loaded.
	 */
	public void setTypes(ArrayList<SuiFangType> types) {
		typesList = types;
	}
}
