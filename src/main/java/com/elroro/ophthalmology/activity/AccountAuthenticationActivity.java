/*
 * Collects a doctor's name, hospital, title and department for verification, plus an optional
 * avatar. Hospital, title and department come from SelectHospitalActivity, which is opened with a
 * different "type" extra and request code for each. Avatar selection goes through
 * ModifyAvatarMenuActivity, and the chosen file is uploaded as soon as it returns. Submitting
 * checks the four fields in order, then posts them. A server code of 1 reloads the profile, opens
 * MainActivity and closes this screen; any other code shows the server's message.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elroro.ophthalmology.dialog.CtoDialog;
import com.elroro.ophthalmology.model.ResultModel;
import com.elroro.ophthalmology.utils.CheckUtils;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.elroro.ophthalmology.view.CircleImageView;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.List;

import org.apache.http.Header;
import unnamed.UserSession;

public class AccountAuthenticationActivity extends Activity implements
		View.OnClickListener {
	private EditText mHospital_ev;
	private EditText mDuty_ev;
	private EditText mDept_ev;
	private ImageView mHospital_im;
	private ImageView mDuty_im;
	private ImageView mDept_im;
	private Button sumbit;
	private CircleImageView im_touxiang;

	/**
	 * Each request code is matched in onActivityResult with its own result code: 12 for hospital,
	 * 13 for title, 14 for department. A result that does not match is ignored.
	 */
	private static final int REQUEST_HOSPITAL = 200;
	private static final int REQUEST_DUTY = 201;
	private static final int REQUEST_DEPT = 202;

	/**
	 * The avatar request code. It must differ from the three selection request codes so the
	 * branches in onActivityResult stay separate.
	 */
	private final int AMENT_PHOTO = 102;
	private EditText et_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_authentication);
		initView();
		initData();
	}

	private void initData() {
	}

	private void initView() {
		im_touxiang = (CircleImageView) findViewById(R.id.im_touxiang);
		et_name = (EditText) findViewById(R.id.et_name);
		mHospital_ev = (EditText) findViewById(R.id.hospital_ev);
		mDuty_ev = (EditText) findViewById(R.id.duty_ev);
		mDept_ev = (EditText) findViewById(R.id.dept_ev);
		mHospital_im = (ImageView) findViewById(R.id.hospital_im);
		mDuty_im = (ImageView) findViewById(R.id.duty_im);
		mDept_im = (ImageView) findViewById(R.id.dept_im);
		sumbit = (Button) findViewById(R.id.sumbit);

		im_touxiang.setOnClickListener(this);
		sumbit.setOnClickListener(this);
		mHospital_im.setOnClickListener(this);
		mDuty_im.setOnClickListener(this);
		mDept_im.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.hospital_im) {
			Intent intent = new Intent(this, SelectHospitalActivity.class);
			// The "type" extra selects the list SelectHospitalActivity shows. Values used here are
			// 0 for hospital, 3 for title and 4 for department.
			intent.putExtra("type", 0); // 获取医院
			startActivityForResult(intent, REQUEST_HOSPITAL);
		} else if (v.getId() == R.id.duty_im) {

			Intent intent = new Intent(this, SelectHospitalActivity.class);
			intent.putExtra("type", 3); // 获取职务
			startActivityForResult(intent, REQUEST_DUTY);

		} else if (v.getId() == R.id.dept_im) {
			Intent intent = new Intent(this, SelectHospitalActivity.class);
			intent.putExtra("type", 4); // 获取科室
			startActivityForResult(intent, REQUEST_DEPT);
		} else if (v.getId() == R.id.sumbit) {
			saveDate();
		} else if (v.getId() == R.id.im_touxiang) {
			Intent intent = new Intent(
					AccountAuthenticationActivity.this,
					ModifyAvatarMenuActivity.class);
			startActivityForResult(intent, AMENT_PHOTO);
		}

	}

	/**
	 * Checks name, hospital, department, then title, using CheckUtils.isNotNull. The first failing
	 * field shows its tip and stops; doSave runs only when all four pass.
	 */
	private void saveDate() {
		String nick = et_name.getText().toString();
		String mHospital = mHospital_ev.getText().toString();
		String mDuty = mDuty_ev.getText().toString();
		String mDept = mDept_ev.getText().toString();
		if (!CheckUtils.isNotNull(nick)) {
			CtoDialog.showTip(this, "用户名不能为空！");
		} else if (!CheckUtils.isNotNull(mHospital)) {
			CtoDialog.showTip(this, "医院不能为空！");
		} else if (!CheckUtils.isNotNull(mDept)) {
			CtoDialog.showTip(this, "科室不能为空！");
		} else if (!CheckUtils.isNotNull(mDuty)) {
			CtoDialog.showTip(this, "职称不能为空！");
		} else {
			doSave();
		}
	}

	private void doSave() {
		// Reads the fields again rather than reusing the values saveDate checked. The argument
		// order is name, hospital, department, title, which differs from the order the fields are
		// declared in.
		NetUtil.set_USER_AUTHSAVE(et_name.getText().toString(),
				mHospital_ev.getText().toString(), mDept_ev.getText().toString(),
				mDuty_ev.getText().toString(), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							// A failed decode or a parse exception lands in the catch and shows
							// the same network-error toast as a null model.
							String responseSting = new String(responseBody,
									"UTF-8");
							ResultModel mModel = ParserJson
									.ResultParser(responseSting);
							if (mModel != null) {
								// Only code 1 counts as success; any other code shows the message
								// the server returned.
								if (mModel.getCode() == 1) {
									UserSession.loadProfile(); // the verified name, hospital and title
									Intent intent = new Intent();
									intent.setClass(
											AccountAuthenticationActivity.this,
											MainActivity.class);
									startActivity(intent);
									finish();
								} else {
									ToastUtil.makeText(
											AccountAuthenticationActivity.this,
											mModel.getMsg());
								}
							} else {
								ToastUtil.makeText(
										AccountAuthenticationActivity.this,
										"网络异常");
							}

						} catch (Exception e) {
							ToastUtil.makeText(
									AccountAuthenticationActivity.this,
									"网络异常");
						}
					}

					// A transport failure shows nothing and leaves the form as it was.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the request code and the selection screen's result code must match before the
		// returned text is copied into the field.
		if (requestCode == REQUEST_HOSPITAL && resultCode == 12) {
			mHospital_ev.setText(data.getStringExtra("SELECT_HOSPITAL_STR"));
		} else if (requestCode == REQUEST_DUTY && resultCode == 13) {
			mDuty_ev.setText(data.getStringExtra("SELECT_DUTY_STR"));
		} else if (requestCode == REQUEST_DEPT && resultCode == 14) {
			mDept_ev.setText(data.getStringExtra("SELECT_DEPT_STR"));
		}
		// This is a separate if, not an else-if, so the avatar result is handled apart from the
		// three selection branches.
		if (resultCode == RESULT_OK && requestCode == AMENT_PHOTO) {
			String path = data.getStringExtra("path");
			if (!TextUtils.isEmpty(path)) {
				// The preview is shown before the upload finishes and stays even if the upload
				// fails.
				Bitmap b = BitmapFactory.decodeFile(path);
				im_touxiang.setImageBitmap(b);
				NetUtil.set_USER_FILE(path, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String responseSting = new String(responseBody,
									"UTF-8");
							List<ResultModel> mModel = ParserJson
									.getResultParser(responseSting);
							// The upload reply is parsed as a list and only the first item's code
							// is checked. A non-empty list whose first code is not 1 shows no
							// toast.
							if (mModel != null && mModel.size() > 0) {
								if (mModel.get(0).getCode() == 1) {
									ToastUtil.makeText(
											AccountAuthenticationActivity.this,
											"头像更新");
								}
							} else {
								ToastUtil.makeText(
										AccountAuthenticationActivity.this,
										"头像更新失败");
							}
						} catch (Exception e) {
							ToastUtil.makeText(
									AccountAuthenticationActivity.this,
									"头像更新失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}

				});
			}

		}
		// The superclass is called after all handling, whatever the request code.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
