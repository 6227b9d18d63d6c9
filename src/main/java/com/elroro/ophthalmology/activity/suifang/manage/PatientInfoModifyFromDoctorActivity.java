/*
 * Lets a doctor edit a patient's name, sex, birthday and mobile number and send them to the server
 * for the patient named by the "openId" extra. onCreate reads the extras, wires the views, then
 * prefills them from the passed PatientInfo and derives an age from the stored birthday. Sex and
 * birthday are picked in bottom dialogs, and confirming a birthday recomputes the age field. The
 * modify button reads the current view texts and posts them. Only a response whose "success" is
 * true ends the screen with RESULT_OK, so the caller can tell a saved change from a back press.
 */
package com.elroro.ophthalmology.activity.suifang.manage;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.view.WheelView;
import com.elroro.ophthalmology.view.picker.DatePicker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.PatientInfo;
import unnamed.ApiClient;
import unnamed.DateUtils2;
import unnamed.ToastUtil;

/**
 * 修改患者信息
 * 
 */
public class PatientInfoModifyFromDoctorActivity extends BaseUserActivity implements OnClickListener {

	private EditText nameEdit;
	private TextView sexText;
	private EditText ageEdit;
	private TextView birthdayText;
	private EditText phoneEdit;
	private EditText recordNoEdit;
	private TextView modifyButton;

	private String openId;
	private PatientInfo patientInfo;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_info_modify_fromdoctor);
        
        // Either extra may be absent; a null patientInfo leaves every field blank, and openId goes
        // into the request unchanged.
        openId = getIntent().getStringExtra("openId");
        patientInfo = (PatientInfo)getIntent().getSerializableExtra("patientInfo");

        // initViews must run before fillData, which writes into the views it looks up.
        initTitleBar();
        initViews();
        fillData();
    }
    private void initTitleBar() {
		// center title
    	TextView tv = (TextView) findViewById(R.id.titlebar_centerview);
    	tv.setText("修改患者信息");
    	ImageView leftButton = (ImageView) findViewById(R.id.titlebar_leftview);
    	leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing here sets no result, so the caller gets the default cancelled result
				// rather than RESULT_OK.
				PatientInfoModifyFromDoctorActivity.this.finish();
			}
		});
    	Button rightSpace = (Button) findViewById(R.id.titlebar_rightview);
    	rightSpace.setVisibility(View.GONE);
    }
    private void initViews(){
    	nameEdit = (EditText) findViewById(R.id.name_tv);
    	sexText = (TextView) findViewById(R.id.sex_tv);
    	// Sex and birthday are chosen through dialogs rather than typed; their clicks land in
    	// onClick below, as does the modify button's.
    	sexText.setOnClickListener(this);
    	ageEdit = (EditText) findViewById(R.id.age_tv);
    	birthdayText = (TextView) findViewById(R.id.csrq_tv);
    	birthdayText.setOnClickListener(this);
    	phoneEdit = (EditText) findViewById(R.id.sjh_tv);
    	recordNoEdit = (EditText) findViewById(R.id.bah_tv);
    	modifyButton = (TextView) this.findViewById(R.id.modify_patient_info);
    	modifyButton.setOnClickListener(this);
    }
    private void fillData(){
    	if(patientInfo != null){
    		nameEdit.setText(patientInfo.getName());
    		sexText.setText(patientInfo.getSex());
    		birthdayText.setText(patientInfo.getBirthday());
    		phoneEdit.setText(patientInfo.getMobile());
    		recordNoEdit.setText(patientInfo.getPatientNum());
    		
    		// Age is the current calendar year minus the value getDatePart returns for the stored
    		// birthday; a value 30 below the current year shows 30.
    		int birthYear = DateUtils2.getDatePart(patientInfo.getBirthday(), 3);
    		int curYear = Calendar.getInstance().get(Calendar.YEAR);
    		int age = curYear - birthYear;
    		// A value above the current year would give a negative age, so it is clamped; one 3
    		// years ahead shows 0 instead of -3.
    		if(age < 0){
    			age = 0;
    		}
    		ageEdit.setText(age + "");
    	}
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.csrq_tv:
			// Bottom-anchored dialog spanning the full screen width with a fixed height of 700
			// pixels; the sex dialog below uses the same layout parameters.
			final Dialog dialog = new Dialog(this, R.style.AiThemeLight);
			dialog.setContentView(R.layout.pop_view_date);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setGravity(Gravity.BOTTOM);
			lp.x = 0;
			lp.y = 0;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = 700;
			window.setAttributes(lp);
			dialog.show();
			TextView ok = (TextView) dialog.getWindow().findViewById(R.id.ok);
			final DatePicker datePicker = (DatePicker) dialog.getWindow()
					.findViewById(R.id.datePicker);
			ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The birthday text is the picker's formatted date, and the age uses the same
					// clamped rule as fillData but takes the year straight from the picker instead
					// of parsing text.
					birthdayText.setText(datePicker.getDate());
					
					int birthYear = datePicker.getYear();
					int curYear = Calendar.getInstance().get(Calendar.YEAR);
					int age = curYear - birthYear;
					if(age < 0){
						age = 0;
					} 
					ageEdit.setText(age + "");
				}
			});

			break;
		case R.id.sex_tv:
			final Dialog dialog1 = new Dialog(this, R.style.AiThemeLight);
			View view = LayoutInflater.from(this).inflate(R.layout.pop_view_date2, null);
			dialog1.setContentView(view);
			Window window1 = dialog1.getWindow();
			WindowManager.LayoutParams lp1 = window1.getAttributes();
			window1.setGravity(Gravity.BOTTOM);
			lp1.x = 0;
			lp1.y = 0;
			lp1.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp1.height = 700;
			window1.setAttributes(lp1);
			dialog1.show();
			TextView ok1 = (TextView) view.findViewById(R.id.ok);
			WheelView wheelViewLeft = (WheelView) view .findViewById(R.id.wheelViewNewLeft);
			List<String> nums = new ArrayList<String>();
			nums.add("男");
			nums.add("女");
			// The wheel lists 男 then 女 and starts on the first item; the listener is attached
			// after setSeletion, so sexText changes only when the wheel later reports a selection.
			wheelViewLeft.setOffset(1);
			wheelViewLeft.setItems(nums);
			wheelViewLeft.setSeletion(0);
			wheelViewLeft.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
				@Override
				public void onSelected(int selectedIndex, String item) {
					sexText.setText(item);
					
				}
			});
			final DatePicker datePicker1 = (DatePicker) view .findViewById(R.id.datePicker);
			ok1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// If no selection was reported and the field is still empty, confirming fills
					// in 男, matching the wheel's starting item.
					if (TextUtils.isEmpty(sexText.getText())) {
						sexText.setText("男");
					}
					dialog1.dismiss();
				}
			});

			break;

		case R.id.modify_patient_info: 
			submitModify();
			break;
		default:
			break;
		}
	}
	private void submitModify(){
		// Only these four texts are sent; the age and record number fields are display only on
		// this screen.
		String name = nameEdit.getText().toString();
		String sex = sexText.getText().toString();
		String birthday = birthdayText.getText().toString();
		String mobile = phoneEdit.getText().toString();
		
		ApiClient.modifyPatientInfo(openId,
				name, 
				sex, 
				birthday, 
				mobile,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers, byte[] arg2) {
						try {
							// The body is decoded as UTF-8 JSON; a body that is not valid JSON
							// lands in the catch and shows the generic failure toast.
							String resStr = new String(arg2, "UTF-8");
							JSONObject jsonObj = new JSONObject(resStr);
							boolean is_success = jsonObj.optBoolean("success");
							if(is_success){
								// RESULT_OK lets the opener refresh its data; a false "success"
								// keeps the screen open and shows the server's "msg" so the doctor
								// can retry.
								PatientInfoModifyFromDoctorActivity.this.setResult(RESULT_OK);
								PatientInfoModifyFromDoctorActivity.this.finish();
							} else {
								ToastUtil.show(PatientInfoModifyFromDoctorActivity.this.getApplicationContext(), jsonObj.optString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.show(PatientInfoModifyFromDoctorActivity.this.getApplicationContext(), "修改失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] arg2, Throwable arg3) {
						// Network or HTTP errors show the same generic message and leave the edits
						// in place for another attempt.
						ToastUtil.show(PatientInfoModifyFromDoctorActivity.this.getApplicationContext(), "修改失败");
					}
				});
	}
}
