/*
 * Shows a paged, pull-to-refresh list of questions fetched through ApiClient.getMineQuestions, and
 * opens TalentAnsweredActivity for a tapped row. onCreate builds the title bar and the list, then
 * requests the first page. Pulling down reloads from offset 0, and pulling up asks for the next
 * page at an offset equal to the number of questions already held. Each successful response is
 * parsed into Question objects that are added to the shared questions list, which QuestionAdapter
 * renders. The noMoreData flag stops page requests once a page comes back empty, until the next
 * pull-down. LoadingView is shown for every request, hidden on success and switched to its error
 * state on failure.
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
import android.widget.TextView;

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
import unnamed.QaUser;
import unnamed.Question;
import unnamed.ToastUtil;

/**
 * @tittle:我的偷听
 */
public class TalentMineTouTingActivity extends BaseUserActivity {
    /**
     * Runs in BOTH mode, so it fires both the reload callback (pull down) and the next-page
     * callback (pull up).
     */
    private PullToRefreshListView listView;
    /**
     * Holds every question loaded so far, in server order. The adapter reads this list directly,
     * and its size is the offset for the next page.
     */
    private ArrayList<Question> questions = new ArrayList<Question>();
    private QuestionAdapter adapter;
    /**
     * Holds only the most recently parsed page until it is appended to questions.
     */
    private ArrayList<Question> pageQuestions;//分页数据
    /**
     * Set when a successful response has no questions. While it is true, pulling up sends no
     * request, and only a pull-down clears it.
     */
    private boolean noMoreData;
    private LoadingView loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talent_mine_tobe_answered);

        initTitleBar();

        initViews();

        // The first load uses offset 0 with reload true, so the list starts from the server's
        // first page.
        loadQuestions(0, true);

    }

    private void initTitleBar() {
        TitleBar bar = (TitleBar) findViewById(R.id.titleactionbar);
        bar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.setTitle("我的偷听");
        bar.setRigtBackground(R.drawable.icon_talent_mine);
        bar.setLeftBackground(R.drawable.btn_back);
    }

    private void initViews() {
        loadingView = (LoadingView) findViewById(R.id.LoadingView);
        listView = (PullToRefreshListView) findViewById(R.id.lv_mine_tobe_answered);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        TalentMineTouTingActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                //刷新重置
                noMoreData = false;
                // Resetting noMoreData before reloading lets paging start again after the list had
                // reached its end.
                loadQuestions(0, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        TalentMineTouTingActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // At the end of the data no request is made, but the footer must still be closed
                // with onRefreshComplete or it stays in its refreshing state. The one-second delay
                // keeps the indicator on screen briefly.
                if (noMoreData) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 1000); // 停留1s

                    ToastUtil.show(getApplicationContext(), "没有更多数据了", 0);
                } else {
                    // The next page starts after the items already held. For example, with 20
                    // questions loaded the request uses offset 20.
                    loadQuestions(questions.size(), false);
                }
            }
        });
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new QuestionAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TalentMineTouTingActivity.this, TalentAnsweredActivity.class);
                // The pull-to-refresh list puts its header at position 0, so tapped position 1 is
                // questions index 0.
                intent.putExtra("id", questions.get(position - 1).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * offset is passed to the API call. When reload is true, a successful response replaces
     * questions instead of being appended to them.
     */
    private void loadQuestions(int offset, final boolean reload) {
        showLoading();
        ApiClient.getMineQuestions(offset, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hideLoading();
                // Ends the pull indicator for whichever gesture started this request.
                listView.onRefreshComplete();
                try {
                    String ret = new String(responseBody, "UTF-8");
                    JSONObject obj = new JSONObject(ret);

                    if (obj.optBoolean("success")) {

                        // The list is cleared only here, after the success flag is checked, so an
                        // unsuccessful reload leaves the previous list on screen.
                        if (reload) {
                            questions.clear();
                        }

                        JSONObject dataObj = obj.optJSONObject("data");
                        //json数组
                        JSONArray items = dataObj.optJSONArray("questions");


                        // A missing or empty questions array marks the end of the data. On a
                        // reload this also leaves the list empty, since it was cleared above.
                        if (items != null && items.length() > 0) {

                            pageQuestions = new ArrayList<Question>();

                            for (int i = 0; i < items.length(); i++) {

                                Question question = new Question();

                                JSONObject item = items.optJSONObject(i);

                                // The opt getters return 0 or "" for absent keys instead of
                                // throwing, so an item with missing fields still produces a
                                // Question.
                                question.setId(item.optInt("id"));
                                question.setQaUid(item.optString("qAUid"));
                                question.setCreateTime(item.optString("createTime"));
                                question.setMoney(item.optString("money"));
                                question.setPeopleNum(item.optString("peopleNum"));
                                question.setResidualTime(item.optString("residualTime"));
                                question.setEavesdropsNum(item.optString("eavesdropsNum"));
                                question.setContent(item.optString("content"));
                                question.setMark(item.optInt("mark"));
                                question.setUpdateTime(item.optString("updateTime"));
                                question.setPointNumber(item.optString("pointNumber"));

                                JSONObject qaUserObj = item.optJSONObject("qaUser");
                                // An empty QaUser is attached even when the item has no qaUser
                                // object, so getView can call getQaUser() without a null check.
                                QaUser qaUser = new QaUser();
                                if (qaUserObj != null) {
                                    qaUser.setUserName(qaUserObj.optString("userName"));
                                    qaUser.setResume(qaUserObj.optString("resume"));
                                    qaUser.setImg(qaUserObj.optString("img"));
                                    qaUser.setMobile(qaUserObj.optString("mobile"));
                                    qaUser.setQaUid(qaUserObj.optString("qAUid"));
                                    qaUser.setType(qaUserObj.optInt("type"));
                                }
                                question.setQaUser(qaUser);

                                pageQuestions.add(question);
                            }

                            questions.addAll(pageQuestions);
                        } else {
                            noMoreData = true;
                        }

                        // Runs after both a reload and an append, so the adapter re-reads
                        // questions in either case.
                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    // Parse failures are only logged. The list keeps whatever it held, and the
                    // loading view has already been hidden.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a network failure the loading view is not hidden; it stays visible and is
                // switched to its error state.
                listView.onRefreshComplete();
                showLoadError();
            }
        });
    }

    /**
     * Reads the activity's questions list rather than a copy, so changes to that list appear after
     * notifyDataSetChanged.
     */
    class QuestionAdapter extends BaseAdapter {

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
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered. The ViewHolder stored as
            // the tag saves repeated findViewById calls on reused rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(TalentMineTouTingActivity.this).inflate(
                        R.layout.item_list_mine_touting, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_mine_touting_name);
                holder.questionView = (TextView) convertView.findViewById(R.id.tv_item_mine_touting_question);
                holder.numView = (TextView) convertView.findViewById(R.id.tv_item_mine_touting_num);
                holder.moneyView = (TextView) convertView.findViewById(R.id.tv_item_mine_touting_money);
                holder.photoView = (ImageView) convertView.findViewById(R.id.iv_item_mine_touting_photo);
                holder.listenIcon = (ImageView) convertView.findViewById(R.id.iv_item_mine_touting_listen);
                holder.animView = (ImageView) convertView.findViewById(R.id.anim_video);
                holder.listenView = (TextView) convertView.findViewById(R.id.tv_item_mine_touting_listen);
                holder.listenTimeView = (TextView) convertView.findViewById(R.id.tv_item_mine_touting_listen_time);
                holder.peopleView = (TextView) convertView.findViewById(R.id.tv_item_mine_touting_people);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Question question = questions.get(position);
            // Joins the question's createTime and the QaUser's user name into one line. When the
            // item had no qaUser object, the QaUser is the empty default attached during parsing.
            holder.nameView.setText("于" + question.getCreateTime() + "  向" + question.getQaUser().getUserName()
                    + "提问");
            holder.questionView.setText(question.getContent());
            holder.numView.setText(question.getPeopleNum() + "人");
            holder.moneyView.setText(question.getPointNumber() + "积分");
            // imageLoader and displayOptions are inherited fields, not declared in this class.
            imageLoader.displayImage(question.getQaUser().getImg(), holder.photoView, displayOptions);
            holder.peopleView.setText(question.getEavesdropsNum() + "人偷听");

            return convertView;
        }

        /**
         * Caches the child views of one inflated row and is kept in that row's tag.
         */
        class ViewHolder {
            public TextView nameView;
            public TextView questionView;
            public TextView numView;
            public TextView moneyView;
            public ImageView photoView;
            public ImageView listenIcon;
            public ImageView animView;
            public TextView listenView;
            public TextView listenTimeView;
            public TextView peopleView;//偷听数目
        }
    }

    /**
     * Used only when a request fails; unlike hideLoading, it keeps the loading view visible.
     */
    private void showLoadError() {
        loadingView.SetNetErro();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }
}
