/*
 * Shows two profile rows under a title bar with a back button; a tap on either row opens
 * ModifyPWActivity, both rows leading to the same screen.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.elroro.ophthalmology.utils.DoubleClickUtil;
import com.elroro.ophthalmology.view.TitleBar;
import com.visionly.doctor.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout modify_user_info;
	private LinearLayout modify_user_pw;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initTitle();
		initView();
	}

	/**
	 * Both rows share this activity as their click listener, and onClick tells them apart by view
	 * id.
	 */
	private void initView() {
		modify_user_info = (LinearLayout) findViewById(R.id.modify_user_info);
		modify_user_pw = (LinearLayout) findViewById(R.id.modify_user_pw);
		modify_user_info.setOnClickListener(this);
		modify_user_pw.setOnClickListener(this);
	}

	private void initTitle() {
		TitleBar mBar = (TitleBar) findViewById(R.id.titleactionbar);
		mBar.setTitle("个人资料");
		mBar.setLeftBackground(R.drawable.btn_back);
		mBar.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mBar.setRigtHide();
	}

	@Override
	public void onClick(View v) {
		// The tap is dropped whenever DoubleClickUtil reports a fast double click, so a quick
		// second tap does not open a second screen.
		if (!DoubleClickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.modify_user_info:
				startActivity(new Intent(this, ModifyPWActivity.class));
				break;
			case R.id.modify_user_pw:
				startActivity(new Intent(this, ModifyPWActivity.class));
				break;
			}
		}
	}
}
