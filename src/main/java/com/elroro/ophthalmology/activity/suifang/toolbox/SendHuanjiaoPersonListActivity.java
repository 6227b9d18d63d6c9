/*
 * Shows the doctor's patients grouped in an expandable list and sends the chosen ones a message
 * that links to a patient-education item. The screen reads the item's link and title from the
 * launching intent, then fetches the grouped patient list if the user is logged in. It builds the
 * shared groups list from the JSON reply. The adapter draws that list, and the checkboxes and row
 * clicks write each patient's checked flag directly into it. On send, the checked flags are
 * gathered into a comma-separated id list for one message request.
 */
package com.elroro.ophthalmology.activity.suifang.toolbox;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.view.PinnedHeaderExpandableListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.LoginChecker;
import unnamed.PatientGroup;
import unnamed.PatientItem;
import unnamed.ToastUtil;
import unnamed.UserSession;

/**
 * 工具箱
 * 发送患教页面
 */
public class SendHuanjiaoPersonListActivity extends BaseUserActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener {

    private PinnedHeaderExpandableListView listView;
    private PersonListAdapter adapter;
    /**
     * Stays null until the first successful load that returns at least one group; the adapter
     * reads this list directly, and only getGroupCount guards against null.
     */
    private ArrayList<PatientGroup> groups;
    /**
     * Replaced by a new list for each group that has patients, and that group keeps the reference,
     * so the field holds only the last group's patients after loading.
     */
    private ArrayList<PatientItem> patients;
    private TextView sendButton;
    private String url;
    /**
     * Together with huanjiaoName this forms the link target and visible text of the anchor
     * embedded in the sent message.
     */
    private String huanjiaoUrl;
    private String huanjiaoName;

    /**
     * Views and the adapter are built before loading starts, so the adapter already exists when
     * the response callback calls notifyDataSetChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendhuanjiao);
        url = getIntent().getStringExtra("url");
        huanjiaoUrl = getIntent().getStringExtra("url_huanjiao");
        huanjiaoName = getIntent().getStringExtra("name_huanjiao");
        initTitleBar();
        initViews();
        loadIfLoggedIn();
    }

    // 初始化标题栏
    private void initTitleBar() {
        TextView centerView = (TextView) findViewById(R.id.titlebar_centerview);
        centerView.setText("发送患教");
        Button rightBt = (Button) findViewById(R.id.titlebar_rightview);
        rightBt.setVisibility(View.GONE);
        ImageView leftImageView = (ImageView) findViewById(R.id.titlebar_leftview);
        leftImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initViews() {
        listView = (PinnedHeaderExpandableListView) findViewById(R.id.expandablelist);
        listView.setOnChildClickListener(this);
        adapter = new PersonListAdapter(this);
        listView.setAdapter(adapter);
        sendButton = (TextView) findViewById(R.id.tv_send_huanjiao);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendHuanjiao();
            }
        });
    }

    /**
     * Caches one group row's views in the row's tag so that a recycled row skips the findViewById
     * lookups.
     */
    class GroupViewHolder {
        ImageView arrowView;
        TextView titleView;
        LinearLayout checkAllLayout;
        CheckBox checkAllBox;
    }

    class ChildViewHolder {
        TextView nameView;
        ImageView avatarView;
        CheckBox checkBox;
    }

    /**
     * Holds no data of its own: every count and item comes from the activity's groups list, so any
     * change to that list appears after notifyDataSetChanged.
     */
    class PersonListAdapter extends BaseExpandableListAdapter {
        private Context context;
        private LayoutInflater inflater;

        public PersonListAdapter(Context context) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getGroupCount() {
            return groups != null ? groups.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).getPatients().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getPatients().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = inflater.inflate(R.layout.item_sendhj_types, null);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.imageView);
                holder.titleView = (TextView) convertView.findViewById(R.id.textView);
                holder.checkAllLayout = (LinearLayout) convertView.findViewById(R.id.layout_cb_all);
                holder.checkAllBox = (CheckBox) convertView.findViewById(R.id.checkbox_all);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            final PatientGroup patientGroup = groups.get(groupPosition);
            holder.titleView.setText(patientGroup.getName());
            if (isExpanded) {
                holder.arrowView.setBackgroundResource(R.drawable.up);
            } else {
                holder.arrowView.setBackgroundResource(R.drawable.down);
            }
            // The old listener is removed first, so setting the recomputed state below cannot fire
            // it and overwrite every patient in the group with that value.
            holder.checkAllBox.setOnCheckedChangeListener(null);
            // Starts false for an empty group, so a group with no patients shows unchecked; with
            // three patients and one unchecked, the loop also ends false.
            boolean allChecked = patientGroup.getPatients().size() > 0;
            for (int i = 0; i < patientGroup.getPatients().size(); i++) {
                if (!patientGroup.getPatients().get(i).isChecked()) {
                    allChecked = false;
                }
            }
            holder.checkAllBox.setChecked(allChecked);
            holder.checkAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes the new state to every patient in the group, so ticking the group box
                    // selects the whole group for sending.
                    for (int i = 0; i < patientGroup.getPatients().size(); i++) {
                        patientGroup.getPatients().get(i).setChecked(isChecked);
                    }
                    // 收起再展开以刷新子项勾选状态
                    listView.collapseGroup(groupPosition);
                    listView.expandGroup(groupPosition);
                }
            });
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = inflater.inflate(R.layout.item_sendhj_person_list, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.textView);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.im);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_send_select);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            // Captured as final so the listener below updates this exact item; the listener is
            // replaced on every bind because a recycled row may have shown another patient.
            final PatientItem patient = groups.get(groupPosition).getPatients().get(childPosition);
            holder.nameView.setText(patient.getDisplayName());
            // With no photo the launcher icon is shown; otherwise the photo value is treated as a
            // path appended to the API base URL.
            if (TextUtils.isEmpty(patient.getPhoto())) {
                holder.avatarView.setBackgroundResource(R.drawable.ic_launcher);
            } else {
                imageLoader.displayImage(ApiConfig.BASE_URL + patient.getPhoto(), holder.avatarView);
            }
            // Installed before setChecked, so that call fires it with the patient's own value,
            // which leaves the flag unchanged.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    patient.setChecked(isChecked);
                }
            });
            holder.checkBox.setChecked(patient.isChecked());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Toggles the tapped patient's flag and redraws, so the row checkbox and the group's
     * all-checked box both pick up the change; returning false leaves the click unconsumed by this
     * handler.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        PatientItem patient = groups.get(groupPosition).getPatients().get(childPosition);
        if (patient.isChecked()) {
            patient.setChecked(false);
        } else {
            patient.setChecked(true);
        }
        adapter.notifyDataSetChanged();
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    // 发送患教
    private void sendHuanjiao() {
        // Each checked patient's openId is appended followed by a comma; for example, checking
        // patients A and B gives "A,B," with allCount 2.
        String str = "";
        int allCount = 0;
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                for (int j = 0; j < groups.get(i).getPatients().size(); j++) {
                    if (groups.get(i).getPatients().get(j).isChecked()) {
                        str = str + groups.get(i).getPatients().get(j).getOpenId() + ",";
                        allCount++;
                    }
                }
            }
        }
        // With nothing checked, only a toast is shown and no request is made.
        if (allCount == 0) {
            ToastUtil.show(getApplicationContext(), "请至少选择一位病人再进行发送", 0);
        } else {
            // Sends the count, the id list, the same list again only when exactly one patient is
            // chosen (empty string otherwise), false, an HTML message with the doctor's name and a
            // link to the item, and the doctor's avatar URL.
            ApiClient.sendMessage(
                    allCount,
                    str,
                    allCount == 1 ? str : "",
                    false,
                    UserSession.getName() + "医生向您分享了患教资料\n\n<a href='" + huanjiaoUrl + "' style='color:#00A7F4'>"
                            + huanjiaoName + "</a>", ApiConfig.BASE_URL + UserSession.getAvatar(), new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] result) {
                            try {
                                // The raw body is decoded as UTF-8 before JSON parsing.
                                String resultString = new String(result, "UTF-8");
                                JSONObject job = new JSONObject(resultString);
                                // The screen closes only when the response has success true; any
                                // other reply or a parse error leaves it open with no message.
                                if (job.optBoolean("success")) {
                                    ToastUtil.show(getApplicationContext(), "发送患教成功", 0);
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                              Throwable error) {
                            // A transport or HTTP failure shows a toast and keeps the screen open,
                            // so the user can retry.
                            ToastUtil.show(getApplicationContext(), "发送患教失败", 0);
                        }
                    });
        }
    }

    /**
     * When not logged in nothing is fetched, so groups stays null and the list stays empty.
     */
    private void loadIfLoggedIn() {
        if (LoginChecker.isLoggedIn(this)) {
            fetchPatientList();
        }
    }

    // 获取病人列表
    private void fetchPatientList() {
        // The expected reply has a success flag and a data array of groups, each with name, id,
        // count and a list of patient objects.
        ApiClient.getPatientList(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] result) {
                try {
                    String resultString = new String(result, "UTF-8");
                    JSONObject job = new JSONObject(resultString);
                    if (job.optBoolean("success")) {
                        JSONArray array = job.optJSONArray("data");
                        // An absent or empty data array leaves groups as it was, but the adapter
                        // is still notified below.
                        int arrayLength = array != null ? array.length() : 0;
                        if (array != null && arrayLength > 0) {
                            // A fresh list replaces any earlier one, so repeated loads do not
                            // duplicate groups.
                            groups = new ArrayList<PatientGroup>();
                            for (int i = 0; i < arrayLength; i++) {
                                PatientGroup group = new PatientGroup();
                                // A non-object entry yields null here, and reading from it throws;
                                // the catch below then shows the load-failure toast.
                                JSONObject jsonObject = array.optJSONObject(i);
                                group.setName(jsonObject.optString("name"));
                                group.setId(jsonObject.optInt("id"));
                                group.setCount(jsonObject.optInt("count"));// 该分组下患者数量
                                JSONArray listArray = jsonObject.optJSONArray("list");
                                int listArraysize = listArray != null ? listArray.length() : 0;
                                // A group with a missing or empty list is still added, but
                                // setPatients is never called for it.
                                if (listArray != null && listArraysize > 0) {
                                    patients = new ArrayList<PatientItem>();
                                    for (int j = 0; j < listArraysize; j++) {
                                        PatientItem item = new PatientItem();
                                        JSONObject ljo = listArray.optJSONObject(j);
                                        item.setCreateDate(ljo.optString("createDate"));
                                        item.setNickName(ljo.optString("nickName"));
                                        item.setOpenId(ljo.optString("openId"));
                                        item.setPhoto(ljo.optString("photo"));
                                        item.setSection(ljo.optString("section"));
                                        item.setTypeId(ljo.optString("typeId"));
                                        item.setTypeName(ljo.optString("typeName"));
                                        patients.add(item);
                                    }
                                    group.setPatients(patients);
                                }
                                groups.add(group);
                            }
                        }
                        // Runs whenever success is true, so the list redraws from whatever groups
                        // now holds.
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(getApplicationContext(), "获取病人列表失败", 0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {

            }

        });
    }

}
