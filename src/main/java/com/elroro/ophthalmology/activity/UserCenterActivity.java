/*
 * Shows the signed-in doctor's profile summary and a menu of account screens, and reloads the
 * profile from the server on each resume. onCreate sends a signed-out user to the login screen;
 * otherwise it inflates the layout and binds the views. onResume then calls getDate, whose success
 * handler parses the response into mModel and uInfo and fills the views through setDate. mModel
 * also supplies the terms and about page paths, so those two menu rows do nothing until a load has
 * succeeded. A new avatar chosen from the avatar menu comes back through onActivityResult, which
 * shows the chosen file and uploads it.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.bean.UserInfo;
import com.elroro.ophthalmology.fragment.MenuFragment;
import com.elroro.ophthalmology.model.UserCenterModel;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.Constant_new;
import com.elroro.ophthalmology.utils.DoubleClickUtil;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.utils.Setting;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.elroro.ophthalmology.view.CircleImageView;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import org.apache.http.Header;

public class UserCenterActivity extends BaseUserActivity implements View.OnClickListener {

	/**
	 * Member part of the last parsed response; while it is null, setDate leaves the views as
	 * inflated.
	 */
	private UserInfo uInfo;

	private TitleBar mBar;

	private CircleImageView im_touxiang;

	private RelativeLayout to_info;

	private RelativeLayout ly_shouchang;

	private RelativeLayout ly_binglijia;

	private RelativeLayout ly_modifypw;

	private RelativeLayout ly_tiaokuan;

	private RelativeLayout ly_abourt;

	private RelativeLayout ly_xiaoxi;

	private ImageView im_renzheng;

	private TextView tv_name;

	private TextView tv_sex;

	private TextView tv_yiyuan;

	private TextView tv_zhicheng;

	private TextView tv_keshi;

	private Button exit_login;

	/**
	 * Last parsed profile response, which onClick reads for the terms and about page paths.
	 */
	private UserCenterModel mModel;

	/**
	 * Request code that ties the menu launched from the ly_xiaoxi row to its result in
	 * onActivityResult.
	 */
	private final int AMENT_PHOTO = 102;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A signed-out user is sent to login, and this activity finishes before any layout is set;
		// finishing inside onCreate skips onResume, so getDate never runs against views that were
		// never bound.
		if (!Constant_new.isLogin()) {
			Intent intent = new Intent(UserCenterActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.activity_center);
			// initTitle and initView must come after setContentView, since both look up views in
			// the inflated layout.
			initTitle();
			initView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getDate();
	}

	private void initView() {
		to_info = (RelativeLayout) findViewById(R.id.to_info);
		to_info.setOnClickListener(this);
		ly_shouchang = (RelativeLayout) findViewById(R.id.ly_shouchang);
		ly_shouchang.setOnClickListener(this);
		ly_modifypw = (RelativeLayout) findViewById(R.id.ly_modifypw);
		ly_modifypw.setOnClickListener(this);
		ly_abourt = (RelativeLayout) findViewById(R.id.ly_about);
		ly_abourt.setOnClickListener(this);
		ly_binglijia = (RelativeLayout) findViewById(R.id.ly_binglijia);
		ly_binglijia.setOnClickListener(this);
		ly_xiaoxi = (RelativeLayout) findViewById(R.id.ly_xiaoxi);
		ly_xiaoxi.setOnClickListener(this);
		
		ly_tiaokuan = (RelativeLayout) findViewById(R.id.ly_tiaokuan);
		ly_tiaokuan.setOnClickListener(this);

		im_touxiang = (CircleImageView) findViewById(R.id.im_touxiang);
		im_touxiang.setOnClickListener(this);
		im_renzheng = (ImageView) findViewById(R.id.im_renzheng);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_yiyuan = (TextView) findViewById(R.id.tv_yiyuan);
		tv_zhicheng = (TextView) findViewById(R.id.tv_zhicheng);
		tv_keshi = (TextView) findViewById(R.id.tv_keshi);

		exit_login = (Button) findViewById(R.id.exit_login);
		exit_login.setOnClickListener(this);
	}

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
		mBar.setRigtHide();
	}

	/**
	 * Shows the loading view, then requests the user record. On success the loading view is hidden
	 * before parsing. Any exception while decoding or parsing is printed and the views keep their
	 * earlier content; a null result from the parser throws at getMember and ends up there too. A
	 * failed request switches the loading view to its network-error state instead.
	 */
	private void getDate() {
		setWaitVisble();
		NetUtil.get_USER(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				setWaitGone();
				try {
					String responseSting = new String(responseBody, "UTF-8");
					System.out.println("responseSting-->" + responseSting);
					mModel = ParserJson.UserCenterModelParser(responseSting);

					uInfo = mModel.getMember();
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
	 * Empty text fields become blank. An empty avatar path shows the bundled default image; a
	 * non-empty one is loaded from SERVER_HOST followed by that relative path.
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
			SetTV(uInfo.getHospital(), tv_yiyuan);
			SetTV(uInfo.getDuty(), tv_zhicheng);
			SetTV(uInfo.getDept(), tv_keshi);


			// Any nonzero sex value shows 男, so both 1 and 2 give 男; only 0 gives 女.
			if (uInfo.getSex() != 0) {
				tv_sex.setText("男");
			} else {
				tv_sex.setText("女");
			}

			// The jia_v badge is shown only when getAuthen() returns 1 (已认证). INVISIBLE,
			// unlike GONE, keeps the badge's space in the layout.
			if (uInfo.getAuthen() == 1) {
				im_renzheng.setImageResource(R.drawable.jia_v);
				im_renzheng.setVisibility(View.VISIBLE);
			} else {
				im_renzheng.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Writes key, or an empty string when key is null or empty, so a missing field clears text
	 * left over from an earlier load.
	 */
	private void SetTV(String key, TextView view) {
		if (TextUtils.isEmpty(key)) {
			view.setText("");
		} else {
			view.setText(key);
		}
	}

	/**
	 * The loading view is looked up by id on each call rather than kept in a field.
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
		// Clicks that the helper reports as a fast double click are dropped, so one quick double
		// tap cannot open a screen twice.
		if (!DoubleClickUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.to_info:
				Intent intent = new Intent(UserCenterActivity.this,
						UserInfoModifyActivity.class);
				startActivity(intent);
				break;
			case R.id.ly_shouchang:
				Intent intent_fav = new Intent(UserCenterActivity.this,
						MyFavoritesActivity.class);
				startActivity(intent_fav);
				break;
			case R.id.ly_binglijia:
				Intent b = new Intent(UserCenterActivity.this,
						MyMrFolderActivity.class);
				// Resets the static key shared with MenuFragment before the folder screen opens.
				MenuFragment.key = 0;
				startActivity(b);
				break;
			case R.id.ly_modifypw:
				Intent intent1 = new Intent(UserCenterActivity.this,
						ModifyPWActivity.class);
				startActivity(intent1);
				break;
			case R.id.ly_tiaokuan:
				// mModel stays null until the first load succeeds, so before then this row does
				// nothing. The page URL is SERVER_HOST followed by the relative path from the
				// response.
				if (mModel == null) {
					break;
				}
				Intent intent_tiaokuan = new Intent(UserCenterActivity.this,
						WebADActivity.class);
				intent_tiaokuan.putExtra("url", Constant.SERVER_HOST
						+ mModel.getService_weburl());
				startActivity(intent_tiaokuan);
				break;
			case R.id.ly_about:
				if (mModel == null) {
					break;
				}
				Intent intent_about = new Intent(UserCenterActivity.this,
						WebADActivity.class);
				intent_about.putExtra("url", Constant.SERVER_HOST
						+ mModel.getAbout_weburl());
				startActivity(intent_about);
				break;
			case R.id.ly_xiaoxi:
				Intent int_xiaoxi = new Intent(UserCenterActivity.this,
						ModifyAvatarMenuActivity.class);
				// The result returns to onActivityResult under AMENT_PHOTO, with the chosen file
				// in a "path" extra.
				startActivityForResult(int_xiaoxi, AMENT_PHOTO);
				break;
			case R.id.exit_login:
				// Clears the stored user id and the in-memory user before opening the login
				// screen.
				setChapterConfigString(Setting.SETTINGS_USER_ID_KEY, "");
				Constant_new.userinfo = null;
				Intent intent11 = new Intent(UserCenterActivity.this,
						LoginActivity.class);
				startActivity(intent11);
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled pick, are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case AMENT_PHOTO:
				String path = data.getStringExtra("path");
				if (!TextUtils.isEmpty(path)) {
					// The local file is shown at once, before the upload. Only a failed request is
					// reported; the local image stays until the next onResume reload replaces it
					// with the server avatar.
					Bitmap b = BitmapFactory.decodeFile(path);
					im_touxiang.setImageBitmap(b);
					NetUtil.set_USER_FILE(path, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							ToastUtil.makeText(UserCenterActivity.this, "头像更新失败");
						}
					});
				}
			default:
				break;
			}
		}
	}

}
