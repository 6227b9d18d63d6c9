/*
 * Lets a user change their password. The submit button, guarded against fast repeated taps, runs
 * onClickSubtim, which needs all three fields non-empty and the new and confirmed passwords equal
 * before it calls doRegister. doRegister sends the old and new passwords through NetUtil.modifypw.
 * A response code of 1 opens LoginActivity, any other code shows the server's message as a toast,
 * and a network failure shows a fixed retry toast.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elroro.ophthalmology.dialog.CtoDialog;
import com.elroro.ophthalmology.model.ResultModel;
import com.elroro.ophthalmology.utils.CheckUtils;
import com.elroro.ophthalmology.utils.DoubleClickUtil;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.elroro.ophthalmology.view.TitleBar;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class ModifyPWActivity extends Activity implements View.OnClickListener{
	
	 private EditText old_pw,new_pw,sure_pw;
	 private TextView register_finish_btn;
	private TitleBar mBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_modify_pw);
	    setTitle();
	    initView();
	}
	private void setTitle(){
		mBar=(TitleBar)findViewById(R.id.titleactionbar);
		mBar.setTitle("修改密码");
		mBar.setLeftBackground(R.drawable.btn_back);
		mBar.setLeftOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
		mBar.setRigtHide();
	}
	private void initView(){
		old_pw=(EditText)findViewById(R.id.old_pw);
		new_pw=(EditText)findViewById(R.id.new_pw);
		sure_pw=(EditText)findViewById(R.id.sure_pw);
		register_finish_btn=(TextView)findViewById(R.id.modify_finish_btn);
		register_finish_btn.setOnClickListener(this);
	}
	public void onClickSubtim(){
		String old_pws=old_pw.getText().toString();
		String new_pws=new_pw.getText().toString();
		String sure_pws=sure_pw.getText().toString();
			// The empty check comes first, so three empty fields show the empty-password tip
			// rather than the mismatch tip.
			if (CheckUtils.isNotNull(old_pws)&&CheckUtils.isNotNull(new_pws)
					&&CheckUtils.isNotNull(sure_pws)){//非空
				// The comparison is exact and case-sensitive, so "abc" and "abc " count as
				// different and block the request.
				if (new_pws.equals(sure_pws)) {//等于确认
					doRegister();
				}else {
					CtoDialog.showTip(this, "两次密码输入不相同！");
				}
		}else {
			CtoDialog.showTip(this, "密码不能为空！");
		}
	}
	public void doRegister(){
		// Reads the fields again at send time instead of reusing the strings validated in
		// onClickSubtim.
		NetUtil.modifypw(old_pw.getText().toString(),new_pw.getText().toString(),new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String responseSting = new String(responseBody,"UTF-8");
					ResultModel mBean = ParserJson.ResultParser(responseSting);
					// Only code 1 is treated as success; any other code falls through to the toast
					// with mBean.getMsg().
					if (mBean.getCode()==1) {
						Intent intent = new Intent(ModifyPWActivity.this,LoginActivity.class);
						// This activity is not finished here, so it stays below the login screen
						// in the back stack.
						startActivity(intent);
					}else {
						//失败显示Toast
						ToastUtil.makeText(ModifyPWActivity.this, mBean.getMsg());
					}
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				//失败显示Toast
				ToastUtil.makeText(ModifyPWActivity.this, "修改密码失败，请稍后重试！");
				
			}
		});	
	}
	@Override
	public void onClick(View v) {// switch点击事件
		// A tap that DoubleClickUtil judges too close to the previous one is dropped, so a quick
		// second press does not call onClickSubtim again.
		if (!DoubleClickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.modify_finish_btn://提交按钮
				onClickSubtim();
				break;
			default:
				break;
			}
		}
	}
}
