/*
 * Lists eye meetings from the server in an expandable list, lets the user filter them by month
 * through a bottom wheel dialog, and toggles each meeting in the user's schedule. initData fetches
 * the meetings on create, and confirming a month calls initdata, which fetches again for that
 * month. Both calls replace mMeetBean, which every adapter method reads, and then refresh the
 * adapter. A group row shows one meeting with its add/added button, and the group's single child
 * row stacks all of its sub-meetings. Schedule changes update the meeting model in place and
 * restyle the tapped button.
 */
package com.elroro.ophthalmology.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.bean.MeetBean;
import com.elroro.ophthalmology.model.MeetingModel;
import com.elroro.ophthalmology.model.MonthListModel;
import com.elroro.ophthalmology.model.Sub_meetingModel;
import com.elroro.ophthalmology.utils.Constant_new;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.utils.ScreenUtil;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.WheelView;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class EyeMeetingActivity extends BaseActivity implements View.OnClickListener {
    private ExpandableListView mList;

    /**
     * It is created up front so the adapter and the month button have a bean to read before the
     * first reply arrives. Each parsed response replaces it wholesale.
     */
    private MeetBean mMeetBean = new MeetBean();
    private LoadingView loading_view;
    private MyAdapter mAdapter;
    private LinearLayout mSelect_yf;
    /**
     * Modal dialog shown while a schedule add or cancel request is in flight. Each success and
     * failure callback of those requests dismisses it.
     */
    private ProgressDialog pd;
    /**
     * Receives the bean that was current just before a month search replaced mMeetBean.
     */
    private MeetBean mMeetBeanTemp = new MeetBean();
    private TextView mYf_tv;
    /**
     * Month label picked on the wheel. It is reset to the first month each time the dialog opens
     * and is read when OK is tapped.
     */
    private String mSelectMonth = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run after setContentView and before initData, since the network callbacks
        // use loading_view and mAdapter, which initView creates.
        setContentView(R.layout.activity_eye_meeting);
        initTitle();
        initView();
        initData();
    }

    private void initView() {
        pd = new ProgressDialog(this);
        pd.setMessage("正在提交请求...");
        loading_view = (LoadingView) findViewById(R.id.LoadingView);
        mList = (ExpandableListView) findViewById(R.id.listView);
        // A null indicator removes the default expand arrow, and getGroupView draws its own
        // up/down arrow instead.
        mList.setGroupIndicator(null);
        mAdapter = new MyAdapter();
        mList.setAdapter(mAdapter);

        // Returning false leaves every touch unconsumed, so the list still scrolls and expands
        // groups as usual.
        mList.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        mYf_tv = (TextView) findViewById(R.id.yf_tv);
        mSelect_yf = (LinearLayout) findViewById(R.id.select_yf);
        mSelect_yf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without months there is nothing to put on the wheel, and list.get(0) below would
                // have no element, so a toast is shown instead of the dialog.
                if (mMeetBean == null || mMeetBean.getMonthList().size() == 0) {
                    ToastUtil.makeText(EyeMeetingActivity.this, "无会议");
                    return;
                }
                final Dialog dialog = new Dialog(EyeMeetingActivity.this, R.style.AiThemeLight);
                dialog.setContentView(R.layout.pop_view_date2);

                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // Anchors the dialog at the bottom, full screen width and 700 tall. Window layout
                // heights are in pixels, so its visible size varies with screen density.
                dialogWindow.setGravity(Gravity.BOTTOM);
                lp.x = 0; // 新位置X坐标
                lp.y = 0; // 新位置Y坐标
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度
                lp.height = 700; // 高度
                dialogWindow.setAttributes(lp);


                // The dialog is shown first, then its OK label and wheel are looked up in the
                // content view set above.
                dialog.show();
                TextView ok = (TextView) dialog.getWindow().findViewById(R.id.ok);
                WheelView wheelView = (WheelView) dialog.getWindow().findViewById(R.id.wheelViewNewLeft);
                wheelView.setOffset(1);
                // Copies each month label from the bean, in bean order, into the wheel's item
                // list.
                int size = mMeetBean.getMonthList().size();
                final List<String> list = new ArrayList<String>();
                for (int i = 0; i < size; i++) {
                    list.add(mMeetBean.getMonthList().get(i).getMonth());
                }
                wheelView.setItems(list);
                // Preselects index 0 and mirrors it in mSelectMonth, so tapping OK without
                // scrolling searches the first month.
                wheelView.setSeletion(0);
                mSelectMonth = list.get(0);

                wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        // Keeps the latest wheel choice for the OK handler to read.
                        mSelectMonth = item;
                    }
                });

                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // If the stored selection is empty, it falls back to the first label so
                        // the search always gets a month.
                        if (TextUtils.isEmpty(mSelectMonth)) {
                            mSelectMonth = list.get(0);
                        }
                        mYf_tv.setText(mSelectMonth);
                        // initdata, in lower case, is the month search. initData, in camel case,
                        // is the load done on create.
                        initdata(mSelectMonth);
                    }
                });
            }
        });
    }

    /**
     * Both title views come from the layout set in onCreate. The right button is removed from
     * layout, leaving only the centered caption.
     */
    private void initTitle() {
        ((TextView) findViewById(R.id.titlebar_centerview)).setText("眼科会议");

        ((Button) findViewById(R.id.titlebar_rightview)).setVisibility(View.GONE);
    }


    /**
     * Switches the loading overlay to its network-error state. The failure path of both fetches
     * uses it.
     */
    private void SetNetError() {
        loading_view.SetNetErro();
    }

    private void setWaitVisble() {
        loading_view.setVisibility(View.VISIBLE);
    }

    private void setWaitGone() {
        loading_view.setVisibility(View.GONE);
    }

    private void initData() {
        setWaitVisble();
        // The overlay covers the list until the reply arrives. On success it is hidden, the bean
        // is replaced and the list redrawn.
        NetUtil.get_MEETING(new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    setWaitGone();
                    // The raw body is decoded as UTF-8 before ParserJson turns it into a MeetBean.
                    String responseSting = new String(responseBody, "UTF-8");
                    System.out.println("responseSting-->" + responseSting);
                    mMeetBean = ParserJson.meetParser(responseSting);
                    // notifyDataSetChanged makes the list query group counts and views again, now
                    // from the new bean.
                    mAdapter.notifyDataSetChanged();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // On failure mMeetBean is untouched, so the list keeps whatever it showed before.
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                SetNetError();
            }
        });

    }

    /**
     * Same handling as initData, but for the chosen month. After success the list shows only the
     * meetings in this reply.
     */
    private void initdata(String month) {
        NetUtil.get_SEARCH_MEETING(month, new AsyncHttpResponseHandler() {


            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    setWaitGone();
                    String responseSting = new String(responseBody, "UTF-8");
                    System.out.println("MrListActivity--responseSting>" + responseSting);
                    // Saves a reference to the outgoing bean before the parsed one takes its
                    // place.
                    mMeetBeanTemp = mMeetBean;
                    mMeetBean = ParserJson.meetParser(responseSting);
                    mAdapter.notifyDataSetChanged();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                SetNetError();
            }
        });
    }

    /**
     * The adapter holds no data of its own. Every method reads mMeetBean at call time, so
     * replacing that field and notifying is enough to refresh the list.
     */
    class MyAdapter extends BaseExpandableListAdapter {


        @Override
        public int getGroupCount() {

            return mMeetBean.getMeetingList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {

            return mMeetBean.getMeetingList().get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the boxed child index rather than a model object. The views read the bean
            // directly instead.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Caps children at one. For example, a meeting with 3 sub-meetings reports 1 child,
            // which getChildView fills with all three, and a meeting with none reports 0, so it
            // cannot expand into an empty row.
            return Math.min(1, mMeetBean.getMeetingList().get(groupPosition).getSub_meeting().size());
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and rebinds every field and listener from the meeting
            // at groupPosition.
            View view = LayoutInflater.from(EyeMeetingActivity.this).inflate(R.layout.meet_expandable_list_group, null);
            Button up_down = (Button) view.findViewById(R.id.up_down);
            final Button tx_bu = (Button) view.findViewById(R.id.tx_bu);
            // An if_schedule of 0 means the meeting is not scheduled and shows the red add style.
            // Any other value shows the added style.
            if (mMeetBean.getMeetingList().get(groupPosition).getIf_schedule() == 0) {
                tx_bu.setTextColor(Color.parseColor("#EB1847"));
                tx_bu.setBackgroundResource(R.drawable.no_tx);
                tx_bu.setText("添加");
            } else {
                tx_bu.setTextColor(Color.parseColor("#4A5F87"));
                tx_bu.setBackgroundResource(R.drawable.yes_tx);
                tx_bu.setText("已添加");
            }

            tx_bu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both checks must pass before a request is sent: Constant_new must report a
                    // login, and getAuthen must return exactly 1. Otherwise a toast explains and
                    // nothing changes.
                    if (!Constant_new.isLogin()) {
                        ToastUtil.makeText(EyeMeetingActivity.this, "请您注册应用");
                        return;
                    }

                    if (Constant_new.getAuthen() != 1) {
                        ToastUtil.makeText(EyeMeetingActivity.this, "请您实名认证后应用");
                        return;
                    }
                    // The model is fetched at tap time, so its flag reflects earlier successful
                    // taps even if the row has been redrawn since.
                    final MeetingModel meetingModel = mMeetBean.getMeetingList().get(groupPosition);
                    pd.show();
                    // Flag 0 sends an add with the meeting's id, name, an empty string and its
                    // begin and end times. Flag 1 cancels using the stored schedule id.
                    if (meetingModel.getIf_schedule() == 0) {
                        NetUtil.set_SHEDULE_ADD(true, meetingModel.getMeeting_id(), meetingModel.getName(), "",
                                meetingModel.getBegin_time(), meetingModel.getEnd_time(), new AsyncHttpResponseHandler() {

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        try {

                                            String responseSting = new String(responseBody, "UTF-8");
                                            System.out.println("responseSting-->" + responseSting);
                                            // On success, the button is restyled in place and the
                                            // model flag is flipped, and the model keeps the new
                                            // entry's id from the reply, which a removal sends.
                                            pd.dismiss();
                                            tx_bu.setTextColor(Color.parseColor("#4A5F87"));
                                            tx_bu.setBackgroundResource(R.drawable.yes_tx);
                                            tx_bu.setText("已添加");
                                            meetingModel.setIf_schedule(1);
                                            // optInt yields 0 when the reply has no numeric "id",
                                            // and that 0 is what a later cancel would send.
                                            meetingModel.setSchedule_id(new JSONObject(responseSting).optInt("id"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        pd.dismiss();
                                        // A failed add leaves both the model flag and the button
                                        // style unchanged, so the user can retry.
                                        ToastUtil.makeText(EyeMeetingActivity.this, "网络异常");
                                    }
                                });

                    } else if (meetingModel.getIf_schedule() == 1) {
                        // Sends the schedule id held by the model, which a successful add on this
                        // screen sets from its reply.
                        NetUtil.set_SHEDULE_CALCEL(meetingModel.getSchedule_id(), new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                try {

                                    String responseSting = new String(responseBody, "UTF-8");
                                    System.out.println("responseSting-->" + responseSting);
                                    pd.dismiss();
                                    tx_bu.setTextColor(Color.parseColor("#EB1847"));
                                    tx_bu.setBackgroundResource(R.drawable.no_tx);
                                    tx_bu.setText("添加");
                                    // Only the flag is reset. The old schedule id stays until a
                                    // later add replaces it.
                                    meetingModel.setIf_schedule(0);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                pd.dismiss();
                                ToastUtil.makeText(EyeMeetingActivity.this, "网络异常");
                            }
                        });
                    }
                }
            });
            TextView text_name = (TextView) view.findViewById(R.id.text_name);
            TextView text_address = (TextView) view.findViewById(R.id.text_address);
            TextView text_time = (TextView) view.findViewById(R.id.text_time);
            TextView text_manage = (TextView) view.findViewById(R.id.text_manage);
            // Each text field is filled only when non-empty. Otherwise it is hidden with
            // INVISIBLE, which keeps its space so the row layout does not shift.
            String name = mMeetBean.getMeetingList().get(groupPosition).getName();
            if (!TextUtils.isEmpty(name)) {
                text_name.setText(name);
            } else {
                text_name.setVisibility(View.INVISIBLE);
            }

            String address = mMeetBean.getMeetingList().get(groupPosition).getAddress();
            if (!TextUtils.isEmpty(address)) {
                text_address.setText("地点：" + address);
            } else {
                text_address.setVisibility(View.INVISIBLE);
            }

            String startTime = mMeetBean.getMeetingList().get(groupPosition).getBegin_time();
            String endTime = mMeetBean.getMeetingList().get(groupPosition).getEnd_time();
            // The time line needs both a start and an end. If either is empty, the whole line is
            // hidden.
            if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                text_time.setText("时间：" + startTime + "——" + endTime);
            } else {
                text_time.setVisibility(View.INVISIBLE);
            }

            String manage = mMeetBean.getMeetingList().get(groupPosition).getManage();
            if (!TextUtils.isEmpty(manage)) {
                text_manage.setText("会议主持：" + manage);
            } else {
                text_manage.setVisibility(View.INVISIBLE);
            }
            // The arrow follows isExpanded, replacing the group indicator removed in initView.
            if (isExpanded) {
                up_down.setBackgroundResource(R.drawable.up);
            } else {
                up_down.setBackgroundResource(R.drawable.down);
            }
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            System.out.println("getChildView---------------");
            // One child row per group holds every sub-meeting of that meeting, each appended in
            // order to hyxq_layout.
            View view = LayoutInflater.from(EyeMeetingActivity.this).inflate(R.layout.meet_expandable_list_child, null);
            final Button button = (Button) view.findViewById(R.id.tx_bu);
            // The child's own button is removed from layout, so its click handler below has no
            // visible effect.
            button.setVisibility(View.GONE);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    button.setBackgroundResource(R.drawable.no_tx);
                }
            });
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.hyxq_layout);
            int size = mMeetBean.getMeetingList().get(groupPosition).getSub_meeting().size();
            for (int i = 0; i < size; i++) {
                View view1 = LayoutInflater.from(EyeMeetingActivity.this).inflate(R.layout.meet_expandable_list_child_item, null);
                TextView start = (TextView) view1.findViewById(R.id.start);
                TextView name = (TextView) view1.findViewById(R.id.name);
                TextView address = (TextView) view1.findViewById(R.id.address);
                TextView manger = (TextView) view1.findViewById(R.id.manger);
                TextView name1 = (TextView) view1.findViewById(R.id.name1);
                // Fills the item from the sub-meeting at index i. Both name and name1 receive that
                // sub-meeting's name.
                start.setText(mMeetBean.getMeetingList().get(groupPosition).getSub_meeting().get(i).getBegin_time());
                name.setText(mMeetBean.getMeetingList().get(groupPosition).getSub_meeting().get(i).getName());
                address.setText(mMeetBean.getMeetingList().get(groupPosition).getSub_meeting().get(i).getAddress());
                manger.setText(mMeetBean.getMeetingList().get(groupPosition).getSub_meeting().get(i).getManage());
                name1.setText(mMeetBean.getMeetingList().get(groupPosition).getSub_meeting().get(i).getName());
                layout.addView(view1);

                LinearLayout point_view = (LinearLayout) view1.findViewById(R.id.point_view);
                // Each sub-meeting item gets a vertical column of seven blue dots in point_view.
                // Each dot is 3dp square, centered horizontally, with 10 pixel top and bottom
                // margins, so the column is about 7 × (3dp + 20px) tall.
                for (int j = 0; j < 7; j++) {
                    View view_point = LayoutInflater.from(EyeMeetingActivity.this).inflate(R.layout.activity_eye_meeting_item_point, null);
                    ImageView image_xiao_point = (ImageView) view_point.findViewById(R.id.image_point);
                    image_xiao_point.setBackgroundResource(R.drawable.time_point_blue);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dip2px(EyeMeetingActivity.this, 3), ScreenUtil.dip2px(EyeMeetingActivity.this, 3));
                    params.setMargins(0, 10, 0, 10);
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    point_view.addView(view_point, params);
                }
            }
            return view;
        }
    }

    /**
     * Required by the View.OnClickListener interface the class declares. Nothing in this class
     * registers the activity itself as a listener.
     */
    @Override
    public void onClick(View v) {
    }
}
