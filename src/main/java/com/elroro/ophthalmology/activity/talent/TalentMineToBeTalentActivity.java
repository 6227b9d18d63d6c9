/*
 * Shows the signed-in user's profile from UserSession as read-only text and sends the typed
 * introduction as a talent application through ApiClient.applyForTalent. A response with success
 * true shows a toast and closes the screen. A false flag or a failed request shows an error toast
 * and keeps the screen open for another try, while a parse error is only printed.
 */
package com.elroro.ophthalmology.activity.talent;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.view.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ToastUtil;
import unnamed.UserSession;

public class TalentMineToBeTalentActivity extends BaseUserActivity{
	
	private TextView nameView,mobileView,jobView,hospitalView,commitButton;
	private EditText introEdit;
	/**
	 * Holds the most recently submitted introduction. It is overwritten from the edit box on each
	 * button press.
	 */
	private String introText="";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talent_mine_tobe_talent);
		initTitleBar();
		initViews();
	}
	
	private void initTitleBar() {
		final TitleBar titleBar = (TitleBar) findViewById(R.id.titleactionbar);
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitle("个人信息");
		titleBar.setLeftBackground(R.drawable.btn_back);
	}
	
	private void initViews() {
		nameView = (TextView)this.findViewById(R.id.et_talent_mine_name);
		mobileView = (TextView)this.findViewById(R.id.et_talent_mine_mobile);
		jobView = (TextView)this.findViewById(R.id.et_talent_mine_job);
		hospitalView = (TextView)this.findViewById(R.id.et_talent_mine_hospital);
		introEdit = (EditText)this.findViewById(R.id.et_talent_mine_intro);
		commitButton = (TextView)this.findViewById(R.id.bt_tobe_talent_commit);
		nameView.setText(UserSession.getName());
		mobileView.setText(UserSession.getMobile());
		String jobString ="";
		// Codes "1" to "4" map to four fixed job-title labels. Any other stored value is shown
		// exactly as stored.
		if(UserSession.getJobTitle().equals("1")){
			jobString="主任医师";
		}else if(UserSession.getJobTitle().equals("2")){
			jobString="副主任医师";
		}else if(UserSession.getJobTitle().equals("3")){
			jobString="主治医师";
		}else if(UserSession.getJobTitle().equals("4")){
			jobString="住院医师";
		}else{
			jobString=UserSession.getJobTitle();
		}
		jobView.setText(jobString);
		hospitalView.setText(UserSession.getHospital());
		commitButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The text is read when the button is pressed, so whatever the box holds then is
				// sent, including an empty string.
				introText = introEdit.getText().toString();
				submitApplication(introText);
			}
		});
	}
	
	private void submitApplication(final String intro){
		ApiClient.applyForTalent(intro,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					
					String respBody = new String(responseBody, "UTF-8");
					JSONObject rootJson = new JSONObject(respBody);
					// Only success true closes the screen. A response that cannot be parsed falls
					// to the catch, which shows no toast.
					if(rootJson.optBoolean("success")){
						ToastUtil.show(getApplicationContext(), "申请成功，请耐心等待管理员审核");
						finish();
					}else{
						ToastUtil.show(getApplicationContext(), "操作失败，请稍后重试");
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				ToastUtil.show(getApplicationContext(), "操作失败，请稍后重试");
			}
		});
	}
}
