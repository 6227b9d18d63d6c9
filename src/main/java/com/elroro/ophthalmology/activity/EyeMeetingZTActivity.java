/*
 * Shows a paged, pull-to-refresh list of meetings for one topic type. onCreate reads typeId from
 * the intent and loads the first page. Pulling down reloads from offset 0 and replaces the rows,
 * while pulling up requests the next page, using the current row count as the offset, and appends.
 * Every request goes through loadMeetings, which parses the JSON reply into MeetingsBean objects
 * in meetingList, the one list the adapter reads. An empty page sets noMoreData so pull-ups stop
 * asking the server until the next pull-down resets it. Tapping a row opens
 * WebViewActivity_meeting with that meeting's id.
 */
package com.elroro.ophthalmology.activity;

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
import android.widget.Toast;

import com.elroro.ophthalmology.bean.MeetingsBean;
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
import unnamed.ImageLoader2;
import unnamed.ImageProcessor;
import unnamed.RoundedCornerDisplayer;
import unnamed.ToastUtil;

/**
 * 专题列表界面
 */
public class EyeMeetingZTActivity extends BaseUserActivity {

    /**
     * Topic type sent with every request; it is -1 when the launching intent has no typeId extra.
     */
    private int typeId;
    /**
     * Backing list for MeetingAdapter. It is cleared and appended in place but never replaced, so
     * the adapter always reads the current rows.
     */
    private ArrayList<MeetingsBean> meetingList = new ArrayList<MeetingsBean>();

    /**
     * Holds only the most recently parsed page; its rows are also copied into meetingList.
     */
    private ArrayList<MeetingsBean> newMeetings;

    private PullToRefreshListView listView;
    private MeetingAdapter adapter;
    private LoadingView loadingView;

    /**
     * Set when a page arrives empty. While it is true, pull-up only shows a toast and closes the
     * footer; pull-down resets it.
     */
    private boolean noMoreData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_zt);

        typeId = getIntent().getIntExtra("typeId", -1);

        initTitleBar();
        initListView();
        loadMeetings(0, true);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleactionbar);
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle("专题列表");
        titleBar.setLeftBackground(R.drawable.icon_back);
    }

    private void initListView() {
        loadingView = (LoadingView) findViewById(R.id.LoadingView);
        listView = (PullToRefreshListView) findViewById(R.id.xlist);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(EyeMeetingZTActivity.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                noMoreData = false;

                loadMeetings(0, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(EyeMeetingZTActivity.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // With no more pages no request is sent, but the pull gesture still has to end, so
                // onRefreshComplete is posted to run after 1 s.
                if (noMoreData) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 1000);
                    ToastUtil.show(EyeMeetingZTActivity.this
                            .getApplicationContext(), "没有更多数据了",
                            Toast.LENGTH_SHORT);
                    return;
                }

                // The offset is the number of rows already held: with 20 rows loaded, the next
                // request starts at 20.
                loadMeetings(meetingList.size(), false);
            }
        });
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new MeetingAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EyeMeetingZTActivity.this, WebViewActivity_meeting.class);
                // 下拉刷新列表带有头部，位置需减一
                intent.putExtra("id", meetingList.get(position - 1).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * start is the row offset sent to the server. clean decides whether the reply replaces
     * meetingList (first load, pull-down) or extends it (pull-up). The list is cleared only inside
     * a successful reply, so a failed reload keeps the old rows visible.
     */
    private void loadMeetings(int start, final boolean clean) {
        showLoading();

        ApiClient.getTopicMeetings(typeId, start, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                hideLoading();
                listView.onRefreshComplete();//恢复底部

                // Rows are gathered in newMeetings and added to meetingList only after the loop,
                // so an error partway through drops that whole page. Errors are only printed.
                try {
                    String jsonStr = new String(binaryData, "UTF-8");
                    JSONObject jsonData = new JSONObject(jsonStr);
                    // A reply whose success flag is false or missing changes nothing.
                    if (jsonData.optBoolean("success")) {
                        if (clean) {
                            meetingList.clear();
                        }
                        JSONArray data = jsonData.optJSONArray("data");
                        if (data != null && data.length() > 0) {
                            newMeetings = new ArrayList<MeetingsBean>();
                            for (int i = 0; i < data.length(); i++) {
                                MeetingsBean meetingsBean = new MeetingsBean();
                                JSONObject item = data.optJSONObject(i);
                                meetingsBean.setId(item.optInt("id"));
                                meetingsBean.setTitleImg(item.optString("titleImg"));
                                meetingsBean.setTitle(item.optString("title"));
                                meetingsBean.setAddress(item.optString("address"));
                                meetingsBean.setEndDate(item.optString("endDate"));
                                meetingsBean.setStartDate(item.optString("startDate"));
                                meetingsBean.setUrl(item.optString("url"));
                                meetingsBean.setType(item.optString("type"));
                                meetingsBean.setVisits(item.optString("visits"));
                                newMeetings.add(meetingsBean);
                            }
                            meetingList.addAll(newMeetings);
                            adapter.notifyDataSetChanged();
                        } else {
                            // Empty page: the toast appears only when rows already exist, so an
                            // empty first load is silent. If clean was true the list has just been
                            // cleared, and notifyDataSetChanged empties the view.
                            if (meetingList.size() > 0) {
                                ToastUtil.show(EyeMeetingZTActivity.this
                                                .getApplicationContext(),
                                        "没有更多数据了", Toast.LENGTH_LONG);
                            }
                            adapter.notifyDataSetChanged();
                            noMoreData = true;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                // The loading view switches to its error state, while the list keeps any rows it
                // already had.
                showLoadingError();

                listView.onRefreshComplete();//恢复底部
            }
        });
    }

    private void showLoadingError() {
        loadingView.SetNetErro();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    class MeetingAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return meetingList == null ? 0 : meetingList.size();
        }

        @Override
        public Object getItem(int position) {
            return meetingList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled row views through the holder kept in the view's tag. The text fields are
         * set again on every call, so a reused row shows the meeting at its current position.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final MeetingViewHolder holder;
            if (view == null) {
                holder = new MeetingViewHolder();
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_list_meetings, null);
                holder.coverImage = (ImageView) view.findViewById(R.id.iv_item_meetings);
                holder.titleText = (TextView) view.findViewById(R.id.tv_item_meetings_title);
                holder.hospitalText = (TextView) view.findViewById(R.id.tv_item_meetings_hospital);
                holder.timeText = (TextView) view.findViewById(R.id.tv_item_meetings_time);
                holder.viewCountText = (TextView) view.findViewById(R.id.tv_item_meetings_chakanshu);
                view.setTag(holder);
            } else {
                holder = (MeetingViewHolder) view.getTag();
            }

            MeetingsBean item = meetingList.get(position);
            // The cover goes through ImageLoader2 with a default placeholder drawable and a
            // RoundedCornerDisplayer transform applied to all corners.
            ImageLoader2.with(EyeMeetingZTActivity.this)
                    .load(item.getTitleImg())
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.icon_default)
                    .transform(new ImageProcessor[]{new RoundedCornerDisplayer(EyeMeetingZTActivity.this, 8, 0, RoundedCornerDisplayer.CornerType.ALL)})
                    .into(holder.coverImage);
            holder.titleText.setText(item.getTitle());
            holder.hospitalText.setText(item.getAddress());
            // Shown as "start - end"; optString returns an empty string for a missing field, so an
            // item with neither date shows just " - ".
            holder.timeText.setText(item.getStartDate()+" - "+item.getEndDate());
            holder.viewCountText.setText(item.getVisits());
            return view;
        }

        class MeetingViewHolder {
            ImageView coverImage;
            TextView titleText;
            TextView hospitalText;
            TextView timeText;
            TextView viewCountText;
        }
    }

}
