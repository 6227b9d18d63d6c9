/*
 * Runs login, or skips it when a session is stored. If both a stored user name and a stored user
 * id exist, onCreate rebuilds Constant_new.userinfo from the stored values, loads the profile and
 * goes straight to MainActivity. Otherwise it builds the form. A successful login fills the same
 * userinfo fields and stores the name, uid and authen value for the next launch. Every path to
 * MainActivity forwards the "mPushHomeBean" extra this activity received.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.home.MainActivity;
import com.elroro.ophthalmology.bean.UserInfo;
import com.elroro.ophthalmology.dialog.CtoDialog;
import com.elroro.ophthalmology.model.ResultModel;
import com.elroro.ophthalmology.utils.CheckUtils;
import com.elroro.ophthalmology.utils.Constant_new;
import com.elroro.ophthalmology.utils.DoubleClickUtil;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.utils.Setting;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

import unnamed.UserSession;

public class LoginActivity extends BaseUserActivity{
    private EditText mEtUserName;
    private EditText mEtPassword;
    private TextView mTvReg;
    private TextView mTvForgetPassword;
    private  TextView to_mian;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Both the name and the id must be non-empty to skip the form. A stored name alone only
        // prefills the username field through initData.
        if (!TextUtils.isEmpty(getConfigString(Setting.SETTINGS_USER_NAME_KEY))&&!TextUtils.isEmpty(getConfigString(Setting.SETTINGS_USER_ID_KEY))){
            Constant_new.userinfo=new UserInfo();
            Constant_new.userinfo.setCname(getConfigString(Setting.SETTINGS_USER_NAME_KEY));
            Constant_new.userinfo.setUid(getConfigString(Setting.SETTINGS_USER_ID_KEY));
            Constant_new.userinfo.setAuthen(getConfigInt(Setting.SETTINGS_USER_ID_AUTHEN));
            UserSession.loadProfile();

            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            intent.putExtra("mPushHomeBean", getIntent().getSerializableExtra("mPushHomeBean"));
            startActivity(intent);
            // Finishing takes this screen off the back stack, so going back from MainActivity does
            // not return to the login form.
            finish();
        
        }else{
            
            initView();
            initData();
            initEvents();
        }
    }

    private void initView(){
        mEtUserName = (EditText) findViewById(R.id.et_username);
        mEtPassword = (EditText) findViewById(R.id.et_pwd);
        mTvReg = (TextView) findViewById(R.id.tv_reg);
        to_mian=(TextView)findViewById(R.id.to_mian);
        // Continuing without an account sets isNoRig to true before opening MainActivity; a
        // successful login sets it back to false.
        to_mian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent  = (Intent) new Intent(LoginActivity.this,MainActivity.class);
				Constant_new.isNoRig=true;
				intent.putExtra("mPushHomeBean", getIntent().getSerializableExtra("mPushHomeBean"));
				startActivity(intent);
				finish();
			}
		});
        mTvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
    }

    /**
     * The stored name is shown as it was typed at the last login.
     */
    protected void initData() {
        String name = getConfigString(Setting.SETTINGS_USER_NAME_KEY);
        if (!TextUtils.isEmpty(name)){
            mEtUserName.setText(name);
        }
    }

    protected void initEvents() {
        mTvReg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fast-double-click guard keeps a quick second tap from opening a second
                // registration screen.
                if(!DoubleClickUtil.isFastDoubleClick()){
                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivity(intent);
                }
            }
        });

        mTvForgetPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same guard, here against opening the password recovery screen twice.
                if(!DoubleClickUtil.isFastDoubleClick()){
                    Intent intent = new Intent(LoginActivity.this, ForgetPWActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
    
    /**
     * Checks the username first and then the password, with CheckUtils deciding emptiness. A
     * dialog tip names the first failing field, and the request is sent only when both pass.
     */
    public void onClickLogin(View view) {
        String username = mEtUserName.getText().toString();
        String password = mEtPassword.getText().toString();
        if (!CheckUtils.isNotNull(username)){
            CtoDialog.showTip(this, "账号不能为空！");
            return;
        }
        if (!CheckUtils.isNotNull(password)){
            CtoDialog.showTip(this, "密码不能为空！");
            return;
        }
        requstPost();


    }
    
    
    /**
     * Reads both fields again rather than taking them from onClickLogin, and sends them to
     * NetUtil.login with a third argument of 0.
     */
    public void requstPost(){
        String username = mEtUserName.getText().toString();
        String password = mEtPassword.getText().toString();

        NetUtil.login(username,password,0,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseSting = new String(responseBody, "UTF-8");
                    ResultModel mBean=ParserJson.ResultParser(responseSting);
                    if(mBean.getCode()==1){
                        Constant_new.userinfo=new UserInfo();
                        // The name is read from the field when the response arrives, not from the
                        // value that was sent.
                        Constant_new.userinfo.setCname(mEtUserName.getText().toString());
                        Constant_new.userinfo.setUid(mBean.getUid());
                        Constant_new.userinfo.setAuthen(mBean.getAuthen());
                        Constant_new.isNoRig=false;
                        UserSession.loadProfile();

                        // Storing the name and uid is what lets onCreate skip the form on the next
                        // launch; authen is restored from the stored value as well.
                        setChapterConfigString(Setting.SETTINGS_USER_NAME_KEY,mEtUserName.getText().toString());
                        setChapterConfigString(Setting.SETTINGS_USER_ID_KEY,mBean.getUid());
                        setChapterConfigInt(Setting.SETTINGS_USER_ID_AUTHEN,mBean.getAuthen());

                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.putExtra("mPushHomeBean", getIntent().getSerializableExtra("mPushHomeBean"));
                        // Unlike the stored-session path and the skip button, this path does not
                        // call finish, so the login screen stays on the back stack.
                        startActivity(intent);
                    }else{
                        ToastUtil.makeText(LoginActivity.this, mBean.getMsg());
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
