/*
 * Lists the users who can be invited to a round table and tracks each user's invited mark. When a
 * round table id arrives in the "id" extra, tapping a user's icon sends an invite at once and the
 * submit button is hidden. With no id (-1), the icons only toggle marks locally, and submit
 * returns the whole user list, marks included, as the "mUserBeans" result. The loader, the adapter
 * and resetMark share selectedUsers; resetMark rolls a mark back when an invite request fails.
 */
package com.elroro.ophthalmology.activity.yuanzhuo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.bean.UserBean;
import com.elroro.ophthalmology.view.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ToastUtil;

public class YuanZhuoInviteActivity extends BaseUserActivity implements View.OnClickListener {
    private TitleBar     titleBar;
    private TextView     inviteTo;    //搜索确定
    private EditText     searchEdit;  //搜索邀请对象
    private ListView     listView;
    private InviteAdapter adapter;
    /**
     * Holds every fetched user, not only the marked ones; mark 1 means invited or chosen and 0
     * means not. It stays null until a non-empty response arrives.
     */
    private ArrayList<UserBean> selectedUsers;  //嘉宾列表
    private TextView     ok;  //提交
    /**
     * Is -1 when the screen opened without an "id" extra; it decides both whether the submit
     * button shows and what tapping an icon does.
     */
    private int          roundTableId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuanzhuo_invite);
        roundTableId = getIntent().getIntExtra("id", -1);
        initTitleBar();
        initViews();
        loadInvitees();
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titleactionbar);
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setLeftBackground(R.drawable.btn_back);
        titleBar.setTitle("邀请嘉宾");
    }

    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.et_yuanzhuo_invite_search);
        inviteTo = (TextView) findViewById(R.id.tv_yuanzhuo_invite_to);
        inviteTo.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The confirm label shows only while the search box holds text.
                if (s.length() > 0) {
                    inviteTo.setText("确定");
                    inviteTo.setFocusable(true);
                } else {
                    inviteTo.setText("");
                    inviteTo.setFocusable(false);
                }
            }
        });
        ok = (TextView) findViewById(R.id.tv_yuanzhuo_invite_ok);
        ok.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_yuanzhuo_invite);
        adapter = new InviteAdapter();
        listView.setAdapter(adapter);
        if (roundTableId != -1) {
            ok.setVisibility(View.GONE);
        } else {
            ok.setVisibility(View.VISIBLE);
        }
    }

    /** 获取嘉宾列表*/
    private void loadInvitees() {
        // roundTableId is sent as it is, including -1 when there is no round table. A failed
        // request is ignored, leaving the list empty or as it was.
        ApiClient.getInviteUsers(roundTableId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String jsonStr = new String(bytes, "UTF-8");
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    boolean isSuccess = jsonObject.optBoolean("success");
                    if (isSuccess) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Each non-empty response replaces the whole list; an empty one leaves
                            // the previous list, or null, in place.
                            selectedUsers = new ArrayList<>();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                UserBean userBean = new UserBean();
                                JSONObject reqJsonObject = jsonArray.optJSONObject(j);
                                userBean.setId(reqJsonObject.optInt("id"));
                                userBean.setImg(reqJsonObject.optString("img"));
                                userBean.setHospital(reqJsonObject.optString("hospital"));
                                // The server's mark sets the starting icon: 1 shows the user as
                                // already invited.
                                userBean.setMark(reqJsonObject.optInt("mark"));
                                userBean.setUid(reqJsonObject.optString("uid"));
                                userBean.setUserName(reqJsonObject.optString("userName"));
                                selectedUsers.add(userBean);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /** 发送邀请*/
    private void sendInvite(String uid) {
        // On success a toast confirms the invite. A false success flag, an unreadable body or a
        // failed request each undo the mark that was set when the icon was tapped.
        ApiClient.inviteUser(roundTableId, uid, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String jsonStr = new String(bytes, "UTF-8");
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    boolean isSuccess = jsonObject.optBoolean("success");
                    if (isSuccess) {
                        ToastUtil.show(getApplicationContext(), "已发送邀请");
                    } else {
                        resetMark(uid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resetMark(uid);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                resetMark(uid);
            }
        });
    }

    /**
     * Clears the mark on every user with this uid, then redraws the list so the icon shows
     * not-invited again. Does nothing if the list never loaded.
     */
    private void resetMark(String uid) {
        if (selectedUsers == null) {
            return;
        }
        for (UserBean u : selectedUsers) {
            if (uid.equals(u.getUid())) {
                u.setMark(0);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_yuanzhuo_invite_ok:  //提交
                Intent intent = new Intent();
                // If the list never loaded, this puts a null extra; otherwise the caller receives
                // every user and can tell the chosen ones by mark 1.
                intent.putExtra("mUserBeans", selectedUsers);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_yuanzhuo_invite_to:  //搜索
                ToastUtil.show(getApplicationContext(),"搜索啊");
                break;
        }
    }

    /**
     * Each row shows the user's photo, name and an icon whose image follows the mark.
     */
    class InviteAdapter extends BaseAdapter {
        class InviteViewHolder {
            ImageView photo;
            ImageView inviteIcon;  //邀请小图标
            TextView  name;
        }

        @Override
        public int getCount() {
            return selectedUsers == null ? 0 : selectedUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return selectedUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final InviteViewHolder holder;
            if (convertView == null) {
                holder = new InviteViewHolder();
                convertView = LayoutInflater.from(YuanZhuoInviteActivity.this).inflate(R.layout.item_list_yuanzhuo_invite, null);
                holder.photo = (ImageView) convertView.findViewById(R.id.iv_item_invite_photo);
                holder.name = (TextView) convertView.findViewById(R.id.tv_item_invite_name);
                holder.inviteIcon = (ImageView) convertView.findViewById(R.id.iv_item_invite);
                convertView.setTag(holder);
            } else {
                holder = (InviteViewHolder) convertView.getTag();
            }
            final UserBean user = selectedUsers.get(position);
            imageLoader.displayImage(user.getImg(), holder.photo, displayOptions);
            holder.name.setText(user.getUserName());
            if (user.getMark() == 1) {
                holder.inviteIcon.setBackgroundResource(R.drawable.icon_yuanzhuo_invite_have);
            } else {
                holder.inviteIcon.setBackgroundResource(R.drawable.icon_yuanzhuo_invite);
            }

            final InviteViewHolder clickHolder = holder;
            // The listener is set again on every bind, so a recycled row acts on the user it now
            // shows rather than the one it was built for.
            holder.inviteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (roundTableId != -1) {  //在回复界面
                        if (user.getMark() == 1) {
                            // A user who is already marked is not invited a second time.
                            ToastUtil.show(getApplicationContext(),"已邀请，无需重复操作");
                        } else {
                            sendInvite(user.getUid());
                            // The mark and icon change as soon as the request is sent, without
                            // waiting for the reply. A failed request sets mark back to 0.
                            user.setMark(1);
                            clickHolder.inviteIcon.setBackgroundResource(R.drawable.icon_yuanzhuo_invite_have);
                        }
                    } else {//在发起界面
                        if (user.getMark() == 1) {
                            // Without a round table the icon only toggles the local mark; nothing
                            // is sent to the server until submit.
                            user.setMark(0);
                            clickHolder.inviteIcon.setBackgroundResource(R.drawable.icon_yuanzhuo_invite);
                        } else {
                            user.setMark(1);
                            clickHolder.inviteIcon.setBackgroundResource(R.drawable.icon_yuanzhuo_invite_have);
                        }
                    }
                }
            });
            return convertView;
        }
    }
}
