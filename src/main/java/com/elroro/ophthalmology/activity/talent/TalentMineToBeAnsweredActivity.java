/*
 * Lists the questions other users have asked the signed-in user, fetched with
 * ApiClient.getQuestionsToAnswer for the login mobile in offset-based batches, in a
 * pull-to-refresh list. Pull-down, first open, and return from the answer screen reload from
 * offset 0; pull-up appends the next batch at an offset equal to the current row count.
 * loadQuestions writes the shared questions list and noMoreData, and MineToBeAnsweredAdapter draws
 * each row with a button that opens TalentToAnswerActivity for a result, which in turn triggers a
 * full reload.
 */
package com.elroro.ophthalmology.activity.talent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.Question;
import unnamed.QaUser;
import unnamed.ToastUtil;
import unnamed.UserSession;

public class TalentMineToBeAnsweredActivity extends BaseUserActivity{
	
	private PullToRefreshListView pullListView;
	private MineToBeAnsweredAdapter adapter;
	/**
	 * Shared by the adapter and loadQuestions. Its size is the offset for the next pull-up, so
	 * rows must stay in server order.
	 */
	private ArrayList<Question> questions =new ArrayList<Question>();
	/**
	 * Becomes true on any successful empty response, whether from a pull-down or a pull-up, and is
	 * cleared only by a pull-down.
	 */
	private boolean noMoreData;
	private ArrayList<Question> fetchedQuestions;
	private LoadingView loadingView;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talent_mine_tobe_answered);
		initTitleBar();
		initViews();
		// The first load starts at offset 0 and replaces the list.
		loadQuestions(0,true);
	}
	
	private void initTitleBar() {
		final TitleBar titleBar = (TitleBar) findViewById(R.id.titleactionbar);
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitle("待回答的问题");
		titleBar.setRigtBackground(R.drawable.icon_talent_mine);
		titleBar.setLeftBackground(R.drawable.btn_back);
	}
	
	private void initViews() {
		loadingView = (LoadingView) findViewById(R.id.LoadingView);
		pullListView = (PullToRefreshListView) findViewById(R.id.lv_mine_tobe_answered);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(TalentMineToBeAnsweredActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Cleared before the request, so pull-up can load again after an earlier empty
                // batch.
                noMoreData = false;
                loadQuestions(0,true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(TalentMineToBeAnsweredActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // When the data is exhausted no request is made, so onRefreshComplete is posted
                // after 1000 ms to close the pull-up indicator.
                if (noMoreData) {
                	Handler handle = new Handler();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            pullListView.onRefreshComplete();
                        }
                    };
                    handle.postDelayed(runnable, 1000);
                    ToastUtil.show(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT);
                } else {
                    // Offset is the number of rows held. With 15 rows, the request starts at 15
                    // and its results are appended.
                    loadQuestions(questions.size(),false);
                }
			}
		});
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new MineToBeAnsweredAdapter();
		pullListView.setAdapter(adapter);
	}
	
	private void loadQuestions(int pageIndex,final boolean isPull){
		showLoading();
		// The login mobile is read on every load and sent with the offset to select this user's
		// incoming questions.
		String mobile = UserSession.getLoginMobile();
		int offset = pageIndex;
		ApiClient.getQuestionsToAnswer(mobile, offset,new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Hidden before parsing, so the spinner and refresh indicator close even if
				// parsing fails.
				hideLoading();
				pullListView.onRefreshComplete();
				try {
					String respBody = new String(responseBody, "UTF-8");
					JSONObject rootJson = new JSONObject(respBody);
					if(rootJson.optBoolean("success")){
						// Unlike the my-questions screen, the clear happens before the array is
						// checked, so a successful pull-down with no questions leaves the list
						// empty.
						if(isPull){
							questions.clear();
						}
						JSONObject dataObj = rootJson.optJSONObject("data");
						JSONArray suggestionsArray = dataObj.optJSONArray("questions");
						// An empty or missing questions array sets noMoreData, and the adapter is
						// still notified so any cleared rows disappear.
						if(suggestionsArray != null && suggestionsArray.length() >0){
							fetchedQuestions = new ArrayList<Question>();
							for (int i = 0; i < suggestionsArray.length(); i++) {
								Question question = new Question();
								JSONObject questionObj = suggestionsArray.optJSONObject(i);
								question.setId(questionObj.optInt("id"));
								question.setQaUid(questionObj.optString("qAUid"));
								question.setCreateTime(questionObj.optString("createTime"));
								question.setMoney(questionObj.optString("money"));
								question.setPeopleNum(questionObj.optString("peopleNum"));
								question.setResidualTime(questionObj.optString("residualTime"));
								question.setEavesdropsNum(questionObj.optString("eavesdropsNum"));
								question.setContent(questionObj.optString("content"));
								question.setMark(questionObj.optInt("mark"));
								question.setUpdateTime(questionObj.optString("updateTime"));
								question.setPointNumber(questionObj.optString("pointNumber"));
								// A missing qaUser object still yields an empty QaUser, so getView
								// can call getQaUser() safely.
								JSONObject qaUserObj = questionObj.optJSONObject("qaUser");
								QaUser qaUser = new QaUser();
								if(qaUserObj != null){
									qaUser.setUserName(qaUserObj.optString("userName"));
									qaUser.setResume(qaUserObj.optString("resume"));
									qaUser.setImg(qaUserObj.optString("img"));
									qaUser.setMobile(qaUserObj.optString("mobile"));
									qaUser.setQaUid(qaUserObj.optString("qAUid"));
									qaUser.setType(qaUserObj.optInt("type"));
								}
								question.setQaUser(qaUser);
								fetchedQuestions.add(question);
							}
							questions.addAll(fetchedQuestions);
						}else{
							noMoreData = true;
						}
						adapter.notifyDataSetChanged();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				// The loading view is left visible in its network-error state, and the rows
				// already loaded stay.
				pullListView.onRefreshComplete();
				showLoadFailure();
			}
		});
	}
	
	private void showLoadFailure() {
		loadingView.SetNetErro();
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}
	class MineToBeAnsweredAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			MineToBeAnsweredViewHolder holder = null;
			View view = convertView;
			if (view == null) {
				holder = new MineToBeAnsweredViewHolder();
				view = LayoutInflater.from(TalentMineToBeAnsweredActivity.this).inflate(R.layout.item_list_mine_tobe_answered, null);
				holder.photoView = (ImageView)view.findViewById(R.id.mine_tobe_answered_photo);
				holder.titleView = (TextView)view.findViewById(R.id.mine_tobe_answered_title);
				holder.questionView = (TextView)view.findViewById(R.id.mine_tobe_answered_question);
				holder.moneyView = (TextView)view.findViewById(R.id.tv_mine_tobe_answered_money);
				holder.snumView = (TextView)view.findViewById(R.id.tv_mine_tobe_answered_snum);
				holder.whichView = (TextView)view.findViewById(R.id.tv_mine_tobe_answered_which2);
				holder.goButton = (TextView)view.findViewById(R.id.bt_mine_tobe_answered_go);
				view.setTag(holder);
			} else {
				holder = (MineToBeAnsweredViewHolder) view.getTag();
			}
			final Question talent = questions.get(position);
			// Unlike the my-questions list, every row loads the asker's image, because this layout
			// has no hidden state for it.
			imageLoader.displayImage(talent.getQaUser().getImg(), holder.photoView, displayOptions);
			holder.titleView.setText(talent.getQaUser().getUserName() + "向我的提问");
			holder.questionView.setText(talent.getContent());
			holder.moneyView.setText(talent.getPointNumber() + "积分");
			holder.snumView.setText(talent.getPeopleNum() + "人");
			holder.whichView.setText(talent.getResidualTime() + "天");
			// The listener is replaced on every bind, so a recycled row's button always opens the
			// question now shown in it. The request code 100 makes onActivityResult reload the
			// list.
			holder.goButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TalentMineToBeAnsweredActivity.this,TalentToAnswerActivity.class);
					intent.putExtra("id",talent.getId());
					startActivityForResult(intent, 100);
				}
			});
			return view;
		}
		class MineToBeAnsweredViewHolder {
			private ImageView photoView;
			private TextView titleView;
			private TextView questionView;
			private TextView moneyView;
			private TextView snumView;
			private TextView whichView;
			private TextView goButton;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from a child started for result, even a cancelled one, reloads from offset 0
		// and replaces the rows.
		loadQuestions(0,true);
		super.onActivityResult(requestCode, resultCode, data);
	}

}
