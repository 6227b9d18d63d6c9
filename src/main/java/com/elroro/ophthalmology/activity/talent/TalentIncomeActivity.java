/*
 * Shows the income screen: sets up a title bar whose back button closes the activity, then looks
 * up the photo, QR code, name and amount views and two income rows from the layout.
 */
package com.elroro.ophthalmology.activity.talent;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.view.TitleBar;
import com.visionly.doctor.R;

/**
 * 收入
 * 
 */
public class TalentIncomeActivity extends BaseUserActivity {

	private ImageView photoView;// 头像
	private ImageView codeView;// 二维码

	private TextView nameView;// 名字
	private TextView moneyView;// 金额

	/**
	 * Each income row pairs a count view with an amount-in-yuan view, and rows 1 and 2 follow the
	 * same id pattern.
	 */
	private TextView income1NumView;// 收入1-数量
	private TextView income1YuanView;// 收入1-人民币

	private TextView income2NumView;// 收入2-数量
	private TextView income2YuanView;// 收入2-人民币

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talent_income);

		initTitleBar();

		initViews();

	}

	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleactionbar);
		titleBar.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		titleBar.setLeftBackground(R.drawable.btn_back);
		titleBar.setTitle("收入");
	}

	/**
	 * Only finds and keeps the views; nothing in this class sets their text or images, so they
	 * show whatever the layout defines.
	 */
	private void initViews() {
		photoView = (ImageView) findViewById(R.id.iv_talent_income_photo);
		codeView = (ImageView) findViewById(R.id.iv_talent_income_code);

		nameView = (TextView) findViewById(R.id.tv_talent_income_name);
		moneyView = (TextView) findViewById(R.id.tv_talent_income_money);

		income1NumView = (TextView) findViewById(R.id.tv_talent_income_1_num);
		income2NumView = (TextView) findViewById(R.id.tv_talent_income_2_num);

		income1YuanView = (TextView) findViewById(R.id.tv_talent_income_1_yuan);
		income2YuanView = (TextView) findViewById(R.id.tv_talent_income_2_yuan);

	}
}
