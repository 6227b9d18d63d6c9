/*
 * Lets a user reset a password by phone: one button requests an SMS verification code, and another
 * submits the phone, the new password and the code. Both buttons route through onClick, which
 * drops rapid repeat taps. Replies are decoded as UTF-8 JSON into a ResultModel, where code 1
 * means success and any other code shows the server's message. The TimeCount field locks the code
 * button for 60 seconds once a code has been sent.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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

public class ForgetPWActivity extends Activity implements OnClickListener {
	private TitleBar mBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_forgetpw);
		setTitle();
		initView();
	}

	private void setTitle() {
		mBar = (TitleBar) this.findViewById(R.id.titleactionbar);
		mBar.setTitle(R.string.forget_pw);
		mBar.setLeftBackground(R.drawable.btn_back);
		mBar.setLeftOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mBar.setRigtHide();
	}

	private EditText register_phone;
	private EditText register_password;
	private EditText register_code;
	private Button get_code;
	private TextView register_finish_btn;

	private void initView() {
		register_phone = (EditText) findViewById(R.id.register_phone);
		register_password = (EditText) findViewById(R.id.register_password);
		register_code = (EditText) findViewById(R.id.register_code);
		get_code = (Button) findViewById(R.id.get_code);
		register_finish_btn = (TextView) findViewById(R.id.register_finish_btn);
		get_code.setOnClickListener(this);
		register_finish_btn.setOnClickListener(this);
	}

	/**
	 * Counts down 60000 ms in 1000 ms steps, so the code button shows whole seconds remaining. It
	 * is started only after the SMS request reports code 1.
	 */
	TimeCount time = new TimeCount(60000, 1000);

	@Override
	protected void onDestroy() {
		// Cancelling stops further onTick and onFinish callbacks, which would otherwise keep
		// writing to get_code after the screen is gone.
		time.cancel();
		super.onDestroy();
	}
	
	/**
	 * 获取验证码
	 */
	public void getCode() {
		String phone = register_phone.getText().toString();
		// Only the phone is checked here. An empty value stops the request with a tip dialog, and
		// the countdown is not started.
		if (!CheckUtils.isNotNull(phone)) {
			CtoDialog.showTip(ForgetPWActivity.this, "手机号不能为空！");
			return;
		}
		NetUtil.get_USER_SMS(phone,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String responseSting = new String(responseBody,
									"UTF-8");
							ResultModel mBean = ParserJson
									.ResultParser(responseSting);
							if (mBean.getCode() == 1) {
								ToastUtil.makeText(ForgetPWActivity.this,
										mBean.getMsg());
								// The countdown starts only on a successful send, so a rejected
								// request leaves the button clickable for an immediate retry.
								time.start();
							} else {
								ToastUtil.makeText(ForgetPWActivity.this,
										mBean.getMsg());
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtil.makeText(ForgetPWActivity.this,
								"网络连接失败，请稍后重试");
					}
				});

	}
	/**
	 * 校验输入后提交找回密码
	 */
	public void onClickForgetr() {
		String phone = register_phone.getText().toString();
		String password = register_password.getText().toString();
		String code = register_code.getText().toString();
		// Fields are checked in the order phone, password, code, and only the first empty one is
		// reported. The request is sent only when all three pass.
		if (!CheckUtils.isNotNull(phone)) {
			CtoDialog.showTip(ForgetPWActivity.this, "手机号不能为空！");
			return;
		}
		if (!CheckUtils.isNotNull(password)) {
			CtoDialog.showTip(ForgetPWActivity.this, "密码不能为空！");
			return;
		}
		if (!CheckUtils.isNotNull(code)) {
			CtoDialog.showTip(ForgetPWActivity.this, "验证码不能为空！");
			return;
		}
		doRegister();

	}
	/**
	 * 找回密码接口
	 */
	public void doRegister() {
		// Reads the three fields again from the views instead of taking the values validated in
		// onClickForgetr, so it is meant to run right after that check.
		NetUtil.forgetpw(register_phone.getText().toString(),
				register_password.getText().toString(), register_code.getText()
						.toString(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String responseSting = new String(responseBody,
									"UTF-8");
							ResultModel mBean = ParserJson
									.ResultParser(responseSting);
							if (mBean.getCode() == 1) {
								Intent intent = new Intent(ForgetPWActivity.this,
										LoginActivity.class);

								// On success LoginActivity is opened without finishing this
								// activity, so this screen stays beneath it on the back stack.
								startActivity(intent);
							} else {
								ToastUtil.makeText(ForgetPWActivity.this,
										mBean.getMsg());
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtil.makeText(ForgetPWActivity.this,
								"网络连接失败，请稍后重试");
					}
				});
	}

	@Override
	public void onClick(View arg0) {
		// Any click that DoubleClickUtil.isFastDoubleClick flags is ignored before dispatch, which
		// keeps a double tap from sending two requests.
		if (DoubleClickUtil.isFastDoubleClick()) return;
		switch (arg0.getId()) {
		case R.id.get_code:
			getCode();
			break;
		case R.id.register_finish_btn:
			onClickForgetr();
			break;

		default:
			break;
		}
	}

	/* 定义一个倒计时的内部类 */

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {

			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发

			get_code.setText("重新验证");
			// Re-enables the clicks that onTick disabled, so another code can be requested.
			get_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			get_code.setClickable(false);
			// Integer division truncates. For example, 45500 ms left shows "45秒".
			get_code.setText(millisUntilFinished / 1000 + "秒");

		}
	}

}
