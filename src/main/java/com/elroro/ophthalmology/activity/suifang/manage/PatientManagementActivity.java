/*
 * Hosts the two patient-management pages in a ViewPager: the patient list at index 0 and the group
 * list at index 1. Two tab labels switch pages and also reflect the current page. Tab styling is
 * applied both on a tab click and on page selection, so swiping and tapping keep the labels in
 * step. In the title bar, the left view closes the screen and the right view opens
 * AddPatientCodeActivity.
 */
package com.elroro.ophthalmology.activity.suifang.manage;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.visionly.doctor.R;

import java.util.ArrayList;

/**
 * 患者分组管理界面
 */
public class PatientManagementActivity extends FragmentActivity implements View.OnClickListener {
	private ViewPager viewPager;
	private ArrayList<Fragment> fragments;
	private TextView leftTab;
	private TextView rightTab;
	private PatientManageFragmentLeft leftFragment;
	private PatientManageFragmentRight rightFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patientmanagement);
		initViews();
	}

	private void initViews() {
		ImageView titlebar_leftview = (ImageView) findViewById(R.id.titlebar_leftview);
		titlebar_leftview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titlebar_rightview = (TextView) findViewById(R.id.titlebar_rightview);
		Drawable drawable = getResources().getDrawable(R.drawable.icon_patientmanage_add);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set explicitly;
		// without bounds the icon would not appear.
		drawable.setBounds(0, 0, 46, 80);
		titlebar_rightview.setCompoundDrawables(drawable, null, null, null);
		titlebar_rightview.setPadding(40, 0, 0, 0);
		titlebar_rightview.setCompoundDrawablePadding(10);
		titlebar_rightview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到输入验证码界面
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), AddPatientCodeActivity.class);
				startActivity(intent);
			}
		});
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		leftTab = (TextView) findViewById(R.id.tv_patient_left);
		rightTab = (TextView) findViewById(R.id.tv_patient_right);
		leftTab.setOnClickListener(this);
		rightTab.setOnClickListener(this);
		// Both fragments are created once, and the pager adapter hands them out by position.
		fragments = new ArrayList<Fragment>(2);
		leftFragment = new PatientManageFragmentLeft();
		rightFragment = new PatientManageFragmentRight();
		fragments.add(leftFragment);
		fragments.add(rightFragment);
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
		// The page listener is attached only afterwards, so the left tab is styled directly here.
		viewPager.setCurrentItem(0);
		selectLeftTab();
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	private void selectLeftTab() {
		// The selected tab gets the blue text and the "yes" background; the other tab gets the
		// default text and the "no" background.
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

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// Positions other than 0 and 1 leave the tabs unchanged; the pager holds only these
			// two pages.
			if (arg0 == 0) {
				selectLeftTab();
			} else if (arg0 == 1) {
				selectRightTab();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@Override
	public void onClick(View v) {
		// Styles the tab at once and then moves the pager; if the page changes, onPageSelected
		// applies the same style again.
		switch (v.getId()) {
		case R.id.tv_patient_left:
			selectLeftTab();
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_patient_right:
			selectRightTab();
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}

	}
}
