/*
 * Shows one question that is waiting for an answer: a head row with the expert and question
 * details, then one row per existing reward top-up, and lets the user add a points reward.
 * onCreate reads the question id, sets up the title bar and views, then requests the question
 * detail. The response fills questionInfo, qaUserInfo and items, and only then is TalentAdapter
 * attached. The head row's pay buttons and the PointsDialog write rewardPoints and anonymous, then
 * call showRewardConfirmDialog, which checks login and calls submitReward to post the reward. A
 * successful submit sets RESULT_OK and closes the screen.
 */
package com.elroro.ophthalmology.activity.talent;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.activity.LoginActivity;
import com.elroro.ophthalmology.adapter.LunBoViewPagerAdapter_New;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.MarkupItem;
import unnamed.QaUser;
import unnamed.QaUserInfo;
import unnamed.Question;
import unnamed.PointsDialog;
import unnamed.ApiConfig;
import unnamed.UserSession;
import unnamed.ApiClient;
import unnamed.ToastUtil;
import unnamed.DialogUtil;

/**
 * 待回答问题页面
 *
 */
public class TalentToBeAnsweredActivity extends BaseUserActivity {

	/**
	 * Holds the expert being asked. It is set only from the detail response, and the adapter is
	 * created only when it is non-null, so the head row and submitReward can read it without
	 * checking.
	 */
	private QaUserInfo qaUserInfo;
	/**
	 * Holds the parsed question. Its getId() is the question id sent with the reward, and its
	 * fields fill the question part of the head row.
	 */
	private Question questionInfo;
	/**
	 * Kept as a field so the selection callback created inside the "更多" click handler can dismiss
	 * the same dialog it belongs to.
	 */
	private PointsDialog rewardDialog;
	private TalentAdapter adapter;

	/**
	 * Comes from the "id" intent extra and is -1 when the extra is absent. It is passed unchanged
	 * to the detail request.
	 */
	private int questionId;
	private int anonymous; //0表示不匿名，1表示匿名
	/**
	 * Holds a string, because it goes straight into the request and the toast text. It is "10",
	 * "50" or "100" from the preset buttons, or whatever PointsDialog returns.
	 */
	private String rewardPoints = ""; //需要悬赏的积分

	/**
	 * Index 0 is a placeholder for the head row, and index i ≥ 1 is the i-th markup. The adapter's
	 * positions map directly onto this list.
	 */
	private ArrayList<MarkupItem> items = new ArrayList<MarkupItem>();

	private LoadingView loadingView;  //加载提示
	private ListView listView;
	/**
	 * Holds the reward confirmation in showRewardConfirmDialog. The title bar's login prompt also
	 * stores its dialog here, so whichever dialog was shown last is the one that gets dismissed.
	 */
	private AlertDialog payDialog; //确定悬赏dialog
	/**
	 * Separate from payDialog because the login prompt opens from inside payDialog's confirm
	 * handler, after payDialog has been dismissed.
	 */
	private AlertDialog loginDialog; //登录提示dialog

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initTitleBar and initViews look up views by id. initViews
		// must run before the request, because its callbacks use loadingView and listView.
		setContentView(R.layout.activity_talent_tobe_answered);
		questionId = getIntent().getIntExtra("id", -1);
		initTitleBar();
		initViews();
		loadExpertQuestion();
	}

	private void initTitleBar() {
		TitleBar titleBar = (TitleBar)findViewById(R.id.titleactionbar);
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitle("眼科达人");
		titleBar.setRigtBackground(R.drawable.icon_talent_mine);
		titleBar.setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When logged in, the right button opens TalentMineActivity. Otherwise it shows a
				// login prompt: "登录" opens LoginActivity and finishes this screen, and "再逛逛" only
				// closes the prompt.
				if(UserSession.isLoggedIn()){
					Intent intent = new Intent(TalentToBeAnsweredActivity.this,TalentMineActivity.class);
					startActivity(intent);
				}else{
					View.OnClickListener joinIn = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							payDialog.dismiss();
							startActivity(new Intent(TalentToBeAnsweredActivity.this, LoginActivity.class));
							TalentToBeAnsweredActivity.this.finish();
						}
					};
					View.OnClickListener rightReturn = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							payDialog.dismiss();
						}
					};
					payDialog = DialogUtil.showConfirmDialog(TalentToBeAnsweredActivity.this,false,"此操作需要您登录后操作，是否登录？",rightReturn,joinIn,"再逛逛", "登录");
				}
			}
		});
	}

	private void initViews() {
		loadingView = (LoadingView) findViewById(R.id.LoadingView);
		listView = (ListView) findViewById(R.id.lv_talent_tobe_answered);
	}

	private void loadExpertQuestion() {
		showLoading();
		// The result arrives in a callback. onSuccess hides the loading view before parsing, so a
		// reply that cannot be parsed leaves an empty list with no error shown.
		ApiClient.getQuestionDetail(questionId, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hideLoading();
				try {
					String result = new String(responseBody, "UTF-8");
					JSONObject jsonObject = new JSONObject(result);
					// When success is false, nothing is parsed and no adapter is set.
					if (jsonObject.optBoolean("success")){
						JSONObject data = jsonObject.optJSONObject("data");

						JSONObject question = data.optJSONObject("question"); //问题详细信息
						questionInfo = new Question();
						questionInfo.setId(question.optInt("id"));
						questionInfo.setCreateTime(question.optString("createTime"));
						questionInfo.setUpdateTime(question.optString("updateTime"));
						questionInfo.setOverdueTime(question.optString("overdueTime"));
						questionInfo.setMoney(question.optString("money"));
						questionInfo.setMark(question.optInt("mark"));
						questionInfo.setPeopleNum(question.optString("peopleNum"));
						questionInfo.setEavesdropsNum(question.optString("eavesdropsNum"));
						questionInfo.setResidualTime(question.optString("residualTime"));
						questionInfo.setContent(question.optString("content"));
						questionInfo.setPointNumber(question.optString("pointNumber"));
						// A question without a qaUser keeps a null asker. The head row then skips
						// the asker's avatar and title line.
						JSONObject qaUser = question.optJSONObject("qaUser"); //提问者
						if (qaUser != null){
							QaUser user = new QaUser();
							user.setUserName(qaUser.optString("userName"));
							user.setResume(qaUser.optString("resume"));
							user.setImg(qaUser.optString("img"));
							user.setMobile(qaUser.optString("mobile"));
							user.setQaUid(qaUser.optString("qAUid"));
							user.setType(qaUser.optInt("type"));
							questionInfo.setQaUser(user);
						}

						JSONObject qaUserInfo = data.optJSONObject("qaUserInfo"); //被提问人详细信息
						if (qaUserInfo != null){
							TalentToBeAnsweredActivity.this.qaUserInfo = new QaUserInfo();
							TalentToBeAnsweredActivity.this.qaUserInfo.setQaUid(qaUserInfo.optString("qAUid"));
							TalentToBeAnsweredActivity.this.qaUserInfo.setType(qaUserInfo.optInt("type"));
							TalentToBeAnsweredActivity.this.qaUserInfo.setUserName(qaUserInfo.optString("userName"));
							TalentToBeAnsweredActivity.this.qaUserInfo.setResume(qaUserInfo.optString("resume"));
							TalentToBeAnsweredActivity.this.qaUserInfo.setMobile(qaUserInfo.optString("mobile"));
							TalentToBeAnsweredActivity.this.qaUserInfo.setImg(qaUserInfo.optString("img"));
							TalentToBeAnsweredActivity.this.qaUserInfo.setAnswerNum(qaUserInfo.optString("answerNum"));
							TalentToBeAnsweredActivity.this.qaUserInfo.setIncome(qaUserInfo.optString("income"));
							TalentToBeAnsweredActivity.this.qaUserInfo.setPeopleNum(qaUserInfo.optString("peopleNum"));
							TalentToBeAnsweredActivity.this.qaUserInfo.setAnswerIncome(qaUserInfo.optString("answerIncome"));
							TalentToBeAnsweredActivity.this.qaUserInfo.setQuestionIncome(qaUserInfo.optString("questionIncome"));
							TalentToBeAnsweredActivity.this.qaUserInfo.setNotAnswerNum(qaUserInfo.optString("notAnswerNum"));
							TalentToBeAnsweredActivity.this.qaUserInfo.setPointNumber(qaUserInfo.optString("pointNumber"));
							TalentToBeAnsweredActivity.this.qaUserInfo.setMark(qaUserInfo.optString("mark"));
						}

						items.add(new MarkupItem()); //该项为HeadView的数据，没有其他数据，添加一个空对象

						// Because the placeholder occupies index 0, three markups give items a
						// size of 4, and rows 1 to 3 show markups 0 to 2.
						JSONArray markups = data.optJSONArray("markups"); //悬赏及积分
						if (markups != null && markups.length() > 0){
							for (int i = 0; i < markups.length(); i++) {
								// If an element is not a JSON object, optJSONObject returns null.
								// The next call then throws, the exception is caught below, and
								// the adapter is never attached.
								JSONObject markup = markups.optJSONObject(i);
								MarkupItem item = new MarkupItem();
								item.setImg(markup.optString("img"));
								item.setMoney(markup.optString("money"));
								item.setUserName(markup.optString("userName"));
								items.add(item);
							}
						}

						// The adapter is attached only after questionInfo and qaUserInfo are
						// filled, because binding the head row dereferences both. If success is
						// false, or data, question or qaUserInfo is missing, no adapter is set and
						// the list stays empty. When data or question is missing the exception is
						// caught below.
						if (TalentToBeAnsweredActivity.this.qaUserInfo != null) {
							adapter = new TalentAdapter();
							listView.setAdapter(adapter);
						}
					}
				}catch (Exception e){
					// Parse failures are only printed. The loading view is already hidden and the
					// list stays empty.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The loading view stays visible and is switched by SetNetErro. This callback does
				// not retry.
				showLoadError();
			}
		});
	}

	/**提交悬赏*/
	private void submitReward() {
		// Only the exact texts "0" and "00" are rejected here. Any other string, including an
		// empty one, is sent as given.
		if (rewardPoints.equals("0")||rewardPoints.equals("00")){
			ToastUtil.show(getApplicationContext(),"悬赏积分必须大于0");
			return;
		}

		showLoading();
		// Sends the points, the expert's uid, the question id and the anonymous flag (1 when the
		// checkbox was ticked). Reaching this call requires the head row, so qaUserInfo and
		// questionInfo are already set.
		ApiClient.addReward(rewardPoints,qaUserInfo.getQaUid(), questionInfo.getId(), anonymous, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hideLoading();
				try {
					String result = new String(responseBody, "UTF-8");
					JSONObject json = new JSONObject(result);
					if (json.optBoolean("success")){
						ToastUtil.show(getApplicationContext(),"已为此问题添加了"+rewardPoints+"积分悬赏");
						// Lets the activity that started this screen detect through its result
						// that a reward was added, then closes this screen.
						setResult(RESULT_OK);
						finish();
					} else {
						// When the server reports failure, its "msg" text is shown and the screen
						// stays open so the user can try again.
						ToastUtil.show(getApplicationContext(),json.optString("msg"));
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				showLoadError();
			}
		});
	}

	private void showLoadError(){
		loadingView.SetNetErro();
	}

	private void showLoading(){
		loadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoading(){
		loadingView.setVisibility(View.GONE);
	}

	/**显示为此问题悬赏的dialog*/
	private void showRewardConfirmDialog(){
		View.OnClickListener joinIn = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmation is dismissed before the login check, so the login prompt never
				// stacks on top of it.
				payDialog.dismiss();
				if (UserSession.isLoggedIn()) {
					submitReward();
				} else {
					View.OnClickListener joinIn = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loginDialog.dismiss();
							startActivity(new Intent(TalentToBeAnsweredActivity.this, LoginActivity.class));
							TalentToBeAnsweredActivity.this.finish();
						}
					};
					View.OnClickListener rightReturn = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loginDialog.dismiss();
						}
					};
					// Choosing to log in finishes this screen, so the chosen reward is not kept.
					// After logging in, the user has to reopen the question.
					loginDialog = DialogUtil.showConfirmDialog(TalentToBeAnsweredActivity.this,false,"此操作需要您登录后操作，是否登录？",rightReturn,joinIn,"再逛逛", "登录");
				}
			}
		};
		// The cancel listener is null, and only the confirm button is wired to continue. The
		// message embeds rewardPoints, for example "您正在为此问题追加50积分的悬赏".
		payDialog = DialogUtil.showConfirmDialog(TalentToBeAnsweredActivity.this, true, "您正在为此问题追加"+ rewardPoints + "积分的悬赏", null, joinIn, "取消", "确定");
	}

	/**
	 * Turns the anonymity checkbox into the 1 or 0 flag sent with the reward. It is read at click
	 * time, so ticking the box after choosing an amount has no effect until the next click.
	 */
	private int getCheckedFlag(CheckBox checkBox){
		if (checkBox.isChecked()){
			return 1; //匿名
		} else {
			return 0;
		}
	}
	/**
	 * 适配器
	 */
	class TalentAdapter extends BaseAdapter {

		/**
		 * These values must stay within 0 to getViewTypeCount()-1, because ListView uses them to
		 * pick which recycled views to offer.
		 */
		final int headType = 0;
		final int itemType = 1;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			int type = getItemViewType(position);

			HeadViewHolder headViewHolder = null;
			ItemViewHolder itemViewHolder = null;
			// When convertView is null, the layout for this row type is inflated and a holder is
			// attached as its tag. Otherwise the holder is taken back from the tag.
			if (v == null) {
				switch (type){
					case headType: {
						headViewHolder = new HeadViewHolder();
						v = LayoutInflater.from(TalentToBeAnsweredActivity.this).inflate(R.layout.item_head_talent_tobe_answered, null);
						headViewHolder.slideshowView = (LunBoViewPagerAdapter_New) v.findViewById(R.id.slideshowView);
						headViewHolder.expertPhotoView = (ImageView) v.findViewById(R.id.iv_talent_detail_photo);
						headViewHolder.qrCodeView = (ImageView) v.findViewById(R.id.iv_talent_detail_code);
						headViewHolder.quizView = (ImageView) v.findViewById(R.id.iv_talent_detail_quiz);
						headViewHolder.expertNameView = (TextView) v.findViewById(R.id.tv_talent_detail_name);
						headViewHolder.incomeView = (TextView) v.findViewById(R.id.tv_talent_detail_income);
						headViewHolder.introView = (TextView) v.findViewById(R.id.tv_talent_detail_intro);
						headViewHolder.questionPhotoView = (ImageView) v.findViewById(R.id.tobe_answered_photo);
						headViewHolder.questionTitleView = (TextView) v.findViewById(R.id.tobe_answered_title);
						headViewHolder.questionTextView = (TextView) v.findViewById(R.id.tobe_answered_question);
						headViewHolder.rewardMoneyView = (TextView) v.findViewById(R.id.tv_talent_detail_money);
						headViewHolder.helperCountView = (TextView) v.findViewById(R.id.tv_talent_detail_snum);
						headViewHolder.presetOneView = (TextView) v.findViewById(R.id.tv_talent_detail_which1);
						headViewHolder.presetTwoView = (TextView) v.findViewById(R.id.tv_talent_detail_which2);
						headViewHolder.payOneView = (ImageView) v.findViewById(R.id.tobe_answered_pay_1);
						headViewHolder.payTwoView = (ImageView) v.findViewById(R.id.tobe_answered_pay_2);
						headViewHolder.payThreeView = (ImageView) v.findViewById(R.id.tobe_answered_pay_3);
						headViewHolder.payMoreView = (TextView) v.findViewById(R.id.tobe_answered_pay_more);
						headViewHolder.anonymousBox = (CheckBox) v.findViewById(R.id.checkbox_anonymous);
						v.setTag(headViewHolder);
						break;
					}
					case itemType: {
						itemViewHolder = new ItemViewHolder();
						v = LayoutInflater.from(TalentToBeAnsweredActivity.this).inflate(R.layout.item_list_tobe_answered, null);
						itemViewHolder.photoView = (ImageView) v.findViewById(R.id.iv_item_tobe_answered_photo);
						itemViewHolder.nameView = (TextView) v.findViewById(R.id.tv_item_tobe_answered_name);
						itemViewHolder.moneyView = (TextView) v.findViewById(R.id.tv_item_tobe_answered_money);

						v.setTag(itemViewHolder);
						break;
					}
				}
			}else {
				// ListView passes back only a view of the same type, so the tag's holder class
				// matches the type checked here.
				if (type == headType){
					headViewHolder = (HeadViewHolder) v.getTag();
				} else {
					if (type == itemType){
						itemViewHolder = (ItemViewHolder) v.getTag();
					}
				}
			}

			// The click handlers below need a final reference to the holder, and headViewHolder is
			// assigned more than once.
			final HeadViewHolder capturedHolder = headViewHolder;
			//显示内容
			if (type == headType){
				headViewHolder.expertNameView.setText(qaUserInfo.getUserName());
				// optString turns a JSON null into the text "null", so that text is treated the
				// same as an empty resume.
				if (qaUserInfo.getResume().equals("null") || TextUtils.isEmpty(qaUserInfo.getResume())) {
					headViewHolder.introView.setText("");
				} else {
					headViewHolder.introView.setText(qaUserInfo.getResume());
				}
				// Uses the expert's peopleNum and pointNumber. Given 12 and 300, the text is
				// "帮助12人,  总收入300积分".
				headViewHolder.incomeView.setText("帮助"+qaUserInfo.getPeopleNum()+"人,"+ "  总收入" + qaUserInfo.getPointNumber()+"积分");
				imageLoader.displayImage(qaUserInfo.getImg(), headViewHolder.expertPhotoView, avatarOptions);

				if (questionInfo.getQaUser() != null) {
					imageLoader.displayImage(questionInfo.getQaUser().getImg(), headViewHolder.questionPhotoView, imageOptions);
					headViewHolder.questionTitleView.setText(questionInfo.getQaUser().getUserName() + "于" +
							questionInfo.getCreateTime() + "向" + qaUserInfo.getUserName() + "提问");
				}
				headViewHolder.questionTextView.setText(questionInfo.getContent());
				headViewHolder.rewardMoneyView.setText(questionInfo.getPointNumber() + "积分");
				headViewHolder.helperCountView.setText(questionInfo.getPeopleNum() + "人");
				headViewHolder.presetTwoView.setText(questionInfo.getResidualTime() + "天");

				// Each time the head row is bound, its listeners are set again. Every preset
				// button sets the amount and the anonymity flag and then asks for confirmation.
				headViewHolder.payOneView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rewardPoints = "10";
						anonymous = getCheckedFlag(capturedHolder.anonymousBox);
						showRewardConfirmDialog();
					}
				});

				headViewHolder.payTwoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rewardPoints = "50";
						anonymous = getCheckedFlag(capturedHolder.anonymousBox);
						showRewardConfirmDialog();
					}
				});

				headViewHolder.payThreeView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rewardPoints = "100";
						anonymous = getCheckedFlag(capturedHolder.anonymousBox);
						showRewardConfirmDialog();
					}
				});
				// Reads the anonymity flag before the points dialog opens. rewardPoints is set
				// only after a non-empty selection.
				headViewHolder.payMoreView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						anonymous = getCheckedFlag(capturedHolder.anonymousBox);
						rewardDialog = new PointsDialog(TalentToBeAnsweredActivity.this, new PointsDialog.OnRewardSelectedListener() {
							@Override
							public void onRewardSelected(String points) {
								// An empty selection resets the label to "更多" and sends nothing.
								// Otherwise the label shows the chosen points, for example "30积分",
								// and the confirmation follows.
								if (TextUtils.isEmpty(points)){
									capturedHolder.payMoreView.setText("更多");
									rewardDialog.dismiss();
								}else {
									capturedHolder.payMoreView.setText(points + "积分");
									rewardDialog.dismiss();
									rewardPoints = points;
									showRewardConfirmDialog();
								}
							}
						});
						rewardDialog.show();
					}
				});
			}else {
				if (type == itemType){
					// The adapter position indexes items directly. This works because of the head
					// placeholder at index 0, so position 1 is the first markup.
					MarkupItem item = items.get(position);
					// Images that already carry an http or https scheme are used as they are.
					// Other paths are appended to ApiConfig.BASE_URL.
					if (item.getImg().contains("http://") || item.getImg().contains("https://")){
						imageLoader.displayImage(item.getImg(), itemViewHolder.photoView, imageOptions);
					}else {
						imageLoader.displayImage(ApiConfig.BASE_URL+item.getImg(), itemViewHolder.photoView, imageOptions);
					}
					itemViewHolder.nameView.setText(item.getUserName());
					itemViewHolder.moneyView.setText(item.getMoney() + "积分");
				}
			}

			return v;
		}

		@Override
		public int getItemViewType(int position) {
			// Only position 0 is the head row. Every later position is a markup row.
			if (position == 0){
				return headType;
			}else {
				return itemType;
			}
		}

		@Override
		public int getViewTypeCount() {
			// Has to match the two row types, so that ListView keeps head and markup views in
			// separate recycling pools.
			return 2;
		}

		@Override
		public int getCount() {
			// Counts the head placeholder as a row. Once the adapter is set, the count is always
			// at least 1.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id, because the items carry no id of their own.
			return position;
		}

		class HeadViewHolder {
			LunBoViewPagerAdapter_New slideshowView;
			ImageView expertPhotoView; //专家头像
			ImageView qrCodeView; //二维码
			ImageView quizView; //专家答题问题
			TextView expertNameView; //专家姓名
			TextView incomeView; //专家收入
			TextView introView; //专家介绍

			ImageView questionPhotoView; //提问用户头像
			TextView questionTitleView; //提问用户问题标题
			TextView questionTextView; //提问用户问题内容

			TextView rewardMoneyView; //悬赏金额
			TextView helperCountView; //帮助人数
			TextView presetOneView; //预设悬赏
			TextView presetTwoView; //预设时间

			ImageView payOneView; //支付按钮1
			ImageView payTwoView; //支付按钮2
			ImageView payThreeView; //支付按钮3
			TextView payMoreView; //点击打开悬赏对话框

			CheckBox anonymousBox;
		}

		class ItemViewHolder {
			ImageView photoView;
			TextView nameView;
			TextView moneyView;
		}
	}
}
