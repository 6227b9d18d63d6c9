/*
 * Menu of the five favorites categories. Each row opens MyFavoritesListActivity with an integer
 * "type" extra from 1 to 5, and that list uses the number to choose both its request and the
 * detail screen it opens. Rapid repeat taps are filtered out before any screen starts.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elroro.ophthalmology.utils.DoubleClickUtil;
import com.elroro.ophthalmology.view.TitleBar;
import com.visionly.doctor.R;

/**
 * The activity is its own click listener, so all five rows share one onClick that dispatches on
 * the view id.
 */
public class MyFavoritesActivity extends Activity implements View.OnClickListener {
	private RelativeLayout ly_zixun;
	private RelativeLayout ly_jiangtang;
	private RelativeLayout ly_qikan;
	private RelativeLayout ly_zhinan;
	private RelativeLayout ly_tupu;

	TitleBar mBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);
		setTitle();
		initView();
	}

	private void initView() {
		ly_zixun = (RelativeLayout) findViewById(R.id.ly_zixun);
		ly_zixun.setOnClickListener(this);

		ly_jiangtang = (RelativeLayout) findViewById(R.id.ly_jiangtang);
		ly_jiangtang.setOnClickListener(this);

		ly_qikan = (RelativeLayout) findViewById(R.id.ly_qikan);// 期刊
		ly_qikan.setOnClickListener(this);

		ly_zhinan = (RelativeLayout) findViewById(R.id.ly_zhinan);// 指南
		ly_zhinan.setOnClickListener(this);

		ly_tupu = (RelativeLayout) findViewById(R.id.ly_tupu);// 图谱
		ly_tupu.setOnClickListener(this);
	}

	private void setTitle() {
		mBar = (TitleBar) findViewById(R.id.titleactionbar);
		mBar.setTitle("我的收藏");
		mBar.setLeftBackground(R.drawable.btn_back);
		mBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBar.setRigtHide();
	}

	@Override
	public void onClick(View v) {
		// A tap that DoubleClickUtil reports as a fast repeat is dropped, so a double tap opens
		// only one list.
		if (DoubleClickUtil.isFastDoubleClick()) {
			return;
		}
		// One intent is built before the switch; a view id that matches no case starts nothing.
		Intent i = new Intent(MyFavoritesActivity.this, MyFavoritesListActivity.class);
		switch (v.getId()) {
		case R.id.ly_zixun:
			// Row-to-type mapping: 1 zixun, 2 jiangtang, 3 qikan, 4 zhinan, 5 tupu;
			// MyFavoritesListActivity switches on these same numbers.
			i.putExtra("type", 1);
			startActivity(i);
			break;
		case R.id.ly_jiangtang:
			i.putExtra("type", 2);
			startActivity(i);
			break;
		case R.id.ly_qikan:
			i.putExtra("type", 3);
			startActivity(i);
			break;
		case R.id.ly_zhinan:
			i.putExtra("type", 4);
			startActivity(i);
			break;
		case R.id.ly_tupu:
			i.putExtra("type", 5);
			startActivity(i);
			break;
		}
	}
}
