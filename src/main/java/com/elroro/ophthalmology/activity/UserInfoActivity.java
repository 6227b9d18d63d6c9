/*
 * Shows the signed-in doctor's full profile, fetched from the server on every resume, with an edit
 * button in the title bar and a tappable authentication status. getDate requests the record,
 * parses it into uInfo and calls setDate to fill the fields. A failed request puts the loading
 * view into its network-error state.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elroro.ophthalmology.bean.UserInfo;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.DoubleClickUtil;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import org.apache.http.Header;

public class UserInfoActivity extends BaseUserActivity implements
		View.OnClickListener {

	/**
	 * Profile from the last successful parse; while it is null, setDate leaves the inflated views
	 * untouched.
	 */
	private UserInfo uInfo;

	private ImageView im_touxiang;

	private TextView tv_renzheng;

	private TextView tv_name;

	private TextView tv_sex;

	private TextView tv_address;
	
	private TextView tv_detail_address;

	private TextView tv_phone;

	private TextView tv_yiyuan;

	private TextView tv_zhicheng;

	private TextView tv_keshi;

	private TitleBar mBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		initTitle();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loaded in onResume, so edits saved in UserInfoModifyActivity appear on return.
		getDate();
	}

	private void initView() {
		im_touxiang = (ImageView) findViewById(R.id.im_touxiang);
		im_touxiang.setOnClickListener(this);
		tv_renzheng = (TextView) findViewById(R.id.tv_renzheng);
		tv_renzheng.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_detail_address = (TextView)findViewById(R.id.tv_detail_address);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_yiyuan = (TextView) findViewById(R.id.tv_yiyuan);
		tv_zhicheng = (TextView) findViewById(R.id.tv_zhicheng);
		tv_keshi = (TextView) findViewById(R.id.tv_keshi);

	}

	/**
	 * The title bar's left button closes this screen and its right button opens the edit screen.
	 */
	private void initTitle() {
		mBar = (TitleBar) findViewById(R.id.titleactionbar);
		mBar.setTitle("个人资料");
		mBar.setLeftBackground(R.drawable.btn_back);
		mBar.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBar.setRigtText(R.string.edit);
		// A click on the title bar's edit button opens the edit screen.
		mBar.setRightOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this,
						UserInfoModifyActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * The loading view is hidden as soon as a response arrives, before parsing. Decode or parse
	 * exceptions are printed and leave the fields as they were.
	 */
	private void getDate() {
		setWaitVisble();
		NetUtil.get_USER_INFO(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				setWaitGone();
				try {
					String responseSting = new String(responseBody, "UTF-8");
					System.out.println("responseSting-->" + responseSting);
					uInfo = ParserJson.UserInfoParser(responseSting);
					setDate();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				SetNetError();
			}
		});
	}

	/**
	 * An empty avatar path shows the bundled default image; otherwise the image is loaded from
	 * SERVER_HOST followed by the relative path. The city goes to tv_address and the street
	 * address to tv_detail_address.
	 */
	private void setDate() {
		if (uInfo != null) {
			if (TextUtils.isEmpty(uInfo.getAvatar())) {
				im_touxiang.setImageResource(R.drawable.default_image);

			} else {
				mImagetLoader.displayImage(Constant.SERVER_HOST
						+ uInfo.getAvatar(), im_touxiang);
			}
			SetTV(uInfo.getCname(), tv_name);
			SetTV(uInfo.getAddress(), tv_detail_address);
			SetTV(uInfo.getCity(), tv_address);
			SetTV(uInfo.getMobile(), tv_phone);
			SetTV(uInfo.getHospital(), tv_yiyuan);
			SetTV(uInfo.getDuty(), tv_zhicheng);
			SetTV(uInfo.getDept(), tv_keshi);

			// Sex 1 shows 男 and any other value shows 女.
			if (uInfo.getSex() == 1) {
				tv_sex.setText("男");

			} else {
				tv_sex.setText("女");
			}

			// Authentication value 1 shows 已认证; any other value shows 未认证.
			if (uInfo.getAuthen() != 1) {
				tv_renzheng.setText("未认证");
			} else {
				tv_renzheng.setText("已认证");
			}
			tv_sex.setFocusable(false);
			tv_renzheng.setFocusable(false);
		}
	}

	/**
	 * Null or empty values show the placeholder 暂无数据, where the user center's helper blanks them
	 * instead.
	 */
	private void SetTV(String key, TextView view) {
		if (TextUtils.isEmpty(key)) {
			view.setText("暂无数据");
		} else {
			view.setText(key);
		}
	}

	/**
	 * Each of these loading helpers looks up the LoadingView by id on every call.
	 */
	private void SetNetError() {
		LoadingView mWaitView = (LoadingView) findViewById(R.id.LoadingView);
		mWaitView.SetNetErro();
	}

	private void setWaitVisble() {
		LoadingView mWaitView = (LoadingView) findViewById(R.id.LoadingView);
		mWaitView.setVisibility(View.VISIBLE);
	}

	private void setWaitGone() {
		LoadingView mWaitView = (LoadingView) findViewById(R.id.LoadingView);
		mWaitView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Taps the helper reports as a fast double click are ignored. Only the authentication
		// label has an action here; it opens the authentication screen.
		if (!DoubleClickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.tv_renzheng:
				Intent i = new Intent(UserInfoActivity.this,
						AccountAuthenticationActivity.class);
				startActivity(i);
				break;
			default:
				break;
			}
		}

	}

}
