/*
 * Shows the signed-in user's profile screen and its menu. On creation, and each time it becomes
 * visible after creation, it asks ApiClient for the user info and the unread message count. The
 * replies fill the name, verification status, round avatar, points label and badge. Taps on the
 * rows open web pages or other screens. Two of those screens are started for a result, so
 * onActivityResult can reload the badge or start MyService. Logging out clears the saved
 * credentials in the OPHTHALMOLOGY preferences, ends the UserSession and finishes the host
 * activity.
 */
package com.elroro.ophthalmology.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.ModifyPWActivity;
import com.elroro.ophthalmology.activity.MyFavoritesActivity;
import com.elroro.ophthalmology.activity.UserInfoModifyActivity;
import com.elroro.ophthalmology.activity.WebViewActivity;
import com.elroro.ophthalmology.bean.UserInfo;
import com.elroro.ophthalmology.utils.MyService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.visionly.doctor.R;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.Constants;
import unnamed.UserSession;

public class HomeFragment_Five extends Fragment implements View.OnClickListener {

	/**
	 * Built at the end of onCreateView. It is only used in onActivityResult, to start MyService
	 * after the profile screen returns RESULT_OK.
	 */
	private Intent mservice;
	/**
	 * Opened in onCreateView in private mode. saveString and saveInt write through it, so they can
	 * only work once onCreateView has run.
	 */
	public SharedPreferences preferences;
	
	/**
	 * Becomes true in onCreateView and is never reset. setUserVisibleHint checks it, so it won't
	 * touch views that aren't bound yet.
	 */
	private boolean created=false;
	
	private ImageLoader imageLoader;
	/**
	 * Display settings shared by every avatar load: a one-second delay, memory and disk caching,
	 * RGB_565 bitmaps, and a corner radius of 180 so the photo is drawn round.
	 */
	private DisplayImageOptions options;
	
	private RelativeLayout shangcheng_Layout;
	private RelativeLayout zhuanjifen_Layout;
	private RelativeLayout shoucang_Layout;
	private RelativeLayout tiaokuan_Layout;
	private RelativeLayout aboutus_Layout;
	private RelativeLayout xiugai_Layout;
	private RelativeLayout messageLayout;
	private TextView quit;
	private TextView tv_qipao;
	/**
	 * Any result for this code reloads the unread badge. A RESULT_OK for serviceRequestCode
	 * starts MyService.
	 */
	private final int RefreshRequestCode=99;
	/**
	 * Used only when opening UserInfoModifyActivity from the verification icon.
	 */
	private final int serviceRequestCode=98;
	
	private ImageView photoImg;
	private TextView nicknameText;
	private TextView jobText;
	private ImageView renzhengImg;
	private TextView jifenText;
	
	/**
	 * Holds the last "img" value from loadData and stays empty until the first user info reply
	 * arrives. The password row reads it when opening ModifyPWActivity.
	 */
	private String avatarUrl = "";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		created=true;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(false)
				.delayBeforeLoading(1000).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(180)).build();
		preferences=getActivity().getSharedPreferences("OPHTHALMOLOGY", 0);
		
		View view = inflater.inflate(R.layout.fragment_home_five, container,
				false);
		photoImg= (ImageView) view.findViewById(R.id.iv_home05_photo);
		jifenText=(TextView) view.findViewById(R.id.tv_home05_jifen);
		shangcheng_Layout=(RelativeLayout) view.findViewById(R.id.layout_home05_jifenshangcheng);
		zhuanjifen_Layout=(RelativeLayout) view.findViewById(R.id.layout_home05_zhuanjifen);
		shoucang_Layout=(RelativeLayout) view.findViewById(R.id.layout_home05_shoucang);
		tiaokuan_Layout=(RelativeLayout) view.findViewById(R.id.layout_home05_tiaokuan);
		aboutus_Layout=(RelativeLayout) view.findViewById(R.id.layout_home05_about);
		xiugai_Layout=(RelativeLayout) view.findViewById(R.id.layout_home05_xiugaimima);
		messageLayout = (RelativeLayout) view.findViewById(R.id.layout_home05_message);
		quit=(TextView) view.findViewById(R.id.layout_home05_quit);
		tv_qipao=(TextView) view.findViewById(R.id.tv_qipao);	
		
		nicknameText=(TextView) view.findViewById(R.id.tv_home05_name);
		jobText=(TextView) view.findViewById(R.id.tv_home05_renzheng_type);
		renzhengImg=(ImageView) view.findViewById(R.id.iv_home05_renzheng);
		
		// Listeners and every view used by the callbacks are bound before the two requests start.
		// Both requests finish later, in their handlers.
		bindListener();
		loadMessageCount();
		loadData();
		mservice=new Intent(getActivity(),MyService.class);
		return view;
	}

	private void bindListener(){
		renzhengImg.setOnClickListener(this);
		shangcheng_Layout.setOnClickListener(this);
		zhuanjifen_Layout.setOnClickListener(this);
		shoucang_Layout.setOnClickListener(this);
		tiaokuan_Layout.setOnClickListener(this);
		aboutus_Layout.setOnClickListener(this);
		xiugai_Layout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		quit.setOnClickListener(this);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (!created) {
				return;
			}
			loadMessageCount();
			loadData();
			MobclickAgent.onPageStart("HomeFragment_Five.this");
		} else {
			MobclickAgent.onPageEnd("HomeFragment_Five.this");
		}
	}
	
	/**
	 * Reads the "data" object of the reply. If it is missing, the first optString throws inside
	 * the try, the exception is printed and the views keep their earlier text.
	 */
	private void loadData() {
		ApiClient.getUserInfo(new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String temp=new String(responseBody,"UTF-8");
					JSONObject serverData= new JSONObject(temp).optJSONObject("data");
					String userName=serverData.optString("userName");
					avatarUrl=serverData.optString("img");
					String hospital=serverData.optString("hospital");
					String sex=serverData.optString("sex");
					String section=serverData.optString("section");
					String title=serverData.optString("jobTitle");
					String mobile=serverData.optString("mobile");
					int flag=serverData.optInt("flag");
					int categoryId=serverData.optInt("categoryId");
					String categoryName=serverData.optString("categoryName");
					
					nicknameText.setText(userName);
					// Each flag from 0 to 3 sets its own label, and only flag 0 uses the first
					// icon. Any other flag value leaves the label and icon as they were.
					if (flag==0) {
						//待认证
						jobText.setText("待认证");
						renzhengImg.setBackgroundResource(R.drawable.icon_home_05_renzheng);
					}else if (flag==1) {
						//已认证
						jobText.setText("已认证");
						renzhengImg.setBackgroundResource(R.drawable.icon_home_05_renzheng1);
					}else if (flag==2) {
						//认证中
						jobText.setText("认证中");
						renzhengImg.setBackgroundResource(R.drawable.icon_home_05_renzheng1);
					}else if (flag==3) {
						//未认证
						jobText.setText("未认证");
						renzhengImg.setBackgroundResource(R.drawable.icon_home_05_renzheng1);
					}
					if (avatarUrl.contains("http://") || avatarUrl.contains("https://")) {
						imageLoader.displayImage(avatarUrl, photoImg, options);
					} else {
						imageLoader.displayImage(ApiConfig.BASE_URL+avatarUrl, photoImg, options);
					}
					
					// The points label changes only when userPointInfo exists and its number is
					// non-empty. Otherwise the earlier text stays.
					JSONObject point=serverData.optJSONObject("userPointInfo");
					if (point!=null) {
						String number=point.optString("number");
						if (!TextUtils.isEmpty(number)) {
							jifenText.setText("可兑换积分"+number+"分");
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_home05_renzheng:
			intent=new Intent(getActivity(), UserInfoModifyActivity.class);
			// Started for a result, so a RESULT_OK return starts MyService in onActivityResult.
			startActivityForResult(intent, serviceRequestCode);
			break;
		case R.id.layout_home05_jifenshangcheng:
			intent=new Intent(getActivity(), WebViewActivity.class);
			// The user id is appended straight onto the mall URL. The earn-points row below passes
			// it as a uid query parameter instead.
			intent.putExtra("url", UserSession.getPointsMallUrl()+UserSession.getUserId());
			startActivity(intent);
			break;
		case R.id.layout_home05_zhuanjifen:
			
			intent=new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url", UserSession.getEarnPointsUrl()+"?uid="+UserSession.getUserId());
			startActivity(intent);
			break;
		case R.id.layout_home05_shoucang:
			startActivity(new Intent(getActivity(), MyFavoritesActivity.class));
			break;
		case R.id.layout_home05_tiaokuan:
			
			intent=new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url", UserSession.getTermsUrl());
			startActivity(intent);
			break;
		case R.id.layout_home05_about:
			
			intent=new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url", UserSession.getAboutUrl());
			startActivity(intent);
			break;
		case R.id.layout_home05_xiugaimima:
			Intent mintent=new Intent(getActivity(), ModifyPWActivity.class);
			// Same absolute-or-prefixed rule as the avatar display in loadData.
			if(avatarUrl.contains("http://") || avatarUrl.contains("https://")){
			mintent.putExtra("img",avatarUrl);
			}else{
				mintent.putExtra("img",ApiConfig.BASE_URL+avatarUrl);	
			}
			startActivity(mintent);
			break;
		case R.id.layout_home05_message:
			intent=new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url", UserSession.getMessageUrl());
			// Started for a result, so coming back from the message page reloads the badge.
			startActivityForResult(intent, RefreshRequestCode);
			
			break;
		case R.id.layout_home05_quit:
			// Blanks the stored token, account and password and sets the login flag to 0 before
			// UserSession.logout runs.
			saveString(Constants.KEY_TOKEN, "");
			saveString(Constants.KEY_ACCOUNT, "");
			saveString(Constants.KEY_TOKEN, "");
			saveString(Constants.KEY_PASSWORD, "");
			saveInt(Constants.KEY_LOGIN_FLAG, 0);
			// logout ends the one login, saved and in memory. Then the host activity is closed.
			UserSession.logout(getActivity());
			getActivity().finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Each call opens its own editor and commits right away, so every key is written before the
	 * next call.
	 */
	protected void saveString(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	protected void saveInt(String key, int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * With no logged-in user the badge is hidden and no request is sent. A reply whose success
	 * field is false leaves the badge unchanged.
	 */
	private void loadMessageCount() {
		if (!UserSession.isLoggedIn()) {
			tv_qipao.setVisibility(View.GONE);
			return;
		}
		ApiClient.getMessageCount(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String s = new String(responseBody, "UTF-8");
					JSONObject json = new JSONObject(s);
					boolean success = json.optBoolean("success");
					if (success) {
						JSONObject messageInfo = json.optJSONObject("data");
						String count = messageInfo.optString("count");
						// The badge is shown only for a non-empty count other than "0". For
						// example, "3" shows 3, while "0" or a missing count hides it.
						if ((!TextUtils.isEmpty(count)) && (!count.equals("0"))) {
							tv_qipao.setText(count);
							tv_qipao.setVisibility(View.VISIBLE);
						} else {
							tv_qipao.setVisibility(View.GONE);
						}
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the message list reloads the badge. Only RESULT_OK starts the service.
		if (requestCode==RefreshRequestCode) {
			loadMessageCount();
		}else if (resultCode==Activity.RESULT_OK && requestCode==serviceRequestCode) {
			getActivity().startService(mservice);
		}
		// Both request codes are handled first, then the result is passed on to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
