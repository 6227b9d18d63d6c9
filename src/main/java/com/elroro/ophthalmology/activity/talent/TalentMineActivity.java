/*
 * Shows the expert's own home page, with the profile, points, introduction, income figures and
 * entries to related screens. Every onResume fetches the user's QA info through
 * ApiClient.getQaUserInfo and copies it into the shared userInfo object and helpUrl; bindUserInfo
 * then writes these to the views. One onClick handles every clickable view by id, and several of
 * its branches read the same userInfo and helpUrl, so what they do depends on the last successful
 * load. showCodeDialog builds a dialog from the same data.
 */
package com.elroro.ophthalmology.activity.talent;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.activity.WebViewActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.QaUserInfo;

/**
 * 请人的专家首页
 * 
 */
public class TalentMineActivity extends BaseUserActivity implements View.OnClickListener {

	private ImageView backButton;// 后退按钮
	private ImageView editButton;// 编辑按钮
	private ImageView codeButton;// 二维码按钮
	private ImageView photoView;// 头像
	private TextView nameView;// 名字
	private TextView integralView;// 积分值
	private TextView introView;// 简介内容
	private ImageView toBeTalentView;// 成为达人入口

	private TextView toBeAnsweredNumView;// 待回答的个数
	private TextView questionIncomeView;// 提问收入
	private TextView replyIncomeView;// 回答收入

	private RelativeLayout leftLayout;// 待回答的布局入口
	private RelativeLayout centerLayout;// 提问收入
	private RelativeLayout rightLayout;// 回复收入

	// 菜单按钮
	private RelativeLayout menuItem1;
	private RelativeLayout menuItem2;
	private RelativeLayout menuItem3;
	private RelativeLayout menuItem4;

	/**
	 * Starts as an empty object and is filled field by field by loadUserInfo; clicks and the
	 * dialog read whatever it holds at that moment.
	 */
	private QaUserInfo userInfo = new QaUserInfo();
	/**
	 * Stays null until a load succeeds with a data object; until then the help menu passes null as
	 * the url extra.
	 */
	private String helpUrl;// 帮助界面

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talent_mine);

		initViews();
	}

	/**
	 * Reloading here rather than in onCreate refreshes the page each time it comes back to the
	 * front, so an introduction edited in TalentEditIntroActivity shows on return.
	 */
	@Override
	public void onResume() {
		// 加载用户信息
		loadUserInfo();
		super.onResume();
	}

	private void initViews() {

		// 顶部图标按钮
		backButton = (ImageView) findViewById(R.id.iv_talent_mine_back);
		editButton = (ImageView) findViewById(R.id.iv_talent_mine_edit);
		codeButton = (ImageView) findViewById(R.id.iv_talent_mine_code);
		photoView = (ImageView) findViewById(R.id.iv_talent_mine_photo);
		nameView = (TextView) findViewById(R.id.tv_talent_mine_name);
		integralView = (TextView) findViewById(R.id.tv_talent_mine_jifen);
		introView = (TextView) findViewById(R.id.tv_talent_mine_intro);
		toBeTalentView = (ImageView) findViewById(R.id.iv_talent_mine_tobe_talent);

		// 待回答等文字显示
		toBeAnsweredNumView = (TextView) findViewById(R.id.tv_mine_tobe_answered_num);
		questionIncomeView = (TextView) findViewById(R.id.tv_mine_question_income);
		replyIncomeView = (TextView) findViewById(R.id.tv_mine_reply_income);

		// 待回答等三个布局入口
		leftLayout = (RelativeLayout) findViewById(R.id.layout_talent_mine_left);
		centerLayout = (RelativeLayout) findViewById(R.id.layout_talent_mine_center);
		rightLayout = (RelativeLayout) findViewById(R.id.layout_talent_mine_right);

		// 菜单
		menuItem1 = (RelativeLayout) findViewById(R.id.layout_mine_bt_1);
		menuItem2 = (RelativeLayout) findViewById(R.id.layout_mine_bt_2);
		menuItem3 = (RelativeLayout) findViewById(R.id.layout_mine_bt_3);
		menuItem4 = (RelativeLayout) findViewById(R.id.layout_mine_bt_4);

		// The activity itself is the listener for all eleven views, and onClick tells them apart
		// by view id.
		backButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);
		toBeTalentView.setOnClickListener(this);

		leftLayout.setOnClickListener(this);
		centerLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);

		menuItem1.setOnClickListener(this);
		menuItem2.setOnClickListener(this);
		menuItem3.setOnClickListener(this);
		menuItem4.setOnClickListener(this);

	}

	/**
	 * 加载用户信息
	 */
	private void loadUserInfo() {
		ApiClient.getQaUserInfo(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bodyByte) {
				try {
					String body = new String(bodyByte, "UTF-8");
					JSONObject json = new JSONObject(body);
					// A response without success true leaves both the views and userInfo
					// unchanged.
					if (json.optBoolean("success")) {

						// If data is missing, optJSONObject returns null and the next call throws;
						// the catch then drops the whole response.
						JSONObject dataJson = json.optJSONObject("data");
						helpUrl = dataJson.optString("useHelp");

						JSONObject userJson = dataJson.optJSONObject("qaUserInfo");
						// Without a qaUserInfo object, userInfo keeps its previous values, but
						// bindUserInfo still runs. Missing keys read as empty strings, and a
						// missing type reads as 0.
						if (userJson != null) {
							userInfo.setQaUid(userJson.optString("qAUid"));
							userInfo.setType(userJson.optInt("type"));
							userInfo.setUserName(userJson.optString("userName"));
							userInfo.setResume(userJson.optString("resume"));
							userInfo.setMobile(userJson.optString("mobile"));
							userInfo.setImg(userJson.optString("img"));
							userInfo.setAnswerIncome(userJson.optString("answerIncome"));
							userInfo.setQuestionIncome(userJson.optString("questionIncome"));
							userInfo.setNotAnswerNum(userJson.optString("notAnswerNum"));
							userInfo.setPointNumber(userJson.optString("pointNumber"));
							userInfo.setMark(userJson.optString("mark"));
							userInfo.setPeopleNum(userJson.optString("peopleNum"));
							userInfo.setIncome(userJson.optString("income"));
						}
						bindUserInfo();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The empty failure handler leaves the page showing the data from the last successful
			// load, or the layout's defaults.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {

			}
		});
	}

	/**
	 * 数据绑定到UI界面上
	 */
	private void bindUserInfo() {

		// 设置头像
		imageLoader.displayImage(userInfo.getImg(), photoView, avatarOptions);

		// 设置昵称
		nameView.setText(userInfo.getUserName());

		// 设置积分
		integralView.setText("总收入: " + userInfo.getPointNumber() + "积分");

		// 设置简介
		if (TextUtils.isEmpty(userInfo.getResume()) || userInfo.getResume().equals("null")) {
			// Both an empty resume and the text "null", which optString returns for a JSON null,
			// fall back to the prompt.
			introView.setText("还没有个人描述，快来编辑吧");
		} else {
			introView.setText(userInfo.getResume());
		}

		toBeAnsweredNumView.setText(userInfo.getNotAnswerNum());
		// Income values are shown as given with the 积分 unit appended, so "35" becomes "35积分".
		questionIncomeView.setText(userInfo.getQuestionIncome() + "积分");
		replyIncomeView.setText(userInfo.getAnswerIncome() + "积分");

		// 设置成为达人按钮的背景
		if (userInfo.getMark().equals("0")) {
			// A mark of "0" shows the become-expert icon and "1" shows the edit-intro icon; any
			// other value leaves the background unchanged.
			toBeTalentView.setBackgroundResource(R.drawable.icon_talent_mine_tobe_talent);
		} else if (userInfo.getMark().equals("1")) {
			toBeTalentView.setBackgroundResource(R.drawable.icon_talent_mine_edit_intro);
		}
	}

	@Override
	public void onClick(View view) {

		Intent intent = null;
		switch (view.getId()) {

		// 顶部按钮
		case R.id.iv_talent_mine_back:
			finish();// 后退
			break;
		case R.id.iv_talent_mine_edit:// 编辑简介
			intent = new Intent(this, TalentEditIntroActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_talent_mine_code:// 显示二维码
			showCodeDialog();
			break;

		// 提示成为达人或编辑简介按钮
		case R.id.iv_talent_mine_tobe_talent:
			// Mirrors the icon choice in bindUserInfo: "0" opens TalentMineToBeTalentActivity, "1"
			// opens the intro editor, and any other mark makes the click do nothing.
			if (userInfo.getMark().equals("0")) {
				intent = new Intent(this, TalentMineToBeTalentActivity.class);
				startActivity(intent);
			} else if (userInfo.getMark().equals("1")) {
				intent = new Intent(this, TalentEditIntroActivity.class);
				startActivity(intent);
			}
			break;

		// 待回答的布局入口
		case R.id.layout_talent_mine_left:// 待回答问题列表
			intent = new Intent(this, TalentMineToBeAnsweredActivity.class);
			startActivity(intent);
			break;
		// These two entries take clicks but start nothing.
		case R.id.layout_talent_mine_center:
			break;
		case R.id.layout_talent_mine_right:
			break;

		// 页面菜单按钮
		case R.id.layout_mine_bt_1:// 个人主页
			intent = new Intent(this, TalentMineHomeActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_mine_bt_2:// 我的听听
			intent = new Intent(this, TalentMineTouTingActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_mine_bt_3:// 提问列表
			intent = new Intent(this, TalentMineQuestionListActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_mine_bt_4:// 使用帮助
			intent = new Intent(this, WebViewActivity.class);
			// helpUrl comes from the useHelp field of the last load.
			intent.putExtra("url", helpUrl);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示二维码对话框
	 */
	private void showCodeDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own layout when first shown and would overwrite an earlier setContentView.
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_talent_code);

		// These views are looked up on the dialog window, since they belong to dialog_talent_code
		// and not to the activity layout.
		ImageView photoView = (ImageView) window.findViewById(R.id.iv_dialog_talent_code_photo);
		ImageView codeView = (ImageView) window.findViewById(R.id.iv_dialog_talent_code);
		TextView nameView = (TextView) window.findViewById(R.id.tv_dialog_talent_code_name);
		TextView prasieView = (TextView) window.findViewById(R.id.tv_dialog_talent_code_income);
		TextView pageView = (TextView) window.findViewById(R.id.tv_dialog_talent_code_intro);

		imageLoader.displayImage(userInfo.getImg(), photoView, imageOptions);// 头像
		imageLoader.displayImage("http://img.pconline.com.cn/images/upload/upc/tx/photoblog/1211/05/c3/15373086_15373086_1352127631360.jpg", codeView, imageOptions);
		nameView.setText(userInfo.getUserName());
		// For example, peopleNum "12" and income "30" give "帮助12人， 总收入30元".
		prasieView.setText("帮助" + userInfo.getPeopleNum() + "人， 总收入" + userInfo.getIncome() + "元");
		pageView.setText(userInfo.getResume());
	}
}
