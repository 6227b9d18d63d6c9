/*
 * Shows the doctor's QR code card. On creation it binds the title bar and views, then requests the
 * card data once through ApiClient.getQrCode. The success callback parses the JSON reply and fills
 * the avatar, QR image, name, job and hospital views. A failed request, or a reply without a true
 * success flag, leaves those views empty.
 */
package com.elroro.ophthalmology.activity.suifang.manage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ApiConfig;

public class AddPatientCodeActivity extends BaseUserActivity {
	private ImageView qrCodeView, avatarView;
	private TextView nameView, jobView, hospitalView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_patient_2code);

		initTitleBar();

		qrCodeView = (ImageView) findViewById(R.id.iv_add_2code);
		avatarView = (ImageView) findViewById(R.id.im_touxiang);

		nameView = (TextView) findViewById(R.id.tv_name_code);
		jobView = (TextView) findViewById(R.id.tv_zhicheng_code);
		hospitalView = (TextView) findViewById(R.id.tv_hospital_code);
		loadQrCode();
	}

	private void loadQrCode() {
		ApiClient.getQrCode(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Any parse error, including a missing data object that makes data null, is caught
				// and only logged, and the views stay unfilled.
				try {
					String str = new String(responseBody, "UTF-8");
					JSONObject object = new JSONObject(str);
					if (object.optBoolean("success")) {
						JSONObject data = object.optJSONObject("data");
						// optString returns an empty string for absent keys, so a missing field
						// shows as blank text.
						String barcode = data.optString("barcode");
						String photo = data.optString("photo");
						String hospital = data.optString("hospital");
						String name = data.optString("name");
						String job = data.optString("job");

						if (photo.contains("http://") || photo.contains("https://")) {
							imageLoader.displayImage(photo, avatarView,imageOptions);
						}else {
							imageLoader.displayImage(ApiConfig.baseUrl+photo, avatarView,imageOptions);
						}
						if (barcode.contains("http://") || barcode.contains("https://")) {
							imageLoader.displayImage(barcode, qrCodeView);
						}else {
							imageLoader.displayImage(ApiConfig.baseUrl+barcode, qrCodeView);
						}
						nameView.setText(name);
						jobView.setText(job);
						// A fixed department suffix is appended to the hospital name.
						hospitalView.setText(hospital + " | 眼科");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});
	}

	private void initTitleBar() {
		TextView titleView = (TextView) findViewById(R.id.titlebar_centerview);
		titleView.setText("添加患者");

		Button rightButton = (Button) findViewById(R.id.titlebar_rightview);
		// This screen has no right-hand action, so that title bar button is hidden.
		rightButton.setVisibility(View.GONE);

		ImageView leftButton = (ImageView) findViewById(R.id.titlebar_leftview);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
