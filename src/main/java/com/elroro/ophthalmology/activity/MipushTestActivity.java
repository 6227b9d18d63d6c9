/*
 * Handles a push notification click. onMessage parses the intent's body JSON into a UMessage and
 * hands it to messageHandler. The handler copies type, id, url, from and qAUid from the message's
 * extras into a PushHomeBean, passes it to LoginActivity and then finishes.
 */
package com.elroro.ophthalmology.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;
import com.visionly.doctor.R;

import unnamed.PushHomeBean;

/**
 * 	MiPush通知打开的Activity
 */
public class MipushTestActivity extends UmengNotifyClickActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mipush);
	}

	// 解析推送消息体并交给Handler处理
	@Override
	public void onMessage(Intent intent) {
		super.onMessage(intent);
		String body = intent.getStringExtra("body");
		Gson gson = new Gson();
		UMessage msg = gson.fromJson(body, UMessage.class);
		// The message is posted to a Handler bound to the thread that created the activity, so the
		// navigation below runs on that thread.
		Message message = Message.obtain();
		message.obj = msg;
		messageHandler.sendMessage(message);

	}

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			UMessage uMessage = (UMessage) msg.obj;

			PushHomeBean bean = new PushHomeBean();
			bean.setType(uMessage.extra.get("type"));
			// id is optional in the extras and is converted to an int only when present.
			if(uMessage.extra.get("id") != null){
				bean.setId(Integer.parseInt(uMessage.extra.get("id")));
			}
			bean.setUrl(uMessage.extra.get("url"));
			bean.setFrom(uMessage.extra.get("from"));
			bean.setQaUid(uMessage.extra.get("qAUid"));

			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			intent.putExtra("mPushHomeBean", bean);
			// FLAG_ACTIVITY_NEW_TASK is required because the start uses the application context
			// rather than an activity context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();

		}

	};

}
