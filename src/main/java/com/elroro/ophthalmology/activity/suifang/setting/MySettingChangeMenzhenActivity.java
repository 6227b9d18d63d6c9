/*
 * Lets the user type clinic-hours text and submit it through ApiClient.submitClinicTime. The
 * change button calls submitChange, which rejects empty input with a toast. On a success reply it
 * shows a confirm dialog whose button dismisses the dialog and closes the screen; any other reply
 * shows an error toast. The dialog is kept in a field so the button's listener can reach it.
 */
package com.elroro.ophthalmology.activity.suifang.setting;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.DialogUtil;
import unnamed.ToastUtil;

//设置门诊时间
public class MySettingChangeMenzhenActivity extends BaseUserActivity {
	
	private EditText contentEdit;
	private TextView changeButton;
	
	/**
	 * Assigned from showConfirmDialog after a successful submit. The confirm listener dismisses
	 * it, which works because a tap can only come after this assignment.
	 */
	public AlertDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_change_menzhen);
		
		initTitleBar();
		
		initViews();
	}
	
	private void initViews(){
		contentEdit = (EditText) findViewById(R.id.et_menzhen_content);
		changeButton = (TextView) findViewById(R.id.tv_menzhen_change);
		changeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				submitChange();
			}
		});
	}
	
	private void initTitleBar(){
		((TextView) findViewById(R.id.titlebar_centerview)).setText("门诊时间设置");
		
		((Button) findViewById(R.id.titlebar_rightview)).setVisibility(View.GONE);
		
		ImageView backButton = (ImageView) findViewById(R.id.titlebar_leftview);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Sends the text without trimming, so whitespace-only input passes the TextUtils.isEmpty
	 * check, which rejects only null or zero length. A transport failure shows nothing, and a
	 * reply that fails to parse only prints its stack trace.
	 */
	private void submitChange(){
		String content = contentEdit.getText().toString();
		if(TextUtils.isEmpty(content)){
			ToastUtil.show(getApplicationContext(), "您未输入内容", Toast.LENGTH_SHORT);
			return;
		}
		
		ApiClient.submitClinicTime(content, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try {
					String json = new String(responseBody, "UTF-8");
					JSONObject dataJson = new JSONObject(json);
					if(dataJson.optBoolean("success")){
						OnClickListener listener = new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								finish();
							}
						};
						dialog = DialogUtil.showConfirmDialog(MySettingChangeMenzhenActivity.this, "您的申请已经成功提交，我们会在1~2个工作日联系您！", false, listener);
					}else{
						ToastUtil.show(getApplicationContext(), "您提交的申请有误，请稍后重试", Toast.LENGTH_SHORT);
					}
				} catch (Exception ex){
					ex.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			}
		});
	}
	
	
	
}
