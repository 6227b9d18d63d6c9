/*
 * Loads the signed-in user's profile from the server, shows it in editable fields, and sends edits
 * back either as a plain update or as an authentication request. On creation the title bar, views
 * and loading view are set up, then a fetch fills the shared uInfo, which every later save reads
 * for the avatar path and as a loaded-data guard. Hospital, duty title and department come back
 * from a picker screen through onActivityResult. A new avatar is uploaded as soon as it is chosen,
 * and the returned URL replaces the one in uInfo so the next save sends it.
 */
package com.elroro.ophthalmology.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elroro.ophthalmology.bean.UserInfo;
import com.elroro.ophthalmology.model.ResultModel;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.DoubleClickUtil;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.elroro.ophthalmology.view.CircleImageView;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.elroro.ophthalmology.view.WheelView;
import com.elroro.ophthalmology.view.picker.DatePicker;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Acts as the click listener for its own avatar, authentication, sex and picker-icon views; the
 * title bar buttons use separate anonymous listeners.
 */
public class UserInfoModifyActivity extends BaseUserActivity implements
		OnClickListener {

	private TitleBar mBar;
	private ImageView mHospital_im;
	private ImageView mDuty_im;
	private ImageView mDept_im;

	/**
	 * Order matters: views must be bound by initView before getDate, because its callback writes
	 * into them through setDate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		initTitle();
		initView();
		getDate();
	}

	private CircleImageView im_touxiang;
	private TextView tv_renzheng;
	private EditText tv_name;
	private EditText tv_address;
	private EditText tv_detail_address;
	private EditText tv_sex;
	private EditText tv_phone;

	private EditText tv_yiyuan;
	private EditText tv_zhicheng;
	private EditText tv_keshi;
	private TextView tv_authsave;

	/**
	 * Binds every field, and registers this activity as the click listener for the avatar, the
	 * authentication label, the authentication save button, the sex field and the three picker
	 * icons.
	 */
	private void initView() {
		im_touxiang = (CircleImageView) findViewById(R.id.im_touxiang);
		im_touxiang.setOnClickListener(this);
		tv_renzheng = (TextView) findViewById(R.id.tv_renzheng);
		tv_renzheng.setOnClickListener(this);
		tv_authsave = (TextView) findViewById(R.id.tv_authsave);
		tv_authsave.setOnClickListener(this);
		tv_name = (EditText) findViewById(R.id.tv_name);
		tv_sex = (EditText) findViewById(R.id.tv_sex);
		tv_sex.setOnClickListener(this);
		tv_address = (EditText) findViewById(R.id.tv_address);
		tv_detail_address = (EditText) findViewById(R.id.tv_detail_address);
		tv_phone = (EditText) findViewById(R.id.tv_phone);

		tv_yiyuan = (EditText) findViewById(R.id.tv_yiyuan);
		tv_zhicheng = (EditText) findViewById(R.id.tv_zhicheng);
		tv_keshi = (EditText) findViewById(R.id.tv_keshi);

		mHospital_im = (ImageView) findViewById(R.id.hospital_im);
		mDuty_im = (ImageView) findViewById(R.id.duty_im);
		mDept_im = (ImageView) findViewById(R.id.dept_im);
		mHospital_im.setOnClickListener(this);
		mDuty_im.setOnClickListener(this);
		mDept_im.setOnClickListener(this);
	}

	private void initTitle() {
		mBar = (TitleBar) findViewById(R.id.titleactionbar);
		mBar.setTitle("编辑用户信息");
		mBar.setLeftBackground(R.drawable.btn_back);
		mBar.setLeftOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right-hand save button runs a plain profile update, while the authentication save
		// view runs Authsave instead.
		mBar.setRigtText(R.string.save);
		mBar.setRightOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dateUpdate();
			}
		});
	}

	/**
	 * Holds the last profile parsed by getDate; stays null until a fetch succeeds, and both save
	 * paths refuse to send while it is null.
	 */
	private UserInfo uInfo;

	/**
	 * Shows the loading view, then fetches the profile; on success the response is decoded as
	 * UTF-8, parsed into uInfo and pushed into the views.
	 */
	private void getDate() {
		setWaitVisble();
		NetUtil.get_USER_INFO(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				// The loading view is hidden before parsing, so a parse failure only prints a
				// stack trace and leaves the fields as they were.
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
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				// On failure the loading view stays visible and is switched to its network-error
				// state.
				SetNetError();
			}
		});

	}

	/**
	 * Nothing happens when parsing gave null, so the fields keep their layout defaults.
	 */
	private void setDate() {
		if (uInfo != null) {

			// A stored avatar is a relative path joined to Constant.SERVER_HOST; an empty one
			// falls back to the bundled default image.
			if (TextUtils.isEmpty(uInfo.getAvatar())) {
				im_touxiang.setImageResource(R.drawable.default_image);
			} else {
				mImagetLoader.displayImage(Constant.SERVER_HOST
						+ uInfo.getAvatar(), im_touxiang);
			}

			SetTV(uInfo.getCname(), tv_name);
			SetTV(uInfo.getAddress(), tv_detail_address);
			SetTV(uInfo.getCity(),tv_address);
			SetTV(uInfo.getMobile(), tv_phone);
			SetTV(uInfo.getHospital(), tv_yiyuan);
			SetTV(uInfo.getDuty(), tv_zhicheng);
			SetTV(uInfo.getDept(), tv_keshi);
			// Any non-zero sex code shows the male label, and only 0 shows the female label.
			if (uInfo.getSex() != 0) {
				tv_sex.setText("男");
			} else {
				tv_sex.setText("女");
			}

			// The phone number is never editable here, and the name also becomes read-only once
			// authentication status is 1.
			tv_phone.setFocusable(false);

			// Status codes outside 0 to 3 leave the authentication label unchanged.
			if (uInfo.getAuthen() == 0) {
				tv_renzheng.setText("未认证");
			} else if (uInfo.getAuthen() == 1) {
				tv_renzheng.setText("已认证");
				tv_name.setFocusable(false);
			} else if (uInfo.getAuthen() == 2) {
				tv_renzheng.setText("认证中");
			} else if (uInfo.getAuthen() == 3) {
				tv_renzheng.setText("认证失败");
			}

		}
	}

	/**
	 * The empty-username check is made on uInfo, not on text, so a profile without a username
	 * fills every field with the "no data" placeholder, and a profile with one copies each value
	 * as given, even an empty one.
	 */
	private void SetTV(String text, EditText view) {
		if (TextUtils.isEmpty(uInfo.getUsername())) {
			view.setText("暂无数据");
		} else {
			view.setText(text);
		}
	}

	/**
	 * Sends the name, sex and picker fields as a plain profile update; on code 1 it returns
	 * RESULT_OK to the caller and closes.
	 */
	private void dateUpdate() {
		// Only the exact male label gives 1; anything else, including an empty field, is sent as
		// 0.
		int sex = 0;
		if (tv_sex.getText().toString().equals("男")) {
			sex = 1;
		}
		// The name is checked before uInfo, so an empty name is reported even when the profile
		// never loaded.
		if (TextUtils.isEmpty(tv_name.getText())) {
			ToastUtil.makeText(this, "用户名不能为空！");
		} else if (uInfo == null) {
			ToastUtil.makeText(this, "网络异常");
		}else {
			// The avatar is taken from uInfo, not from the image view, so it reflects any upload
			// already confirmed by onActivityResult.
			NetUtil.set_USER_UPDATE(uInfo.getAvatar(), tv_name.getText()
					.toString(), sex, "", "", "", tv_yiyuan.getText().toString(),
					tv_keshi.getText().toString(), tv_zhicheng.getText()
							.toString(), new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								String responseSting = new String(responseBody,
										"UTF-8");
								ResultModel mModel = ParserJson
										.ResultParser(responseSting);
								if (mModel != null) {
									// A parsed result whose code is not 1 shows the server's own
									// message; a null result shows the network-error toast.
									if (mModel.getCode() == 1) {
										setResult(RESULT_OK);
										finish();
									} else {
										ToastUtil.makeText(
												UserInfoModifyActivity.this,
												mModel.getMsg());
									}
								} else {
									ToastUtil.makeText(
											UserInfoModifyActivity.this, "网络异常");
								}
							} catch (Exception e) {

							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							ToastUtil.makeText(
									UserInfoModifyActivity.this, "网络异常");
						}
					});
		}

	}

	/**
	 * Looks up the loading view on every call rather than caching it; this and the two helpers
	 * below share one view id.
	 */
	private void SetNetError() {
		((LoadingView) findViewById(R.id.LoadingView)).SetNetErro();
	}

	private void setWaitVisble() {
		((LoadingView) findViewById(R.id.LoadingView))
				.setVisibility(View.VISIBLE);
	}

	private void setWaitGone() {
		((LoadingView) findViewById(R.id.LoadingView))
				.setVisibility(View.GONE);
	}

	/**
	 * Clicks arriving too quickly after the previous one, as judged by DoubleClickUtil, are
	 * dropped, which stops a second screen or request from starting.
	 */
	@Override
	public void onClick(View v) {
		if (!DoubleClickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.im_touxiang:
				Intent avatarIntent = new Intent(this,
						ModifyAvatarMenuActivity.class);
				startActivityForResult(avatarIntent, AMENT_PHOTO);
				break;
			// All three picker icons open the same selection screen; the "type" extra (0, 4 or 3)
			// and a distinct request code tell the result apart in onActivityResult.
			case R.id.hospital_im: {
				Intent hospitalIntent = new Intent(this,
						SelectHospitalActivity.class);
				hospitalIntent.putExtra("type", 0);
				startActivityForResult(hospitalIntent, REQUEST_HOSPITAL);
			}
				break;
			case R.id.dept_im: {
				Intent deptIntent = new Intent(this,
						SelectHospitalActivity.class);
				deptIntent.putExtra("type", 4);
				startActivityForResult(deptIntent, REQUEST_DEPT);
			}
				break;
			case R.id.duty_im: {
				Intent dutyIntent = new Intent(this,
						SelectHospitalActivity.class);
				dutyIntent.putExtra("type", 3);
				startActivityForResult(dutyIntent, REQUEST_DUTY);
			}
				break;

			case R.id.tv_sex:
				ShowSexPoP();
				break;

			case R.id.tv_authsave: {
				Authsave();
			}
				break;
			case R.id.tv_: {
				ShowTimePoP();
			}
				break;
			}
		}
	}

	/**
	 * Sends the same fields as dateUpdate but to the authentication endpoint, and stays on screen
	 * instead of closing.
	 */
	private void Authsave() {
		// The default here is the reverse of dateUpdate: only the exact female label gives 0, so
		// an empty field is sent as 1.
		int sex = 1;
		if (tv_sex.getText().toString().equals("女")) {
			sex = 0;
		}
		if (TextUtils.isEmpty(tv_name.getText())) {
			ToastUtil.makeText(this, "用户名不能为空！");
		} else if (uInfo == null) {
			ToastUtil.makeText(this, "网络异常");
		} else {
			NetUtil.set_USER_AUTHSAVE(uInfo.getAvatar(), tv_name.getText()
					.toString(), sex, "", "", "", tv_yiyuan.getText()
					.toString(), tv_keshi.getText().toString(), tv_zhicheng
					.getText().toString(), new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {

					try {
						String responseSting = new String(responseBody,
								"UTF-8");
						ResultModel mModel = ParserJson
								.ResultParser(responseSting);
						if (mModel != null) {
							if (mModel.getCode() == 1) {
								// On success the profile is fetched again so the authentication
								// label and the name lock reflect the new status.
								getDate();
							} else {
								ToastUtil.makeText(UserInfoModifyActivity.this,
										mModel.getMsg());
							}
						} else {
							ToastUtil.makeText(UserInfoModifyActivity.this,
									"网络异常");
						}
					} catch (Exception e) {
						ToastUtil.makeText(UserInfoModifyActivity.this, "网络异常");
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					ToastUtil.makeText(UserInfoModifyActivity.this, "网络异常");
				}
			});
		}
	}

	/**
	 * Shows a bottom-anchored dialog with a two-item wheel; the chosen label is written straight
	 * into tv_sex, and the OK button only dismisses.
	 */
	private void ShowSexPoP() {
		final Dialog dialog = new Dialog(this, R.style.AiThemeLight);

		View view = LayoutInflater.from(this).inflate(
				R.layout.pop_view_date2, null);
		dialog.setContentView(view);

		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		// Window height is a fixed 700 pixels at full width, so the visible share of the screen
		// depends on the device's pixel density.
		lp.height = 700;
		dialogWindow.setAttributes(lp);

		dialog.show();

		TextView ok = (TextView) view.findViewById(R.id.ok);

		WheelView left = (WheelView) view.findViewById(R.id.wheelViewNewLeft);

		List<String> left_list = new ArrayList<String>();
		left_list.add("男");
		left_list.add("女");
		left.setOffset(1);
		left.setItems(left_list);

		// Opening the dialog selects index 0 and resets the field to the male label before the
		// user scrolls, so dismissing at once always leaves male.
		left.setSeletion(0);
		tv_sex.setText("男");

		left.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

			@Override
			public void onSelected(int selectedIndex, String item) {
				tv_sex.setText(item);
			}
		});

		DatePicker picker = (DatePicker) view.findViewById(R.id.datePicker);

		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Same bottom dialog layout as the sex picker but built from the date layout; the picker is
	 * looked up and OK only dismisses.
	 */
	private void ShowTimePoP() {

		final Dialog dialog = new Dialog(this, R.style.AiThemeLight);
		dialog.setContentView(R.layout.pop_view_date);

		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = 700;
		dialogWindow.setAttributes(lp);

		dialog.show();

		TextView ok = (TextView) dialog.getWindow().findViewById(R.id.ok);

		DatePicker picker = (DatePicker) dialog.getWindow().findViewById(
				R.id.datePicker);

		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Request code for the avatar menu screen, checked together with RESULT_OK in
	 * onActivityResult.
	 */
	private final int AMENT_PHOTO = 102;

	/**
	 * Request codes for the three picker launches; each must pair with its own result code (12, 13
	 * or 14) in onActivityResult before the text is copied.
	 */
	private static final int REQUEST_HOSPITAL = 200;
	private static final int REQUEST_DUTY = 201;
	private static final int REQUEST_DEPT = 202;

	/**
	 * The picker branches and the avatar branch are separate if statements; a given result can
	 * match at most one of them because the request codes differ.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_HOSPITAL && resultCode == 12) {
			tv_yiyuan.setText(data.getStringExtra("SELECT_HOSPITAL_STR"));
		} else if (requestCode == REQUEST_DUTY && resultCode == 13) {
			tv_zhicheng.setText(data.getStringExtra("SELECT_DUTY_STR"));
		} else if (requestCode == REQUEST_DEPT && resultCode == 14) {
			tv_keshi.setText(data.getStringExtra("SELECT_DEPT_STR"));
		}
		 // The avatar menu must return RESULT_OK with a non-empty "path" extra holding a local
		 // image file.
		 if (resultCode == RESULT_OK && requestCode == AMENT_PHOTO) {
			String path = data.getStringExtra("path");
			if (!TextUtils.isEmpty(path)) {
				// The local file is decoded and shown at once as a preview, before the upload
				// finishes, so a failed upload still leaves the new picture on screen.
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				im_touxiang.setImageBitmap(bitmap);
				NetUtil.set_USER_FILE(path, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						try {
							String responseSting = new String(responseBody,
									"UTF-8");
							List<ResultModel> mModel = ParserJson
									.getResultParser(responseSting);
							if (mModel != null && mModel.size() > 0) {
								if (mModel.get(0).getCode() == 1) {

									// Only the first entry of the parsed list is checked; on code
									// 1 its URL replaces the avatar in uInfo, which the next save
									// sends to the server.
									uInfo.setAvatar(mModel.get(0).getUrl());

									ToastUtil.makeText(
											UserInfoModifyActivity.this,
											"头像更新");
								} else {
									ToastUtil.makeText(
											UserInfoModifyActivity.this,
											"头像更新失败");
								}
							} else {
								ToastUtil.makeText(UserInfoModifyActivity.this,
										"头像更新失败");
							}
						} catch (Exception e) {
							ToastUtil.makeText(UserInfoModifyActivity.this,
									"头像更新失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtil.makeText(UserInfoModifyActivity.this,
								"头像更新失败");
					}
				});
			}
		}

		// The superclass call runs after every branch, including for request codes this class does
		// not handle.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
