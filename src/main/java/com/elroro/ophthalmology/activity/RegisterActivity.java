/*
 * Registers a new account from a nickname, phone number, password and SMS code. The get-code
 * button checks the phone field, then asks the server for an SMS code. When the server answers
 * with code 1, it starts a 60-second countdown that keeps the button unclickable and shows the
 * seconds left. The finish button checks all four fields, then registers. On code 1 it replaces
 * the global Constant_new.userinfo with the new nickname and uid and opens
 * AccountAuthenticationActivity. Both buttons go through onClick, which drops rapid repeat taps.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elroro.ophthalmology.bean.UserInfo;
import com.elroro.ophthalmology.dialog.CtoDialog;
import com.elroro.ophthalmology.model.ResultModel;
import com.elroro.ophthalmology.utils.CheckUtils;
import com.elroro.ophthalmology.utils.Constant_new;
import com.elroro.ophthalmology.utils.DoubleClickUtil;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.elroro.ophthalmology.view.TitleBar;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class RegisterActivity extends Activity implements View.OnClickListener {
	// 标题
	private TitleBar mBar;
	private EditText register_nick, register_phone, register_password, register_code;
	private Button get_code;
	private TextView register_finish_btn;

	/** 计时器 ,设置的是1分钟,也就是不能在1分钟内再次获取验证码. */
	TimeCount time = new TimeCount(60000, 1000);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		setTitle();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further onTick and onFinish calls from touching get_code after the
		// activity is gone.
		time.cancel();
		super.onDestroy();
	}

	private void setTitle() {
		mBar = (TitleBar) findViewById(R.id.titleactionbar);
		mBar.setTitle(R.string.register);
		mBar.setLeftBackground(R.drawable.btn_back);
		mBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}

		});
		mBar.setRigtHide();
	}

	private void initView() {
		register_nick = (EditText) findViewById(R.id.register_nick);
		register_phone = (EditText) findViewById(R.id.register_phone);
		register_password = (EditText) findViewById(R.id.register_password);
		register_code = (EditText) findViewById(R.id.register_code);

		get_code = (Button) findViewById(R.id.get_code);
		register_finish_btn = (TextView) findViewById(R.id.register_finish_btn);

		// Both buttons share this activity's onClick, which dispatches on the view id.
		get_code.setOnClickListener(this);
		register_finish_btn.setOnClickListener(this);
	}

	/**
	 * Fields are checked in order nickname, phone, password, code. Only the first one that
	 * CheckUtils.isNotNull rejects gets a tip, and registration goes ahead only when all four
	 * pass.
	 */
	public void onClickRegister() {
		String nick = register_nick.getText().toString();
		String phone = register_phone.getText().toString();
		String password = register_password.getText().toString();
		String code = register_code.getText().toString();
		// 用户名
		if (!CheckUtils.isNotNull(nick)) {
			CtoDialog.showTip(this, "用户名昵称不能为空！");
		}
		// 手机号
		else if (!CheckUtils.isNotNull(phone)) {
			CtoDialog.showTip(this, "手机号不能为空！");
		}
		// 密码
		else if (!CheckUtils.isNotNull(password)) {
			CtoDialog.showTip(this, "密码不能为空！");
		}
		// code
		else if (!CheckUtils.isNotNull(code)) {
			CtoDialog.showTip(this, "验证码不能为空！");

		} else {
			// doRegister reads the four fields again from the views rather than reusing these
			// locals.
			this.doRegister();
		}
	}

	public void getCode() {
		// 手机号
		String phone = register_phone.getText().toString();
		if (!CheckUtils.isNotNull(phone)) {
			CtoDialog.showTip(this, "手机号不能为空！");
		} else {
			NetUtil.get_USER_SMS(phone, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						String responseSting = new String(responseBody, "UTF-8");
						ResultModel mBean = ParserJson.ResultParser(responseSting);
						// The server's message is shown whether or not the code is 1. Only code 1
						// starts the countdown, so a refused request leaves the button usable.
						if (mBean.getCode() == 1) {
							ToastUtil.makeText(RegisterActivity.this, mBean.getMsg());
							time.start();
						} else {
							ToastUtil.makeText(RegisterActivity.this, mBean.getMsg());
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				}
			});
		}

	}

	public void doRegister() {
		NetUtil.register(register_phone.getText().toString(), register_nick.getText().toString(), register_password.getText().toString(), register_code.getText().toString(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String responseSting = new String(responseBody,
							"UTF-8");
					ResultModel mBean = ParserJson
							.ResultParser(responseSting);
					if (mBean.getCode() == 1) {
						// The global user object is replaced, not updated. The nickname comes from
						// the field, and the uid comes from the server reply, which is also passed
						// on as the "uid" extra.
						Constant_new.userinfo = new UserInfo();
						Constant_new.userinfo.setCname(register_nick.getText().toString());
						Constant_new.userinfo.setUid(mBean.getUid());
						Intent intent = new Intent(RegisterActivity.this,AccountAuthenticationActivity.class);
						intent.putExtra("uid", mBean.getUid());
						// This screen is not finished here, so it stays on the back stack under
						// the authentication screen.
						startActivity(intent);
					} else {
						ToastUtil.makeText(RegisterActivity.this,
								mBean.getMsg());
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});
	}

	@Override
	public void onClick(View view) {
		// A tap that DoubleClickUtil reports as a fast double click is ignored entirely.
		if (DoubleClickUtil.isFastDoubleClick()) {

		} else {
			switch (view.getId()) {
			case R.id.get_code:
				this.getCode();
				break;
			case R.id.register_finish_btn:
				this.onClickRegister();
				break;
			}
		}
	}

	/** 计时器 */
	class TimeCount extends CountDownTimer {

		/**
		 * Built with 60000 ms total and 1000 ms steps, which gives about one tick per second for
		 * one minute.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,倒计时的间隔
		}

		/** 计时完毕时触发 */
		@Override
		public void onFinish() {
			// Re-enables the button once the minute is up and switches its label to the retry
			// text.
			get_code.setText("重新验证");
			get_code.setClickable(true);
		}

		/** 计时过程显示 */
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 45300 ms left shows as "45秒". Clickable is
			// reset on every tick.
			get_code.setClickable(false);
			get_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
