/*
 * Shows the signed-in user's own Q&A profile as a header row above a pull-to-refresh list of
 * questions, which switches between a pending tab and an answered tab. onCreate starts the profile
 * request and the first page of pending questions at once. The profile response creates and
 * attaches the adapter, and each question response fills the shared questions list and notifies
 * that adapter. Both tabs share one list whose index 0 is an empty placeholder standing in for the
 * header. Refresh listeners, header tab clicks and response handlers all read and write the
 * selectedTab and noMoreData flags, and paging uses the count of loaded questions as the next
 * offset.
 */
package com.elroro.ophthalmology.activity.talent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

import unnamed.QaUser;
import unnamed.QaUserInfo;
import unnamed.Question;
import unnamed.UserSession;
import unnamed.ApiClient;
import unnamed.ToastUtil;

public class TalentMineHomeActivity extends BaseUserActivity {

    /**
     * Shared by every request: each call shows it, each success hides it, and each failure
     * switches it to its error state.
     */
    private LoadingView loadingView;
    /**
     * Stays null until the profile request succeeds; the header row reads it on every bind.
     */
    private QaUserInfo userInfo;
    private PullToRefreshListView pullListView;
    /**
     * Backing list of the adapter. Index 0 holds an empty Question for the header row and real
     * questions start at index 1, so the number of loaded questions is always size() - 1.
     */
    private ArrayList<Question> questions = new ArrayList<Question>();
    /**
     * Holds only the most recently parsed page; it is replaced on each non-empty response and then
     * appended to questions.
     */
    private ArrayList<Question> newQuestions;
    /**
     * Created only once the profile has arrived, so the list shows nothing before then.
     */
    private MineListAdapter adapter;
    /**
     * 1 is the pending tab (getPendingQuestions) and 2 is the answered tab (getAnsweredQuestions);
     * response handlers, paging, item clicks and row binding all branch on it.
     */
    private int selectedTab = 1;
    /**
     * Set when a page comes back empty so that later pull-ups stop requesting. Cleared by
     * pull-down, by a tab switch and on return from another activity.
     */
    private boolean noMoreData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talent_detail);
        initTitleBar();
        // Must run before either request starts, because both response handlers use pullListView
        // and loadingView.
        initViews();
        loadTalentInfo();
        // Offset 0 with first set makes the handler clear the list and reseed the placeholder
        // before adding the page.
        loadQuestions(0, true);
    }

    /**
     * Fetches the current user's profile and copies the fields of data.qaUserInfo into userInfo.
     * The adapter is built and attached only here, so the header never binds without a profile; if
     * qaUserInfo is missing, the list gets no adapter.
     */
    private void loadTalentInfo() {
        showLoading();
        ApiClient.getQaUserInfo(UserSession.getUserId(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] result) {
                hideLoading();
                try {
                    // Any parse problem, including a missing data object, ends in the catch, which
                    // only prints the stack trace.
                    String jsonText = new String(result, "UTF-8");
                    JSONObject json = new JSONObject(jsonText);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        JSONObject object = data.optJSONObject("qaUserInfo");
                        if (object != null) {
                            userInfo = new QaUserInfo();
                            userInfo.setImg(object.optString("img"));
                            userInfo.setUserName(object.optString("userName"));
                            userInfo.setResume(object.optString("resume"));
                            userInfo.setType(object.optInt("type"));
                            // Numeric fields are kept as text; optString turns a number into its
                            // string form and a missing key into an empty string.
                            userInfo.setAnswerNum(object.optString("answerNum"));
                            userInfo.setIncome(object.optString("income"));
                            userInfo.setMobile(object.optString("mobile"));
                            userInfo.setPeopleNum(object.optString("peopleNum"));
                            userInfo.setQaUid(object.optString("qAUid"));
                            userInfo.setPointNumber(object.optString("pointNumber"));
                            adapter = new MineListAdapter();
                            pullListView.setAdapter(adapter);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable error) {
                // The loading view is left in its error state instead of being hidden.
                showLoadError();
            }
        });

    }

    // Reserves position 0 of the list for the header row.
    private void addPlaceholderQuestion() {
        // An empty Question is enough because getView never reads the item at position 0.
        Question question = new Question();
        questions.add(question);
    }

    /**
     * Loads one page of pending questions starting at the given offset. With first set, the list
     * is cleared and reseeded only when the response arrives, so the old rows stay visible until
     * then.
     */
    private void loadQuestions(int index, final boolean first) {
        showLoading();
        ApiClient.getPendingQuestions(UserSession.getUserId(), index, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] result) {
                hideLoading();
                // Ends the pull indicator in every success case, because this request can come
                // from a pull-down, a pull-up or neither.
                pullListView.onRefreshComplete();
                try {
                    String jsonText = new String(result, "UTF-8");
                    JSONObject json = new JSONObject(jsonText);
                    // The tab check drops a response that arrives after the user switched tabs, so
                    // a late pending page never mixes into the answered list.
                    if (json.optBoolean("success") && selectedTab == 1) {
                        if (first) {
                            questions.clear();
                            addPlaceholderQuestion();
                        }
                        JSONObject data = json.optJSONObject("data");
                        JSONArray objects = data.optJSONArray("questions");
                        // A missing or empty array is taken as the end of the data; noMoreData
                        // then blocks further pull-ups until a reset.
                        if (objects != null && objects.length() > 0) {
                            newQuestions = new ArrayList<Question>();
                            for (int i = 0; i < objects.length(); i++) {
                                Question question = new Question();
                                JSONObject object = objects.optJSONObject(i);
                                question.setId(object.optInt("id"));
                                question.setQaUid(object.optString("qAUid"));
                                question.setCreateTime(object.optString("createTime"));
                                question.setMoney(object.optString("money"));
                                question.setPeopleNum(object.optString("peopleNum"));
                                question.setResidualTime(object.optString("residualTime"));
                                question.setEavesdropsNum(object.optString("eavesdropsNum"));
                                question.setContent(object.optString("content"));
                                // Missing keys give 0 through optInt and an empty string through
                                // optString, so a partial entry still becomes a row.
                                question.setMark(object.optInt("mark"));
                                question.setUpdateTime(object.optString("updateTime"));
                                question.setPointNumber(object.optString("pointNumber"));
                                newQuestions.add(question);
                            }
                            // Appending after the existing rows keeps size() - 1 equal to the next
                            // offset.
                            questions.addAll(newQuestions);
                        } else {
                            noMoreData = true;
                        }
                        // Notifies even when nothing was added, so a first page with no entries
                        // shows just the header row.
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable error) {
                pullListView.onRefreshComplete();
                showLoadError();
            }
        });
    }

    /**
     * Same flow as loadQuestions, but for tab 2, and each entry also carries a nested qaUser
     * object.
     */
    private void loadAnsweredQuestions(int index, final boolean first) {
        showLoading();
        ApiClient.getAnsweredQuestions(UserSession.getUserId(), index, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] result) {
                hideLoading();
                pullListView.onRefreshComplete();
                try {
                    String jsonText = new String(result, "UTF-8");
                    JSONObject json = new JSONObject(jsonText);
                    // Only tab 2 accepts this response, for the same reason as in loadQuestions.
                    if (json.optBoolean("success") && selectedTab == 2) {
                        if (first) {
                            questions.clear();
                            addPlaceholderQuestion();
                        }
                        JSONObject data = json.optJSONObject("data");
                        JSONArray objects = data.optJSONArray("questions");
                        if (objects != null && objects.length() > 0) {
                            newQuestions = new ArrayList<Question>();
                            for (int i = 0; i < objects.length(); i++) {
                                Question question = new Question();
                                JSONObject object = objects.optJSONObject(i);
                                question.setId(object.optInt("id"));
                                question.setQaUid(object.optString("qAUid"));
                                question.setCreateTime(object.optString("createTime"));
                                question.setMoney(object.optString("money"));
                                question.setPeopleNum(object.optString("peopleNum"));
                                question.setResidualTime(object.optString("residualTime"));
                                question.setEavesdropsNum(object.optString("eavesdropsNum"));
                                question.setContent(object.optString("content"));
                                question.setMark(object.optInt("mark"));
                                question.setUpdateTime(object.optString("updateTime"));
                                question.setPointNumber(object.optString("pointNumber"));
                                // Every question gets a QaUser; when qaUser is absent its fields
                                // are simply left unset.
                                QaUser user = new QaUser();
                                JSONObject jsonObject = object.optJSONObject("qaUser");
                                if (jsonObject != null) {
                                    user.setImg(jsonObject.optString("img"));
                                    user.setType(jsonObject.optInt("type"));
                                    user.setResume(jsonObject.optString("resume"));
                                    user.setUserName(jsonObject.optString("userName"));
                                    user.setMobile(jsonObject.optString("mobile"));
                                    user.setMoney(jsonObject.optString("money"));
                                    user.setQaUid(jsonObject.optString("qAUid"));
                                }
                                question.setQaUser(user);
                                newQuestions.add(question);
                            }
                            questions.addAll(newQuestions);
                        } else {
                            // An empty page ends paging for the answered tab as well.
                            noMoreData = true;
                        }
                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable error) {
                pullListView.onRefreshComplete();
                showLoadError();
            }
        });
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleactionbar);
        mTitleBar.setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The left button closes the screen.
                finish();
            }
        });
        mTitleBar.setTitle("眼科达人");
        // Only the right icon is set here; no click listener is attached to it in this method.
        mTitleBar.setRigtBackground(R.drawable.icon_talent_mine);
        mTitleBar.setLeftBackground(R.drawable.btn_back);
    }

    private void initViews() {
        loadingView = (LoadingView) findViewById(R.id.LoadingView);
        pullListView = (PullToRefreshListView) findViewById(R.id.lv_talent_detail);
        // OnRefreshListener2 gives separate pull-down and pull-up callbacks, and both are active
        // because the mode is set to BOTH below.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // The label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(TalentMineHomeActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                listViewPullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down restarts the current tab from offset 0 and clears noMoreData so that
                // paging can resume.
                noMoreData = false;
                if (selectedTab == 1) {
                    loadQuestions(0, true);
                } else if (selectedTab == 2) {
                    loadAnsweredQuestions(0, true);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                String label = DateUtils.formatDateTime(TalentMineHomeActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                listViewPullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // With no more data, no request is made: the pull indicator is closed after 1000
                // ms by a Handler on the main thread, and a toast says there is nothing more.
                if (noMoreData) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullListView.onRefreshComplete();
                        }
                    }, 1000);
                    ToastUtil.show(getApplicationContext(), "没有更多数据了", 0);
                } else {
                    if (selectedTab == 1) {
                        // The offset leaves out the placeholder. For example, with the header plus
                        // 10 loaded questions, the next request asks for offset 10.
                        loadQuestions(questions.size() - 1, false);
                    } else if (selectedTab == 2) {
                        // Same offset rule as the pending tab, with the placeholder left out of
                        // the count.
                        loadAnsweredQuestions(questions.size() - 1, false);
                    }
                }
            }
        });
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The click position i is mapped to questions index i - 1, so i > 1 excludes the
        // placeholder at index 0. Only rows of the answered tab open TalentAnsweredActivity, and
        // the question id is passed as "id".
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 1 && selectedTab == 2) {
                    Intent intent = new Intent(TalentMineHomeActivity.this, TalentAnsweredActivity.class);
                    intent.putExtra("id", questions.get(i - 1).getId());
                    startActivity(intent);
                }
            }
        });
    }

    private void showLoadError() {
        // Called by every failure handler.
        loadingView.SetNetErro();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Two view types: the header at position 0 and question rows after it. It reads questions,
     * userInfo and selectedTab straight from the activity, so it must be notified after any change
     * to them.
     */
    class MineListAdapter extends BaseAdapter {

        final int headType = 0;
        final int itemType = 1;

        MineListAdapter() {
        }

        @Override
        public int getCount() {
            // Counts the placeholder, so a list holding only the header reports 1.
            return (questions == null) ? 0 : questions.size();
        }

        @Override
        public Object getItem(int i) {
            return questions.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position itself serves as the id.
            return i;
        }

        @Override
        public int getViewTypeCount() {
            // Two types let the ListView recycle header and row views separately, so a convertView
            // always matches the type of its position.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return headType;
            } else {
                return itemType;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            HeadHolder headHolder = null;
            ItemHolder itemHolder = null;
            // On first use, inflates the layout for the type and caches its child views in a
            // holder stored as the tag; recycled views get their holder back from the tag.
            if (convertView == null) {
                if (type == headType) {
                    headHolder = new HeadHolder();
                    convertView = LayoutInflater.from(TalentMineHomeActivity.this).inflate(R.layout.item_head_talent_mine_detail, null);
                    headHolder.photoImage = (ImageView) convertView.findViewById(R.id.iv_talent_detail_photo);
                    headHolder.codeButton = (ImageView) convertView.findViewById(R.id.iv_talent_detail_code);
                    headHolder.nameText = (TextView) convertView.findViewById(R.id.tv_talent_detail_name);
                    headHolder.incomeText = (TextView) convertView.findViewById(R.id.tv_talent_detail_income);
                    headHolder.introText = (TextView) convertView.findViewById(R.id.tv_talent_detail_intro);
                    headHolder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.layout_talent_detail_left);
                    headHolder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.layout_talent_detail_right);
                    headHolder.leftText = (TextView) convertView.findViewById(R.id.tv_talent_detail_left);
                    headHolder.rightText = (TextView) convertView.findViewById(R.id.tv_talent_detail_right);
                    headHolder.leftLine = convertView.findViewById(R.id.view_talent_detail_left);
                    headHolder.rightLine = convertView.findViewById(R.id.view_talent_detail_right);
                    convertView.setTag(headHolder);
                } else if (type == itemType) {
                    itemHolder = new ItemHolder();
                    convertView = LayoutInflater.from(TalentMineHomeActivity.this).inflate(R.layout.item_list_talent_mine_detail, null);
                    itemHolder.questionText = (TextView) convertView.findViewById(R.id.tv_talent_detail_question);
                    itemHolder.moneyText = (TextView) convertView.findViewById(R.id.tv_talent_detail_money);
                    itemHolder.countText = (TextView) convertView.findViewById(R.id.tv_talent_detail_snum);
                    itemHolder.label1Text = (TextView) convertView.findViewById(R.id.tv_talent_detail_which1);
                    itemHolder.value2Text = (TextView) convertView.findViewById(R.id.tv_talent_detail_which2);
                    itemHolder.toAnswerText = (TextView) convertView.findViewById(R.id.tv_item_to_answer);
                    itemHolder.photoImage = (ImageView) convertView.findViewById(R.id.iv_item_talent_detail_photo);
                    itemHolder.listenIcon = (ImageView) convertView.findViewById(R.id.iv_item_talent_detail_listen);
                    itemHolder.videoAnim = (ImageView) convertView.findViewById(R.id.anim_video);
                    itemHolder.listenText = (TextView) convertView.findViewById(R.id.tv_item_talent_detail_listen);
                    itemHolder.listenTimeText = (TextView) convertView.findViewById(R.id.tv_item_talent_detail_listen_time);
                    itemHolder.typeLayout1 = (RelativeLayout) convertView.findViewById(R.id.layout_talent_detail_type1);
                    itemHolder.typeLayout2 = (RelativeLayout) convertView.findViewById(R.id.layout_talent_detail_type2);
                    convertView.setTag(itemHolder);
                }
            } else {
                if (type == headType) {
                    headHolder = (HeadHolder) convertView.getTag();
                } else if (type == itemType) {
                    itemHolder = (ItemHolder) convertView.getTag();
                }
            }

            if (type == headType) {
                // Header binding dereferences userInfo, which is set before the adapter exists.
                headHolder.nameText.setText(userInfo.getUserName());
                // The literal text "null" is treated as empty, because org.json optString returns
                // "null" for a JSON null; both cases show the no-description text.
                if (userInfo.getResume().equals("null") || TextUtils.isEmpty(userInfo.getResume())) {
                    headHolder.introText.setText("还没有个人描述");
                } else {
                    headHolder.introText.setText(userInfo.getResume());
                }
                // For example, peopleNum "3" and income "50" give "帮助3人,  总收入50元".
                headHolder.incomeText.setText("帮助" + userInfo.getPeopleNum() + "人,  总收入" + userInfo.getIncome() + "元");
                // imageLoader and imageOptions are inherited fields and are not declared in this
                // class.
                imageLoader.displayImage(userInfo.getImg(), headHolder.photoImage, imageOptions);
                headHolder.codeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The QR button only shows a toast.
                        ToastUtil.show(getApplicationContext(), "二维码啊");
                    }
                });
                // A final copy lets the tab listeners restyle the labels and underlines of this
                // particular header view.
                final HeadHolder holder = headHolder;
                // Left tab: the label turns blue (0xFF1EB1E0), the right label turns grey
                // (0xFF333333), only the left underline shows, and the pending list reloads from
                // offset 0.
                headHolder.leftLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.leftText.setTextColor(0xFF1EB1E0);
                        holder.rightText.setTextColor(0xFF333333);
                        holder.leftLine.setVisibility(View.VISIBLE);
                        holder.rightLine.setVisibility(View.GONE);
                        // selectedTab must change before the request, because the response handler
                        // discards data unless the tab still matches.
                        selectedTab = 1;
                        noMoreData = false;
                        loadQuestions(0, true);
                    }
                });
                // Right tab mirrors the left one and switches to the answered list.
                headHolder.rightLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.leftText.setTextColor(0xFF333333);
                        holder.rightText.setTextColor(0xFF1EB1E0);
                        holder.leftLine.setVisibility(View.GONE);
                        holder.rightLine.setVisibility(View.VISIBLE);
                        selectedTab = 2;
                        noMoreData = false;
                        loadAnsweredQuestions(0, true);
                    }
                });
            } else if (type == itemType) {
                // The position indexes questions directly, because index 0 is the placeholder
                // matched by the header at position 0.
                final Question question = questions.get(position);
                itemHolder.questionText.setText(question.getContent());
                // The amount shown is the point number with a points suffix; the money field is
                // not displayed.
                itemHolder.moneyText.setText(question.getPointNumber() + "积分");
                itemHolder.countText.setText(question.getPeopleNum() + "人");

                // The row layout follows the current tab, not the question, so the notify after a
                // tab switch rebinds every row in the new style.
                if (selectedTab == 1) {
                    itemHolder.label1Text.setText("剩余");
                    itemHolder.value2Text.setText(question.getResidualTime() + "天");
                    itemHolder.typeLayout1.setVisibility(View.VISIBLE);
                    itemHolder.typeLayout2.setVisibility(View.GONE);
                    // The listener is reattached on every bind so that a recycled row always opens
                    // its current question.
                    itemHolder.toAnswerText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(TalentMineHomeActivity.this, TalentToAnswerActivity.class);
                            intent.putExtra("id", question.getId());
                            // Request code 100; onActivityResult reloads whatever the code is.
                            startActivityForResult(intent, 100);
                        }
                    });
                } else if (selectedTab == 2) {
                    itemHolder.label1Text.setText("偷听");
                    itemHolder.value2Text.setText(question.getEavesdropsNum() + "人");
                    itemHolder.typeLayout1.setVisibility(View.GONE);
                    itemHolder.typeLayout2.setVisibility(View.VISIBLE);
                    // Answered rows show the profile image from userInfo.
                    imageLoader.displayImage(userInfo.getImg(), itemHolder.photoImage, imageOptions);
                }
            }
            return convertView;
        }

        /**
         * Caches the header's child views so that rebinding skips findViewById.
         */
        class HeadHolder {
            ImageView photoImage;
            ImageView codeButton;
            TextView nameText;
            TextView incomeText;
            TextView introText;
            RelativeLayout leftLayout;
            RelativeLayout rightLayout;
            TextView leftText;
            TextView rightText;
            View leftLine;
            View rightLine;
        }

        /**
         * Caches a question row's child views; listenIcon, videoAnim, listenText and
         * listenTimeText are looked up but not bound in getView.
         */
        class ItemHolder {
            TextView questionText;
            TextView moneyText;
            TextView countText;
            TextView label1Text; //偷听人数/剩余时间
            TextView value2Text; //value
            RelativeLayout typeLayout1;
            TextView toAnswerText; //待回答
            RelativeLayout typeLayout2;  //已回答
            ImageView photoImage; //用户头像
            ImageView listenIcon; //播放音频的图标
            ImageView videoAnim; //语音播放的动画
            TextView listenText; //语音播放
            TextView listenTimeText;//语音时间
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning activity, whatever its request or result code, sends the list back to the
        // pending tab and reloads the first page; the header tab styling is not touched here.
        selectedTab = 1;
        noMoreData = false;
        loadQuestions(0, true);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
