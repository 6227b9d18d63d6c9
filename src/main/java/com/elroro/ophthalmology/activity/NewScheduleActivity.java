/*
 * Lets the user create a reminder with a title, a note, start and end dates and, optionally, a
 * case record, and posts it to the server. onCreate reads an optional case from the intent,
 * initTitle wires the back and confirm buttons, and initView binds the fields and the date-picker
 * dialogs. Choosing a different case goes through AddMrActivity with request code 10, and
 * onActivityResult writes the chosen name and id back into bl_tv and bl_id. The confirm button
 * sends whatever the fields hold at that moment, including bl_id.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.bean.CaseDetailsBean;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.elroro.ophthalmology.view.picker.DatePicker;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class NewScheduleActivity extends Activity{
	
	/** 备注  */
	private EditText bz;
	/** 标题 */
	private EditText bt;
	/** 病历号 */
	private TextView bl_tv;
	/** 开始时间 */
	private TextView start_time_tv;
	/** 结束时间 */
	private TextView end_time_tv;
	/** 选择开始时间 */
	private LinearLayout mSelect_Start_Time;
	/** 选择结束时间 */
	private LinearLayout mSelect_End_Time;
	/** 选择病历 */
	private LinearLayout mSelect_BL;
	/** 病历  */
	private int bl_id = -1;
	/**
	 * Set only from the "mCaseDetailsBean" intent extra; null when the screen is opened without a
	 * case, which leaves the case row hidden and bl_id at -1.
	 */
	private CaseDetailsBean mCaseDetailsBean;
	/**
	 * Created anew for each submit and dismissed in either network callback, so only the latest
	 * request's dialog is held here.
	 */
	private ProgressDialog pd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_schedule);
		// getSerializableExtra yields null when the extra is absent; this must run before
		// initView, which reads the field to decide whether to show the case row.
		mCaseDetailsBean=(CaseDetailsBean) getIntent().getSerializableExtra("mCaseDetailsBean");
		initTitle();
		initView();
	}

	private void initView() {
		bz = (EditText) findViewById(R.id.bz);
		bt = (EditText) findViewById(R.id.bt);
		bl_tv = (TextView) findViewById(R.id.bl);
		mSelect_BL = (LinearLayout) findViewById(R.id.bll_lay);
		// The case-record row shows only for a reminder added from a case, which starts as bl_id;
		// AddMrActivity can pick another. Otherwise -1 is sent as the record id.
		mSelect_BL.setVisibility(View.GONE);
		if (mCaseDetailsBean != null) {
			mSelect_BL.setVisibility(View.VISIBLE);
			bl_tv.setText(mCaseDetailsBean.getCases().getName());
			bl_id = mCaseDetailsBean.getCases().getId();
		}
		mSelect_BL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NewScheduleActivity.this, AddMrActivity.class);
				// Request code 10 is the value onActivityResult checks before accepting a picked
				// case.
				startActivityForResult(intent, 10);
			}
		});
		
		start_time_tv = (TextView) findViewById(R.id.time);
		//选择开始时间
		mSelect_Start_Time = (LinearLayout) findViewById(R.id.select_start_time_ly);
		mSelect_Start_Time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh dialog and DatePicker are built on every tap, so the picker does not
				// keep the previous choice.
				final Dialog dialog = new Dialog(NewScheduleActivity.this, R.style.AiThemeLight);
	            dialog.setContentView(R.layout.pop_view_date);
	            
	            Window dialogWindow = dialog.getWindow();
	            android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	            // Anchors the picker as a full-width sheet at the bottom of the screen, 700 pixels
	            // tall.
	            dialogWindow.setGravity(Gravity.BOTTOM);
	            lp.x = 0; // 新位置X坐标
	            lp.y = 0; // 新位置Y坐标
	            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
	            lp.height = 700; // 高度
	            dialogWindow.setAttributes(lp);
	            dialog.show();
	            
	            TextView ok = (TextView) dialog.getWindow().findViewById(R.id.ok);
	            final DatePicker  datePicker = (DatePicker) dialog.getWindow().findViewById(R.id.datePicker);
	            ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The picker's date string is shown as is and is later sent unchanged as
						// the start time, so its format is whatever DatePicker.getDate returns.
						start_time_tv.setText(datePicker.getDate());
					}
				});
				
			}
		});
		
		// Same dialog setup as the start time, but the result goes into end_time_tv.
		end_time_tv = (TextView) findViewById(R.id.time_end);
		//选择结束时间
		mSelect_End_Time = (LinearLayout) findViewById(R.id.select_end_time_ly);
		mSelect_End_Time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(NewScheduleActivity.this, R.style.AiThemeLight);
	            dialog.setContentView(R.layout.pop_view_date);
	            
	            Window dialogWindow = dialog.getWindow();
	            android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	            dialogWindow.setGravity(Gravity.BOTTOM);
	            lp.x = 0; // 新位置X坐标
	            lp.y = 0; // 新位置Y坐标
	            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
	            lp.height = 700; // 高度
	            dialogWindow.setAttributes(lp);
	            dialog.show();
	            
	            TextView ok = (TextView) dialog.getWindow().findViewById(R.id.ok);
	            final DatePicker  datePicker = (DatePicker) dialog.getWindow().findViewById(R.id.datePicker);
	            ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						end_time_tv.setText(datePicker.getDate());
					}
				});
				
			}
		});
		
	}

	private void initTitle() {
		TextView content_title = (TextView) this.findViewById(R.id.titlebar_centerview);
		content_title.setText("添加提醒");
		Button left_button = (Button) this.findViewById(R.id.titlebar_leftview);
		left_button.setBackgroundResource(R.drawable.icon_back);
		left_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button rightview = (Button) this.findViewById(R.id.titlebar_rightview);
		rightview.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		rightview.setBackgroundResource(R.drawable.duihao);
		rightview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The note is read but never validated, so an empty note is sent as an empty
				// string.
				String bt_str = bt.getText().toString();
				String start_time_str = start_time_tv.getText().toString();
				String end_time_str = end_time_tv.getText().toString();
				String bz_str = bz.getText().toString();
				
				// Checks run in order and stop at the first empty field, so a filled title with no
				// start date shows only the start-time prompt, even if the end date is also
				// missing.
				if (TextUtils.isEmpty(bt_str)) {
					ToastUtil.makeText(NewScheduleActivity.this, "请输入标题");
				} else if (TextUtils.isEmpty(start_time_str)) {
					ToastUtil.makeText(NewScheduleActivity.this, "请选择开始时间");
				} else if (TextUtils.isEmpty(end_time_str)) {
					ToastUtil.makeText(NewScheduleActivity.this, "请选择结束时间");
				}else {
					pd = new ProgressDialog(NewScheduleActivity.this);
					pd.setMessage("请稍后...");
					pd.show();
					// bl_id is -1 unless a case came from the intent or from AddMrActivity.
					NetUtil.set_SHEDULE_ADD(false, bl_id, bt_str, bz_str, start_time_str, end_time_str, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							try {
								// The body is decoded only for logging; any success callback
								// counts as success without parsing the server's reply.
								String responseSting = new String(responseBody,"UTF-8");
								pd.dismiss();
								ToastUtil.makeText(NewScheduleActivity.this, "成功");
								finish();
								System.out.println("responseSting--->"+responseSting);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							// On failure the screen stays open with its input intact, so the user
							// can submit again.
							pd.dismiss();
							ToastUtil.makeText(NewScheduleActivity.this, "网络异常");
						}
					});
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the request code and the result code 200 must match; otherwise the current case is
		// kept. A missing "id_" extra falls back to -1, the same value as no case.
		if (requestCode == 10&& resultCode == 200) {
			bl_tv.setText(data.getStringExtra("name_"));
			bl_id = data.getIntExtra("id_", -1);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
