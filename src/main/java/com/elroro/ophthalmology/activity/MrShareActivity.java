/*
 * Screen for a single case, identified by the "case_id" extra, that offers two actions: sharing it
 * to a community or exporting it to an email address. The share row checks login and
 * authentication, then opens BcListActivity for a result; onActivityResult takes the chosen
 * community id and sends NetUtil.CASE_SHARE. The export row opens a DialogEditNew, checks the
 * typed address against a regex and sends NetUtil.CASE_EXPORT. Both requests show the one shared
 * ProgressDialog and dismiss it in their callbacks.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.dialog.DialogEditNew;
import com.elroro.ophthalmology.utils.Constant_new;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class MrShareActivity extends Activity {

	/**
	 * share_ly starts the community-share flow; dcbl_lay starts the email-export flow.
	 */
	private LinearLayout share_ly, dcbl_lay;

	/**
	 * Case id from the launching intent, or -1 when the extra is absent; it is passed unchanged to
	 * both the export and the share request.
	 */
	private int mID;
	/**
	 * One progress dialog serves both requests, so its message is whatever was set last.
	 */
	private ProgressDialog pd;
	private String path = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mr_share);
		pd = new ProgressDialog(this);
		pd.setMessage("正在提交请求...");

		mID = getIntent().getIntExtra("case_id", -1);
		initTitle();
		initView();
	}

	private void initView() {
		share_ly = (LinearLayout) findViewById(R.id.share_ly);
		dcbl_lay = (LinearLayout) findViewById(R.id.dcbl_lay);

		share_ly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Login is checked first, then authentication; only an authentication value of
				// exactly 1 reaches the community picker.
				if (!Constant_new.isLogin()) {
					ToastUtil.makeText(MrShareActivity.this, "请您注册应用");
				} else if(Constant_new.getAuthen()!=1){
					ToastUtil.makeText(MrShareActivity.this, "请您实名认证后应用");
				}else{
					Intent intent = new Intent();
					intent.putExtra("isShequ",true);
					intent.setClass(MrShareActivity.this, BcListActivity.class);
					// Request code 33 is matched in onActivityResult, which acts only when the
					// picker returns result code 100.
					startActivityForResult(intent, 33);
				}
			}
		});

		dcbl_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Constant_new.isLogin()){
				ToastUtil.makeText(MrShareActivity.this, "请您注册应用");
				}else{
					// The dialog is kept in a field so the export success callback can close it;
					// after a failure it stays open for another attempt.
					dialogEdit = new DialogEditNew(MrShareActivity.this, "导出病例",
							"请输入要导出的邮箱", new DialogEditNew.Callback() {

						@Override
						public void onClickOK(String inputStrign) {
							// Empty input is rejected before the regex runs.
							if (TextUtils.isEmpty(inputStrign)) {
								ToastUtil.makeText(MrShareActivity.this, "请输入要导出的邮箱");
							} else {
								Pattern p = Pattern
										.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
								Matcher m = p.matcher(inputStrign);
								// 是否匹配正则表达式
								if (!m.matches()) {
									ToastUtil.makeText(MrShareActivity.this,
											"请输入正确的邮箱");
								} else {
									pd.show();
									NetUtil.CASE_EXPORT(mID,inputStrign,
											new AsyncHttpResponseHandler() {

												@Override
												public void onSuccess(
														int arg0,
														Header[] arg1,
														byte[] arg2) {
													try {
														// The spinner is dismissed before the body is
														// decoded, so it closes on every success.
														pd.dismiss();
														String responseSting = new String(
																arg2, "UTF-8");
														ToastUtil.makeText(
																MrShareActivity.this,
																"导出成功");
														System.out
																.println("病例导出---->"
																		+ responseSting);
														// The email dialog is closed only when the export
														// succeeds.
														dialogEdit.dismiss();
													} catch (UnsupportedEncodingException e) {
														e.printStackTrace();
													}
												}

												@Override
												public void onFailure(
														int arg0,
														Header[] arg1,
														byte[] arg2, Throwable arg3) {
													// The body can be null on failure, so it is decoded
													// only when it is present.
													if (arg2 != null) {
														try {
															String responseSting = new String(
																	arg2, "UTF-8");
															System.out
																	.println("responseSting-"
																			+ responseSting);
														} catch (UnsupportedEncodingException e) {
															e.printStackTrace();
														}
													}
													pd.dismiss();
												}
											});
								}
							}

						}

						@Override
						public void onClickCancel() {

						}
					});
					dialogEdit.show();
					}
				}
		});
	}

	/**
	 * This stays null until the export row is first clicked with a logged-in user.
	 */
	private DialogEditNew dialogEdit = null;

	/**
	 * Sets the title, makes the left button finish the screen and hides the right button.
	 */
	private void initTitle() {
		((TextView) findViewById(R.id.titlebar_centerview)).setText("分享");

		Button left = (Button) findViewById(R.id.titlebar_leftview);
		left.setBackgroundResource(R.drawable.icon_back);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.titlebar_rightview))
				.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request or result code, including a cancelled picker, reaches only the super
		// call.
		if (requestCode == 33 && resultCode == 100) {
			if (data == null) {
				ToastUtil.makeText(this, "请选择社区进行分享");
			} else {
				// The community id arrives as a string and is parsed to an int for CASE_SHARE.
				String id = data.getStringExtra("bc_list_item_id");
				// The new message persists, so a later export started on this screen also shows
				// it.
				pd.setMessage("正在分享...");
				pd.show();
				NetUtil.CASE_SHARE(mID, Integer.parseInt(id),
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								try {
									String responseSting = new String(arg2,
											"UTF-8");
									System.out.println("----------------"
											+ responseSting);
									pd.dismiss();
									ToastUtil.makeText(MrShareActivity.this,
											"分享成功");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								// A share failure only dismisses the spinner; the user sees no
								// message.
								pd.dismiss();

							}
						});
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
