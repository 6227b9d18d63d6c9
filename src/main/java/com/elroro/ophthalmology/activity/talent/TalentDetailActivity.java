/*
 * Shows one Q&A expert's profile above a pageable list of that expert's questions, split into a
 * pending tab and an answered tab. The expert id comes from the launching intent. One request
 * fills userInfo and only then creates and attaches the adapter. Separate requests fill the shared
 * questions list, and after each clearing load its index 0 holds an empty placeholder that is
 * drawn as the profile header. The fields currentTab and noMoreData are shared by the header's tab
 * buttons, the pull-to-refresh callbacks and the response handlers: pulling down or switching tabs
 * reloads from offset 0, and pulling up appends.
 */
package com.elroro.ophthalmology.activity.talent;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.activity.LoginActivity;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.QaUser;
import unnamed.QaUserInfo;
import unnamed.Question;
import unnamed.UserSession;
import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.ToastUtil;
import unnamed.DialogUtil;

public class TalentDetailActivity extends BaseUserActivity {

	/**
	 * Assigned only in the profile response handler, so it stays null until the profile arrives;
	 * every question handler calls notifyDataSetChanged on it.
	 */
	private TalentDetailAdapter adapter;
	private PullToRefreshListView talentListView;
	private LoadingView loadingView;
	private Dialog dialog;
	
	/**
	 * Read from the "qAUid" intent extra and passed to all three requests.
	 */
	private String talentId;
	/**
	 * Slot 0 is the header placeholder; the rest are the current tab's questions in load order,
	 * shared by both load methods, the adapter and the item click handler.
	 */
	private ArrayList<Question> questions = new ArrayList<Question>();
	private QaUserInfo userInfo;
	/**
	 * Holds only the latest parsed page before it is appended; each page replaces it.
	 */
	private ArrayList<Question> questionBatch;
	
	/**
	 * 1 selects the pending tab and 2 the answered tab; it starts at 1 to match the first load in
	 * onCreate.
	 */
	private int currentTab = 1; 
	/**
	 * Set when a page comes back empty; cleared by pull-down, a tab switch or a RESULT_OK return.
	 */
	private boolean noMoreData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talent_detail);
		talentId = getIntent().getStringExtra("qAUid");
		initTitleBar();
		initListView();
		// The profile load and the first pending load start together, and neither waits for the
		// other.
		loadUserInfo();
		loadPendingQuestions(0, true);
	}

	private void loadUserInfo() {
		showLoading();
		ApiClient.getQaUserInfo(talentId, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				hideLoading();
				try {
					String result = new String(responseBody, "UTF-8");
					final JSONObject resultObject = new JSONObject(result);
					// If success is false or qaUserInfo is absent, no adapter is attached and the
					// list stays empty.
					if (resultObject.optBoolean("success")) {
						final JSONObject dataObject = resultObject.optJSONObject("data");
						final JSONObject userInfoObject = dataObject.optJSONObject("qaUserInfo");
						if (userInfoObject!=null) {
							userInfo = new QaUserInfo();
							userInfo.setImg(userInfoObject.optString("img"));
							userInfo.setUserName(userInfoObject.optString("userName"));
							userInfo.setResume(userInfoObject.optString("resume"));
							userInfo.setType(userInfoObject.optInt("type"));
							userInfo.setAnswerNum(userInfoObject.optString("answerNum"));
							userInfo.setIncome(userInfoObject.optString("income"));
							userInfo.setMobile(userInfoObject.optString("mobile"));
							userInfo.setPeopleNum(userInfoObject.optString("peopleNum"));
							userInfo.setQaUid(userInfoObject.optString("qAUid"));
							userInfo.setPointNumber(userInfoObject.optString("pointNumber"));
							// Created only after userInfo is set, so the header row can always
							// read userInfo.
							adapter = new TalentDetailAdapter();
							talentListView.setAdapter(adapter);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showLoadError();
			}
		});
	}

	/**
	 * 列表首位留给头部视图
	 */
	private void addHeaderPlaceholder() {
		// Its fields are never read, because getView builds row 0 from userInfo. Each clearing
		// load calls this right after clear so the placeholder stays at index 0.
		Question question = new Question();
		questions.add(question);
	}
	
	/**
	 * 载入待回答问题
	 *
	 * @param offset 起始位置
	 * @param clear 是否先清空列表
	 */
	private void loadPendingQuestions(int offset, final boolean clear) {
		showLoading();
		ApiClient.getPendingQuestions(talentId, offset, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				hideLoading();
				// Runs before parsing, so the pull indicator stops even when parsing fails or the
				// response is dropped.
				talentListView.onRefreshComplete();
				try {
					String result = new String(responseBody, "UTF-8");
					final JSONObject resultObject = new JSONObject(result);
					// Drops a page that belongs to a tab no longer shown. For example, if the user
					// switches to answered while this request is in flight, the answered rows are
					// left untouched.
					if (currentTab != 1) {
						return;
					}
					if (resultObject.optBoolean("success")) {
						// Clearing happens only after a successful response, so a failed refresh
						// keeps the old rows on screen.
						if (clear) {
							questions.clear();
							addHeaderPlaceholder();
						}
						
						final JSONObject dataObject = resultObject.optJSONObject("data");
						final JSONArray questionArray = dataObject.optJSONArray("questions");
						// An empty or missing array still reaches notifyDataSetChanged, so a
						// clearing load with no results leaves only the header.
						if (questionArray==null || 0>=questionArray.length()) {
							//没有更多数据
							noMoreData = true;
							
						} else {
							//有数据，追加到列表
							questionBatch = new ArrayList<>();
							// Missing keys become 0 from optInt or an empty string from optString.
							for(int i=0;i<questionArray.length();i++) {
								Question question = new Question();
								final JSONObject questionObject = questionArray.optJSONObject(i);
								question.setId(questionObject.optInt("id"));
								question.setQaUid(questionObject.optString("qAUid"));
								question.setCreateTime(questionObject.optString("createTime"));
								question.setMoney(questionObject.optString("money"));
								question.setPeopleNum(questionObject.optString("peopleNum"));
								question.setResidualTime(questionObject.optString("residualTime"));
								question.setEavesdropsNum(questionObject.optString("eavesdropsNum"));
								question.setContent(questionObject.optString("content"));
								question.setMark(questionObject.optInt("mark"));
								question.setUpdateTime(questionObject.optString("updateTime"));
								question.setPointNumber(questionObject.optString("pointNumber"));
								questionBatch.add(question);
							}
							// Appending after the placeholder keeps the offset math in
							// onPullUpToRefresh valid.
							questions.addAll(questionBatch);
						}
						
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				talentListView.onRefreshComplete();
				showLoadError();
			}
		});
	}
	
	/**
	 * 载入已回答问题
	 *
	 * @param offset 起始位置
	 * @param clear 是否先清空列表
	 */
	private void loadAnsweredQuestions(int offset, final boolean clear) {
		showLoading();
		ApiClient.getAnsweredQuestions(talentId, offset, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				hideLoading();
				talentListView.onRefreshComplete();
				try {
					String result = new String(responseBody, "UTF-8");
					final JSONObject resultObject = new JSONObject(result);
					// Same stale-tab check as the pending load, but for tab 2.
					if (currentTab != 2) {
						return;
					}
					if (resultObject.optBoolean("success")) {
						if (clear) {
							questions.clear();
							addHeaderPlaceholder();
						}
						
						final JSONObject dataObject = resultObject.optJSONObject("data");
						final JSONArray questionArray = dataObject.optJSONArray("questions");
						if (questionArray==null || 0>=questionArray.length()) {
							//没有更多数据
							noMoreData = true;
							
						} else {
							//有数据，追加到列表
							questionBatch = new ArrayList<>();
							for(int i=0;i<questionArray.length();i++) {
								Question question = new Question();
								final JSONObject questionObject = questionArray.optJSONObject(i);
								question.setId(questionObject.optInt("id"));
								question.setQaUid(questionObject.optString("qAUid"));
								question.setCreateTime(questionObject.optString("createTime"));
								question.setMoney(questionObject.optString("money"));
								question.setPeopleNum(questionObject.optString("peopleNum"));
								question.setResidualTime(questionObject.optString("residualTime"));
								question.setEavesdropsNum(questionObject.optString("eavesdropsNum"));
								question.setContent(questionObject.optString("content"));
								question.setMark(questionObject.optInt("mark"));
								question.setUpdateTime(questionObject.optString("updateTime"));
								question.setPointNumber(questionObject.optString("pointNumber"));
								// When qaUser is absent an empty QaUser is attached, so every
								// question parsed here has a non-null user.
								final JSONObject userObject = questionObject.optJSONObject("qaUser");
								QaUser user = new QaUser();
								if (userObject!=null) {
									user.setImg(userObject.optString("img"));
									user.setType(userObject.optInt("type"));
									user.setResume(userObject.optString("resume"));
									user.setUserName(userObject.optString("userName"));
									user.setMobile(userObject.optString("mobile"));
									user.setMoney(userObject.optString("money"));
									user.setQaUid(userObject.optString("qAUid"));
								}
								question.setQaUser(user);
								questionBatch.add(question);
							}
							questions.addAll(questionBatch);
						}
						
						adapter.notifyDataSetChanged();
						
					} else {
						// Unlike the pending load, an unsuccessful answered response shows the
						// server's msg text.
						ToastUtil.show(getApplicationContext(), resultObject.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				talentListView.onRefreshComplete();
				showLoadError();
			}
		});
	}
	
	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleactionbar);
		titleBar.setLeftOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitle("眼科达人");
		titleBar.setRigtBackground(R.drawable.icon_talent_mine);
		titleBar.setRightOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guests get a confirm dialog instead of the personal page.
				if (UserSession.isLoggedIn()) {
					Intent intent = new Intent(TalentDetailActivity.this, TalentMineActivity.class);
					startActivity(intent);
				} else {
					OnClickListener diaLoginLeft = new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Reads the dialog field at click time; it was assigned when
							// showConfirmDialog returned.
							dialog.dismiss();
							startActivity(new Intent(TalentDetailActivity.this, LoginActivity.class));
							// This screen closes once the login screen is launched.
							finish();
						}
					};
					OnClickListener diaLoginRight = new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					};
					dialog = DialogUtil.showConfirmDialog(TalentDetailActivity.this, false, "此操作需要您登录后操作，是否登录？", diaLoginRight, diaLoginLeft, "再逛逛", "登录");
				}
			}
		});
	}
	
	private void initListView() {
		loadingView = (LoadingView) findViewById(R.id.LoadingView);
		talentListView = (PullToRefreshListView) findViewById(R.id.lv_talent_detail);
		//设置刷新监听器
		talentListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Shows the current date and time, abbreviated, as the last-updated label.
				String label = DateUtils.formatDateTime(
						TalentDetailActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Reset before reloading so a later pull-up may request pages again.
				noMoreData = false;
				if (currentTab == 1) {
					loadPendingQuestions(0, true);
				} else if (currentTab == 2) {
					loadAnsweredQuestions(0, true);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						TalentDetailActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (noMoreData) {
					// No request is made here, so the refresh state is ended after 1000 ms on this
					// thread's looper, and the toast explains why.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							talentListView.onRefreshComplete();
						}
					}, 1000);
					ToastUtil.show(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT);
				} else {
					// The offset leaves out the header placeholder at index 0.
					if (currentTab == 1) {
						// For example, a header plus 20 questions gives size 21, so the next page
						// starts at offset 20.
						loadPendingQuestions(questions.size() - 1, false);
					} else if (currentTab == 2) {
						loadAnsweredQuestions(questions.size() - 1, false);
					}
				}
			}
		});
		//设置模式
		talentListView.setMode(Mode.BOTH);

		talentListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are one ahead of questions indexes: position 2 maps to questions[1],
				// the first real question, and positions 0 and 1 are ignored.
				if (position>1) {
					if (currentTab == 1) {
						Intent intent = new Intent(TalentDetailActivity.this, TalentToBeAnsweredActivity.class);
						intent.putExtra("id", questions.get(position-1).getId());
						// Request code 99 lets onActivityResult reload the pending tab after an
						// answer.
						startActivityForResult(intent, 99);
					} else if (currentTab ==2) {
						Intent intent = new Intent(TalentDetailActivity.this, TalentAnsweredActivity.class);
						intent.putExtra("id", questions.get(position-1).getId());
						startActivity(intent);
					}
				}
			}
		});
	}
	
	private void showLoadError() {
		// Switches the loading view to its network-error state; the view is not hidden here.
		loadingView.SetNetErro();
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK triggers a reload of the tab on show, from offset 0 with a clear: 99 comes
		// from the pending tab, 98 (the quiz screen) from either tab.
		if (resultCode == RESULT_OK) {
			noMoreData = false;
			if (currentTab == 2) {
				loadAnsweredQuestions(0, true);
			} else {
				loadPendingQuestions(0, true);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Position 0 uses the header layout and every other position uses the question layout; two
	 * view types keep recycled views matched to their holders.
	 */
	class TalentDetailAdapter extends BaseAdapter {

		final int headType = 0;
		final int itemType = 1;
		
		@Override
		public int getCount() {
			// The count includes the placeholder, so a header plus 10 questions gives 11.
			return questions == null ? 0 : questions.size();
		}

		@Override
		public Object getItem(int position) {
			return questions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// The literals match headType (0) and itemType (1), which getView compares against.
			if (position == 0) {
				return 0;
			} else {
				return 1;
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HeadViewHolder headViewHolder = null;
			ItemViewHolder itemViewHolder = null;
			
			int type = getItemViewType(position);
			// New views are inflated and their holder is cached in the tag. Recycled views already
			// carry the holder for the same type because getViewTypeCount separates them.
			if (convertView == null) {
				if (type == headType) {
					headViewHolder = new HeadViewHolder();
					convertView = LayoutInflater.from(TalentDetailActivity.this).inflate(R.layout.item_head_talent_detail, null);
					
					headViewHolder.titleImage = (ImageView) convertView.findViewById(R.id.iv_talent_detail_title);
					headViewHolder.photoImage = (ImageView) convertView.findViewById(R.id.iv_talent_detail_photo);
					headViewHolder.codeImage = (ImageView) convertView.findViewById(R.id.iv_talent_detail_code);
					headViewHolder.quizImage = (ImageView) convertView.findViewById(R.id.iv_talent_detail_quiz);
					
					headViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_talent_detail_name);
					headViewHolder.incomeText = (TextView) convertView.findViewById(R.id.tv_talent_detail_income);
					headViewHolder.introText = (TextView) convertView.findViewById(R.id.tv_talent_detail_intro);
					
					headViewHolder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.layout_talent_detail_left);
					headViewHolder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.layout_talent_detail_right);
					
					headViewHolder.leftText = (TextView) convertView.findViewById(R.id.tv_talent_detail_left);
					headViewHolder.rightText = (TextView) convertView.findViewById(R.id.tv_talent_detail_right);
					
					headViewHolder.leftIndicator = convertView.findViewById(R.id.view_talent_detail_left);
					headViewHolder.rightIndicator = convertView.findViewById(R.id.view_talent_detail_right);
					
					convertView.setTag(headViewHolder);
					
				} else if (type == itemType) {
					itemViewHolder = new ItemViewHolder();
					convertView = LayoutInflater.from(TalentDetailActivity.this).inflate(R.layout.item_list_talent_detail, null);
					
					itemViewHolder.questionText = (TextView) convertView.findViewById(R.id.tv_talent_detail_question);
					itemViewHolder.moneyText = (TextView) convertView.findViewById(R.id.tv_talent_detail_money);
					itemViewHolder.snumText = (TextView) convertView.findViewById(R.id.tv_talent_detail_snum);
					itemViewHolder.which1Text = (TextView) convertView.findViewById(R.id.tv_talent_detail_which1);
					itemViewHolder.which2Text = (TextView) convertView.findViewById(R.id.tv_talent_detail_which2);
					itemViewHolder.addRewardIcon = (ImageView) convertView.findViewById(R.id.iv_talent_detail_addreward);
					itemViewHolder.photoView = (ImageView) convertView.findViewById(R.id.iv_item_talent_detail_photo);
					itemViewHolder.listenText = (TextView) convertView.findViewById(R.id.tv_item_talent_detail_listen);
					itemViewHolder.type1Layout = (RelativeLayout) convertView.findViewById(R.id.layout_talent_detail_type1);
					itemViewHolder.type2Layout = (RelativeLayout) convertView.findViewById(R.id.layout_talent_detail_type2);
					
					convertView.setTag(itemViewHolder);
				}
			} else {
				if (type == headType) {
					headViewHolder = (HeadViewHolder) convertView.getTag();
				} else if (type == itemType) {
					itemViewHolder = (ItemViewHolder) convertView.getTag();
				}
			}
			
			if (type == headType) {
				//设置上方图片
				imageLoader.displayImage(ApiConfig.BASE_URL + "app/upload/recomment/recommentImg55.jpg", headViewHolder.titleImage, imageOptions);
				headViewHolder.nameText.setText(userInfo.getUserName());
				// optString returns the text "null" for a JSON null, so that text is shown as an
				// empty intro.
				if (userInfo.getResume().equals("null")) {
					headViewHolder.introText.setText("");
				} else {
					headViewHolder.introText.setText(userInfo.getResume());
				}
				headViewHolder.incomeText.setText("帮助" + userInfo.getPeopleNum() + "人,  总收入"+userInfo.getPointNumber()+"积分");
				imageLoader.displayImage(userInfo.getImg(), headViewHolder.photoImage, avatarOptions);
				// Listeners are set again each time the header is bound, replacing the previous
				// ones.
				headViewHolder.codeImage.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						ToastUtil.show(getApplicationContext(), "二维码啊");
					}
				});
				headViewHolder.quizImage.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if (UserSession.isLoggedIn()) {
							Intent intent = new Intent(TalentDetailActivity.this, TalentQuizActivity.class);
							intent.putExtra("mQaUserInfo", userInfo);
							// Request code 98 makes onActivityResult reload the current tab after
							// a successful quiz.
							startActivityForResult(intent, 98);
						} else {
							OnClickListener diaLoginLeft = new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									startActivity(new Intent(TalentDetailActivity.this, LoginActivity.class));
									finish();
								}
							};
							OnClickListener diaLoginRight = new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							};
							dialog = DialogUtil.showConfirmDialog(TalentDetailActivity.this, false, "此操作需要您登录后操作，是否登录？", diaLoginRight, diaLoginLeft, "再逛逛", "登录");
						}
					}
				});
				// A final copy so the tab listeners below can update the same header views.
				final HeadViewHolder holder = headViewHolder;
				//为左右添加点击事件
				headViewHolder.leftLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//改变文字的颜色
						holder.leftText.setTextColor(0xff1eb1e0);
						holder.rightText.setTextColor(0xff333333);
						//改变指示器的可见性
						holder.leftIndicator.setVisibility(View.VISIBLE);
						holder.rightIndicator.setVisibility(View.GONE);
						// The tab is changed before loading so the response passes the stale-tab
						// check.
						currentTab = 1;
						noMoreData = false;
						loadPendingQuestions(0, true);
					}
				});
				headViewHolder.rightLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//改变文字的颜色
						holder.leftText.setTextColor(0xff333333);
						holder.rightText.setTextColor(0xff1eb1e0);
						//改变指示器的可见性
						holder.leftIndicator.setVisibility(View.GONE);
						holder.rightIndicator.setVisibility(View.VISIBLE);
						currentTab = 2;
						noMoreData = false;
						loadAnsweredQuestions(0, true);
					}
				});
			} else if (type == itemType) {
				// Here the position indexes questions directly, with no shift, unlike in the item
				// click handler.
				Question question = questions.get(position);
				itemViewHolder.questionText.setText(question.getContent());
				itemViewHolder.moneyText.setText(question.getPointNumber()+"积分");
				itemViewHolder.snumText.setText(question.getPeopleNum());
				// A mark of 0 shows the half-free listen label; any other value shows the play
				// label.
				if (question.getMark()==0) {
					itemViewHolder.listenText.setText("免费听一半");
				} else {
					itemViewHolder.listenText.setText("开始播放");
				}
				// The row layout follows the current tab, not the request that loaded the
				// question.
				if (currentTab == 1) {
					itemViewHolder.which1Text.setText("剩余");
					itemViewHolder.which2Text.setText(question.getResidualTime()+"天");
					itemViewHolder.type1Layout.setVisibility(View.VISIBLE);
					itemViewHolder.type2Layout.setVisibility(View.GONE);
				} else if (currentTab == 2) {
					itemViewHolder.which1Text.setText("偷听");
					itemViewHolder.which2Text.setText(question.getEavesdropsNum()+"人");
					itemViewHolder.type1Layout.setVisibility(View.GONE);
					itemViewHolder.type2Layout.setVisibility(View.VISIBLE);
					// Answered rows show the expert's avatar from userInfo, not the avatar of the
					// question's qaUser.
					imageLoader.displayImage(userInfo.getImg(), itemViewHolder.photoView, avatarOptions);
				}
			}
			
			return convertView;
		}
		
		class HeadViewHolder {
			ImageView titleImage;
			ImageView photoImage;
			ImageView codeImage;
			ImageView quizImage;
			
			TextView nameText;
			TextView incomeText;
			TextView introText;
			
			RelativeLayout leftLayout;
			RelativeLayout rightLayout;
			
			TextView leftText;
			TextView rightText;
			
			View leftIndicator;
			View rightIndicator;
		}
		
		class ItemViewHolder {
			TextView questionText;
			TextView moneyText;
			TextView snumText;
			TextView which1Text;
			TextView which2Text;
			ImageView addRewardIcon;
			ImageView photoView;
			TextView listenText;
			
			RelativeLayout type1Layout;
			RelativeLayout type2Layout;
		}
	}
}
