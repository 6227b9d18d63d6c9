/*
 * Home screen of the tools section: it offers five reference screens through a grid and also
 * through a set of labelled rows, and both routes start the same five activities. The grid draws
 * its cells from mArr and maps each cell index to a screen. The rows route their clicks and their
 * labels' clicks through one onClick. The title bar's left button goes back to MainActivity and
 * closes this screen.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.view.MyGridLayout;
import com.visionly.doctor.R;

public class ToolsActivity extends BaseActivity implements View.OnClickListener {

	private MyGridLayout mGridView;
	private LinearLayout ykjc1, ykcyyp1, ykcyjs1, ykcyyw1, ykcyzcz1;
	private TextView ykjc, ykcyyp, ykcyjs, ykcyyw, ykcyzcz;
	/**
	 * Grid labels in cell order. The sixth, empty entry gives the grid an extra cell, whose icon
	 * and text getView hides.
	 */
	private String mArr[] = { "眼科检查", "眼科常用计算", "眼科常用药品", "眼科常用英文", "眼科常用正常值", "" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools);
		initTitle();
		initView();
	}

	private void initView() {

		this.mGridView = (MyGridLayout) this.findViewById(R.id.list);
		// Each cell is inflated fresh from tools_item with the same icon and its label from mArr.
		// getCount ties the number of cells to the length of mArr.
		this.mGridView.setGridAdapter(new MyGridLayout.GridAdatper() {
			public View getView(int index) {
				View view = ToolsActivity.this.getLayoutInflater().inflate(
						R.layout.tools_item, null);
				ImageView iv = (ImageView) view.findViewById(R.id.iv);
				TextView tv = (TextView) view.findViewById(R.id.tv);
				iv.setImageResource(R.drawable.actions_booktag);
				tv.setText(mArr[index]);
				// the last cell is an empty placeholder
				if (index == 5) {
					iv.setVisibility(View.GONE);
					tv.setVisibility(View.GONE);
				}
				return view;
			}

			public int getCount() {
				return mArr.length;
			}
		});

		this.mGridView
				.setOnItemClickListener(new MyGridLayout.OnItemClickListener() {
					public void onItemClick(View v, int index) {
						// The order of cases differs from the order of the row handler below: grid
						// index 1 opens RenGongJTActivity and index 2 opens EyeUseDrugsActivity.
						// Index 5, the hidden cell, matches no case, so a tap on it does nothing.
						switch (index) {
						case 0:
							startActivity(new Intent(ToolsActivity.this,
									CheckEyeActivity.class));
							break;
						case 1:
							startActivity(new Intent(ToolsActivity.this,
									RenGongJTActivity.class));
							break;
						case 2:
							startActivity(new Intent(ToolsActivity.this,
									EyeUseDrugsActivity.class));
							break;
						case 3:
							startActivity(new Intent(ToolsActivity.this,
									EyeUseEnglishActivity.class));
							break;
						case 4:
							startActivity(new Intent(ToolsActivity.this,
									EyeUseNormalValueActivity.class));
							break;
						}
					}
				});

		// Both the labels and the rows that hold them are registered, so that a tap on either one
		// reaches onClick.
		ykjc = (TextView) findViewById(R.id.ykjc);
		ykcyyp = (TextView) findViewById(R.id.ykcyyp);
		ykcyjs = (TextView) findViewById(R.id.ykcyjs);
		ykcyyw = (TextView) findViewById(R.id.ykcyyw);
		ykcyzcz = (TextView) findViewById(R.id.ykcyzcz);
		ykjc.setOnClickListener(this);
		ykcyyp.setOnClickListener(this);
		ykcyjs.setOnClickListener(this);
		ykcyyw.setOnClickListener(this);
		ykcyzcz.setOnClickListener(this);

		ykjc1 = (LinearLayout) findViewById(R.id.ykjc1);
		ykcyyp1 = (LinearLayout) findViewById(R.id.ykcyyp1);
		ykcyjs1 = (LinearLayout) findViewById(R.id.ykcyjs1);
		ykcyyw1 = (LinearLayout) findViewById(R.id.ykcyyw1);
		ykcyzcz1 = (LinearLayout) findViewById(R.id.ykcyzcz1);
		ykjc1.setOnClickListener(this);
		ykcyyp1.setOnClickListener(this);
		ykcyjs1.setOnClickListener(this);
		ykcyyw1.setOnClickListener(this);
		ykcyzcz1.setOnClickListener(this);
	}

	private void initTitle() {
		((TextView) findViewById(R.id.titlebar_centerview)).setText("工具箱");
		((Button) findViewById(R.id.titlebar_rightview)).setVisibility(View.GONE);
		Button titlebar_leftview = ((Button) findViewById(R.id.titlebar_leftview));
		titlebar_leftview.setBackgroundResource(R.drawable.icon_menu);
		// The left button starts MainActivity and then finishes this activity, so it does not stay
		// on the back stack.
		titlebar_leftview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ToolsActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// A tap on a label is redirected to its parent view, so it only reaches a screen when that
		// parent is one of the five rows. For example, a tap on ykjc is matched through ykjc1 when
		// ykjc1 contains it.
		if (v instanceof TextView) v = (View) v.getParent();
		if (v.getId() == ykjc1.getId()) {
			startActivity(new Intent(ToolsActivity.this, CheckEyeActivity.class));
		} else if (v.getId() == ykcyyp1.getId()) {
			startActivity(new Intent(ToolsActivity.this,
					EyeUseDrugsActivity.class));
		} else if (v.getId() == ykcyjs1.getId()) {
			startActivity(new Intent(ToolsActivity.this,
					RenGongJTActivity.class));
		} else if (v.getId() == ykcyyw1.getId()) {
			startActivity(new Intent(ToolsActivity.this,
					EyeUseEnglishActivity.class));
		} else if (v.getId() == ykcyzcz1.getId()) {
			startActivity(new Intent(ToolsActivity.this,
					EyeUseNormalValueActivity.class));
		}
	}
}
