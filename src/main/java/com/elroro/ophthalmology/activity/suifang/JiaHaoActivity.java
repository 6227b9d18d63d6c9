/*
 * Shows one 加号 (add-appointment) request to the logged-in doctor and sends the doctor's agree or
 * decline verdict to the server. The request arrives either as a serialized list item or as loose
 * openId, nickName and plusDate extras. onCreate reads these before initTitleBar and initViews,
 * which fill the views and decide whether the two verdict buttons show. Tapping a button goes
 * through onClick to submitVerdict, whose response handler shows a toast and closes the screen on
 * success.
 */
package com.elroro.ophthalmology.activity.suifang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.model.MyweishiHomeModle_chatList;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.ApiConfig;
import unnamed.UserSession;
import unnamed.ApiClient;
import unnamed.ToastUtil;

/** 加号申请详情 */
public class JiaHaoActivity extends BaseUserActivity implements View.OnClickListener{
	
	/**
	 * Null when the screen is opened without an item; initViews and submitVerdict then fall back
	 * to the openId, nickName and plusDate extras.
	 */
	private MyweishiHomeModle_chatList chatItem;	// 从上一个列表传过来的对象
	
	private ImageView  doctorPicture; 	// 医生头像
	private TextView   doctorName;		// 医生名字
	private TextView   applicantName;	// 申请者名字
	private TextView   applyTime;		// 申请时间
	private TextView   noButton;			// 不同意	
	private TextView yesButton;			// 同意
	private String openId ;
	private String nickName;
	private String plusDate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiahao);
		
		Intent intent = getIntent();
		// Despite its name, the "mList_position" key carries the whole serialized item, not a
		// position.
		chatItem = (MyweishiHomeModle_chatList)intent.getSerializableExtra("mList_position");
		openId =  intent.getStringExtra("openId");
		nickName = intent.getStringExtra("nickName");
		plusDate = intent.getStringExtra("plusDate");
		
		initTitleBar();
		initViews();
	}
	
	/** 初始化界面视图 */
	private void initViews() {
		doctorPicture = (ImageView)findViewById(R.id.iv_docter_picture);
		doctorName    = (TextView) findViewById(R.id.tv_docter_name);
		applicantName = (TextView) findViewById(R.id.tv_jiahao_name);
		applyTime     = (TextView) findViewById(R.id.tv_jiahao_time);
		noButton 	  = (TextView) findViewById(R.id.tv_jiahao_no);
		yesButton 	  = (TextView) findViewById(R.id.tv_jiahao_yes);
		
		// The avatar URL is IMAGE_BASE followed by the avatar path stored in the session.
		imageLoader.displayImage(ApiConfig.IMAGE_BASE+UserSession.getAvatar(), doctorPicture);
		doctorName.setText(UserSession.getName() + "医生，您好");
		if(chatItem!=null){
			applicantName.setText("加  号  者：" + chatItem.getNickname());
			// For a list item, its content field is what is shown as the request time.
			applyTime.setText("加号时间：" + chatItem.getContent());
		}else{
			// Without an item, the raw extras are shown with no label prefix.
			applicantName.setText(nickName);
			applyTime.setText(plusDate);
		}
		
		// Only a flag of 0 leaves the agree and decline buttons usable; any other value hides
		// both. Without an item (from the patient's page) the request is still open.
		if(chatItem!=null && chatItem.getFlag()!=0){
			noButton.setVisibility(View.GONE);
			yesButton.setVisibility(View.GONE);
		}else{
			noButton.setVisibility(View.VISIBLE);
			yesButton.setVisibility(View.VISIBLE);
		}
		
		noButton.setOnClickListener(this);
		yesButton.setOnClickListener(this);
	}
	
	/** 初始化标题栏 */
	private void initTitleBar() {
		((TextView)findViewById(R.id.titlebar_centerview)).setText("加号");
		((Button)findViewById(R.id.titlebar_rightview)).setVisibility(View.GONE);
		
		((ImageView)findViewById(R.id.titlebar_leftview)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JiaHaoActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the two verdict buttons reach this method; the title bar's back arrow has its own
		// listener.
		switch (v.getId()) {
		case R.id.tv_jiahao_no:
			submitVerdict(-1);	// 不同意
			break;
		case R.id.tv_jiahao_yes:
			submitVerdict(1);	// 同意
			break;
		}
	}

	/**
	 * verdict is 1 for agree and -1 for decline, and the toast text is picked by it. The item's
	 * own open id wins over the openId extra whenever it is non-empty; without an item the id 0 asks
	 * the server for the patient's open request.
	 */
	private void submitVerdict(final int verdict) {
		String openid  = chatItem != null && !TextUtils.isEmpty(chatItem.getOpenId()) ? chatItem.getOpenId().toString() : openId;
		ApiClient.sendVerdict(openid,chatItem == null ? 0 : chatItem.getId(), verdict, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] bytes) {
				try {
					String json = new String(bytes, "UTF-8");
					JSONObject object = new JSONObject(json);
					// A reply with no success flag counts as false, so the server's msg is shown
					// and the screen stays open.
					if (object.optBoolean("success")) {
						if (verdict == 1) {
							ToastUtil.show(getApplicationContext(), "已同意该加号", Toast.LENGTH_SHORT);
						} else {
							ToastUtil.show(getApplicationContext(), "已取消该加号", Toast.LENGTH_SHORT);
						}
						// 未传入列表项时返回 RESULT_OK
						if(chatItem == null){
							setResult(Activity.RESULT_OK);
						}
						finish();
					} else {
						ToastUtil.show(getApplicationContext(), object.optString("msg"), Toast.LENGTH_SHORT);
					}
				} catch (Exception ex) {
					// An encoding or JSON error is only logged: no toast is shown and the screen
					// stays open.
					ex.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// The screen stays open on a network failure, so the doctor can tap again to
				// retry.
				ToastUtil.show(getApplicationContext(), "提交失败，请检查网络后重试", Toast.LENGTH_SHORT);
			}
		});
	}
}
