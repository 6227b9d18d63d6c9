/*
 * Consultation settings screen with an on/off switch for receiving consultation messages and links
 * to the reply list and the feedback screen. Every tap is routed through one onClick switch on
 * view id. Turning the switch off asks for confirmation first; turning it on sends the request
 * immediately. updateStatus talks to the server and changes the icon and curState only after a
 * successful reply, so the field mirrors the last state the server accepted.
 */
package com.elroro.ophthalmology.activity.huizhen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.view.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.DialogUtil;
import unnamed.ToastUtil;

public class MyHuiZhenActivity extends BaseUserActivity implements View.OnClickListener {

	private ImageView iv_huizhen_status;
	private RelativeLayout rl_huizhen_fankui;
	private RelativeLayout rl_huizhen_yihuifu;
	private Dialog dialog;
	
	/**
	 * Starts as true on every launch; this code does not read the server's stored status, so it
	 * only changes after a successful updateStatus reply.
	 */
	private boolean curState = true;// 当前状态[true为接受会诊消息，false为拒绝会诊消息]
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myhuizhen);
		initTitleBar();
		initViews();
	}
	
	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleactionbar);
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitle("\u6211\u7684\u4F1A\u8BCA");
		titleBar.setLeftBackground(R.drawable.btn_back);
	}
	
	private void initViews() {
		iv_huizhen_status = (ImageView) findViewById(R.id.iv_huizhen_status);
		rl_huizhen_yihuifu = (RelativeLayout) findViewById(R.id.rl_huizhen_yihuifu);
		rl_huizhen_fankui = (RelativeLayout) findViewById(R.id.rl_huizhen_fankui);
		
		iv_huizhen_status.setOnClickListener(this);
		rl_huizhen_yihuifu.setOnClickListener(this);
		rl_huizhen_fankui.setOnClickListener(this);
	}
	
	/**
	 * 修改状态
	 * @param status 1:接受会诊消息
	 */
	private void updateStatus(final int status) {
		// status is final so the anonymous callback can read it when the reply arrives.
		ApiClient.setHuizhenStatus(status, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String response = new String(responseBody, "UTF-8");
					JSONObject json = new JSONObject(response);
					// If success is false, or the body fails to parse, neither the icon nor
					// curState changes, so the switch keeps its previous look.
					if (json.optBoolean("success")) {
						// Any value other than 0 is treated as "on". For example, both 1 and 2 set
						// the on icon and curState = true.
						if (status == 0) {
							iv_huizhen_status.setBackgroundResource(R.drawable.icon_off_button);
							curState = false;
						}else if (status == 1) {
							iv_huizhen_status.setBackgroundResource(R.drawable.icon_on_button);
							curState = true;
						}else {
							iv_huizhen_status.setBackgroundResource(R.drawable.icon_on_button);
							curState = true;
						}
					}else {
						ToastUtil.show(getApplicationContext(), "\u53D1\u9001\u8BF7\u6C42\u5931\u8D25\uFF0C\u8BF7\u7A0D\u540E\u91CD\u8BD5~");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A network failure likewise leaves curState and the icon unchanged.
				ToastUtil.show(getApplicationContext(), "\u53D1\u9001\u8BF7\u6C42\u5931\u8D25\uFF0C\u8BF7\u7A0D\u540E\u91CD\u8BD5~");
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_huizhen_status:
			// Only the on-to-off change asks for confirmation; off-to-on calls updateStatus(1)
			// directly.
			if (curState) {
				View.OnClickListener deleteListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissing before the request keeps the dialog from staying open while
						// the callback is pending. The dialog field must already hold the dialog
						// created below, which it does because this listener runs only after
						// showConfirmDialog returns.
						dialog.dismiss();
						updateStatus(0);
					}
				};
				// The result is stored in the dialog field so that both button listeners can
				// dismiss it. The last two strings are the button labels, passed together with the
				// two listeners.
				dialog = DialogUtil.showConfirmDialog(this, false, "\u5F53\u524D\u4E3A\u63A5\u53D7\u4F1A\u8BCA\u6D88\u606F\u72B6\u6001\uFF0C\u662F\u5426\u786E\u5B9A\u66F4\u6539\u72B6\u6001\uFF1F", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}, deleteListener, "\u53D6\u6D88", "\u786E\u5B9A");
			}else {
				updateStatus(1);
			}
			break;
		case R.id.rl_huizhen_yihuifu:
			startActivity(new Intent(MyHuiZhenActivity.this, ReplyHuiZhenActivity.class));
			break;
		case R.id.rl_huizhen_fankui:
			startActivity(new Intent(MyHuiZhenActivity.this, HuiZhenFankuiActivity.class));
			break;
		default:
			break;
		}
	}
}
