/*
 * Shows the signed-in user's own questions in a pull-to-refresh list, filled from
 * ApiClient.getMyQuestions in offset-based batches. Pulling down, first opening the screen, or
 * coming back from a started activity reloads from offset 0 and replaces the rows. Pulling up
 * appends the next batch, using the current row count as the offset. The questions list is shared
 * state: loadQuestions fills it from the JSON response, MineQuestionAdapter draws it, and the item
 * click handler reads it to choose a detail screen from each question's mark.
 */
package com.elroro.ophthalmology.activity.talent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class TalentMineQuestionListActivity extends BaseUserActivity {
	
	private PullToRefreshListView pullListView;
	private MineQuestionAdapter adapter;
	/**
	 * Backs the adapter and the click handler. Its size is also the offset for the next pull-up,
	 * so it must hold the server's rows in the order they were received.
	 */
	private ArrayList<Question> questions =new ArrayList<Question>();
	/**
	 * Set true when a successful response carries no questions, and reset only by a pull-down.
	 * While it is true, pull-up sends no request.
	 */
	private boolean noMoreData;
	/**
	 * Holds only the latest non-empty batch parsed in onSuccess, and is replaced on each such
	 * response.
	 */
	private ArrayList<Question> fetchedQuestions;
	private LoadingView loadingView;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talent_mine_question_list);
		initTitleBar();
		initViews();
		// The first load uses offset 0 with isPull true, so the list starts from the server's
		// first batch.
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
		titleBar.setTitle("我的提问");
		titleBar.setRigtBackground(R.drawable.icon_talent_mine);
		titleBar.setLeftBackground(R.drawable.btn_back);
	}
	
	private void initViews() {
		loadingView = (LoadingView) findViewById(R.id.LoadingView);
		pullListView = (PullToRefreshListView) findViewById(R.id.lv_mine_question);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(TalentMineQuestionListActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Reset before reloading, so pull-up can ask for more again after an earlier empty
                // response.
                noMoreData = false;
                loadQuestions(0,true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(TalentMineQuestionListActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // No request is sent here, so nothing else would close the pull-up indicator; a
                // Handler runs onRefreshComplete 1000 ms later, and a toast says there is no more
                // data.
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
                    // The offset is the row count, not a page number. With 20 rows loaded, the
                    // request starts at offset 20 and the result is appended.
                    loadQuestions(questions.size(),false);
                }
			}
		});
		// BOTH turns on both callbacks above: pull-down refresh and pull-up load-more.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new MineQuestionAdapter();
		pullListView.setAdapter(adapter);
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list's header row takes position 0
				Question question = questions.get(position-1);
				// Mark 0 opens TalentToBeAnsweredActivity for a result, so coming back triggers
				// onActivityResult and a reload. Mark 1 opens TalentAnsweredActivity with no
				// result. Any other mark does nothing.
				if(question.getMark() == 0){
					Intent intent = new Intent(TalentMineQuestionListActivity.this,TalentToBeAnsweredActivity.class);
					intent.putExtra("id", question.getId());
					startActivityForResult(intent, 100);
				}else if(question.getMark() == 1){
					Intent intent = new Intent(TalentMineQuestionListActivity.this,TalentAnsweredActivity.class);
					intent.putExtra("id", question.getId());
					startActivity(intent);
				}
			}
			
		});
	}
	
	/**
	 * pageIndex is passed unchanged to the server as the offset. isPull true replaces the current
	 * rows and false appends to them.
	 */
	private void loadQuestions(int pageIndex,final boolean isPull){
		showLoading();
		int offset = pageIndex;
		ApiClient.getMyQuestions(offset,new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// These run before parsing, so the spinner and the refresh indicator close even if
				// parsing throws.
				hideLoading();
				pullListView.onRefreshComplete();
				try {
					String respBody = new String(responseBody, "UTF-8");
					JSONObject rootJson = new JSONObject(respBody);
					// When success is false or missing, the rows stay as they are and the adapter
					// is not notified.
					if(rootJson.optBoolean("success")){
						JSONObject dataObj = rootJson.optJSONObject("data");
						// A missing data object makes the next call throw. The catch below
						// swallows that and any other parse error, leaving the list unchanged.
						JSONArray suggestionsArray = dataObj.optJSONArray("questions");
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
								// A question with no qaUser still gets an empty QaUser, so getView
								// can call getQaUser() without a null check.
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
							// The clear happens only after the new batch is fully parsed, so a
							// refresh keeps the old rows until it can replace them.
							if(isPull){
								questions.clear();
							}
							questions.addAll(fetchedQuestions);
						}else{
							// An empty pull-down result empties the list. An empty pull-up result
							// keeps the rows. Both mark the data as exhausted.
							if(isPull){
								questions.clear();
							}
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
	class MineQuestionAdapter extends BaseAdapter {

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
			MineQuestionViewHolder holder = null;
			View view = convertView;
			if (view == null) {
				holder = new MineQuestionViewHolder();
				view = LayoutInflater.from(TalentMineQuestionListActivity.this).inflate(R.layout.item_list_mine_question, null);
				holder.nameView = (TextView)view.findViewById(R.id.mine_question_name);
				holder.questionView = (TextView)view.findViewById(R.id.mine_question_question);
				holder.moneyView = (TextView)view.findViewById(R.id.tv_mine_question_money);
				holder.snumView = (TextView)view.findViewById(R.id.tv_mine_question_snum);
				holder.whichView = (TextView)view.findViewById(R.id.tv_mine_question_which2);
				holder.goButton = (TextView)view.findViewById(R.id.bt_mine_question_go);
				holder.typeLayout = (RelativeLayout)view.findViewById(R.id.layout_type2);
				holder.photoView = (ImageView)view.findViewById(R.id.mine_question_photo);
				view.setTag(holder);
			} else {
				holder = (MineQuestionViewHolder) view.getTag();
			}
			final Question talent = questions.get(position);
			// With createTime "2-01" and userName "Li", the line reads 于2-01  向Li提问.
			holder.nameView.setText("于"+talent.getCreateTime()+ "  向" +talent.getQaUser().getUserName() + "提问");
			holder.questionView.setText(talent.getContent());
			holder.moneyView.setText(talent.getPointNumber() + "积分");
			holder.snumView.setText(talent.getPeopleNum() + "人");
			holder.whichView.setText(talent.getResidualTime() + "天");
			// Rows are recycled, so both branches set the visibility of both goButton and
			// typeLayout. The asker's photo is loaded only for questions whose mark is not 0.
			if(talent.getMark()==0){
				holder.goButton.setVisibility(View.VISIBLE);
				holder.typeLayout.setVisibility(View.GONE);
			}else{
				holder.goButton.setVisibility(View.GONE);
				holder.typeLayout.setVisibility(View.VISIBLE);
				imageLoader.displayImage(talent.getQaUser().getImg(), holder.photoView, displayOptions);
			}
			return view;
		}
		class MineQuestionViewHolder {
			private TextView nameView;
			private TextView questionView;
			private TextView moneyView;
			private TextView snumView;
			private TextView whichView;
			private TextView goButton;
			private ImageView photoView;
			private RelativeLayout typeLayout;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every request and result code, including a cancelled child, and always reloads
		// from offset 0, replacing the list.
		loadQuestions(0,true);
		super.onActivityResult(requestCode, resultCode, data);
	}

}
