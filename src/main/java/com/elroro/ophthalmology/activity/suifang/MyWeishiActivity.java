/*
 * Shows a home screen with a greeting, a photo, schedule and unread counts, and a list of recent
 * chats fetched from the server. loadData asks ApiClient for the home data and parses it with
 * JsonParser into homeBean. It then copies the fields into the header views and the shared
 * chatList, and refreshes ChatListAdapter, which draws chatList row by row. The auth value from
 * the same response gates navigation: row taps and the patient, case and view-all entries open
 * their screens only when auth is 1, offer a confirm dialog leading to PersonalinformationActivity
 * for -1 or 0, and show a waiting message for 2. onResume repeats the view setup and the fetch, so
 * the screen reloads whenever it comes back to the foreground.
 */
package com.elroro.ophthalmology.activity.suifang;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.activity.suifang.manage.CaseManageActivity;
import com.elroro.ophthalmology.activity.suifang.manage.PatientManagementActivity;
import com.elroro.ophthalmology.activity.suifang.setting.MySettingHome;
import com.elroro.ophthalmology.activity.suifang.setting.PersonalinformationActivity;
import com.elroro.ophthalmology.activity.suifang.toolbox.ToolBoxHome;
import com.elroro.ophthalmology.bean.MyWeishiHomeBean;
import com.elroro.ophthalmology.model.MyweishiHomeModle_chatList;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;

import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.DialogUtil;
import unnamed.JsonParser;
import unnamed.UserSession;

/**
 * Registers itself as the click listener for the header entries, so every one of those taps is
 * routed through the id switch in onClick at the end of the class.
 */
public class MyWeishiActivity extends BaseUserActivity implements
        OnClickListener {

    TitleBar titleBar;
    TextView titleText;
    private ArrayList<MyweishiHomeModle_chatList> chatList;
    private AlertDialog dialog;
    private ImageView doctorPhoto;
    private TextView doctorName;
    private TextView scheduleCount;
    private LinearLayout patientLayout;
    private TextView caseText;
    private LinearLayout toolBoxLayout;
    private TextView unreadCount;
    private TextView viewAllText;
    private ListView chatListView;
    private int auth; // 认证状态
    private LoadingView loadingView;
    /**
     * One adapter instance is kept for the activity's lifetime; each successful load re-attaches
     * it and notifies it, instead of building a new one.
     */
    private ChatListAdapter adapter = new ChatListAdapter();

    /**
     * Last parsed response; it is replaced on every successful load, even when its success flag is
     * not "true".
     */
    private MyWeishiHomeBean homeBean;

    /**
     * Wires the title bar and views before loadData, because the response callback writes into
     * fields such as scheduleCount and chatListView that initViews fills in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myweishi);
        initTitleBar();
        initViews();
        loadData();
    }

    /**
     * The right title button opens MySettingHome with the current auth value, which is 0 until the
     * first load sets it, since an int field defaults to 0.
     */
    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titleactionbar);
        titleText = (TextView) findViewById(R.id.titlebar_centerview);
        titleText.setText("患者");
        Button rightview = (Button) findViewById(R.id.titlebar_rightview);
        rightview.setBackgroundResource(R.drawable.icon_myws_setting);
        rightview.setVisibility(View.VISIBLE);
        rightview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MyWeishiActivity.this,
                        MySettingHome.class);
                intent.putExtra("auth", auth);
                startActivity(intent);
            }
        });
        Button centerView = (Button) findViewById(R.id.titlebar_add);
        centerView.setVisibility(View.GONE);
    }


    /**
     * Redoes the title bar, view lookup, listener wiring and fetch on every resume, so counts and
     * the chat list reflect changes made on other screens.
     */
    @Override
    public void onResume() {
        initTitleBar();
        initViews();
        loadData();
        super.onResume();
    }

    /**
     * Looks up all header and list views and attaches the click handlers; the greeting is built
     * from UserSession rather than from the server response.
     */
    private void initViews() {
        loadingView = (LoadingView) findViewById(R.id.LoadingView);
        doctorPhoto = (ImageView) findViewById(R.id.iv_docter_picture);
        doctorName = (TextView) findViewById(R.id.tv_docter_name);
        scheduleCount = (TextView) findViewById(R.id.tv_docter_contents);
        patientLayout = (LinearLayout) findViewById(R.id.tv_line_one);
        caseText = (TextView) findViewById(R.id.tv_line_two);
        toolBoxLayout = (LinearLayout) findViewById(R.id.tv_line_three);
        unreadCount = (TextView) findViewById(R.id.tv_havenotread_num);
        viewAllText = (TextView) findViewById(R.id.tv_viewall);
        chatListView = (ListView) findViewById(R.id.lv_myweishi_home);

        patientLayout.setOnClickListener(this);
        caseText.setOnClickListener(this);
        toolBoxLayout.setOnClickListener(this);
        viewAllText.setOnClickListener(this);

        chatListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // auth drives three outcomes: 1 opens the tapped conversation, -1 or 0 asks to go
                // to verification, and 2 says the information is still under review; any other
                // value does nothing. Before the first response arrives auth is 0, so an early tap
                // gets the verification prompt.
                if (auth == 1) {
                    // A row whose chat name is "plus" is handed whole to JiaHaoActivity; any other
                    // row passes only nickname, open id and photo to ChatPageActivity.
                    if (chatList.get(position).getChatName().equals("plus")) {
                        Intent intent = new Intent();
                        intent.putExtra("mList_position", chatList.get(position));
                        intent.setClass(getApplicationContext(),
                                JiaHaoActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("NickName",
                                chatList.get(position).getNickname());
                        intent.putExtra("OpenId",
                                chatList.get(position).getOpenId());
                        intent.putExtra("Pphoto",
                                chatList.get(position).getPhoto());
                        intent.setClass(MyWeishiActivity.this,
                                ChatPageActivity.class);
                        startActivity(intent);
                    }
                } else if (auth == -1 || auth == 0) {
                    // The dialog field is assigned before any button can be pressed, so this
                    // listener can dismiss it before starting the verification screen.
                    OnClickListener dialogListener = new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            //进入实名验证
                            startActivity(new Intent(getApplicationContext(),PersonalinformationActivity.class));
                        }
                    };
                    dialog = DialogUtil.showConfirmDialog(
                            MyWeishiActivity.this, true,"您未通过认证，是否去认证页面?", null,
                            dialogListener, "取消", "确定");
                } else if (auth == 2) {
                    DialogUtil.showMessage(MyWeishiActivity.this, "您的信息正在审核中，请耐心等待", true);
                }

            }
        });

        doctorName.setText(UserSession.getName() + " 医生，您好！");

    }

    /**
     * Shows the loading view, then fills the screen from the asynchronous response; success ends
     * in showContent and an HTTP failure ends in showLoadFailed.
     */
    private void loadData() {
        showLoading();
        ApiClient.fetchHomeData(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] arg2) {
                try {
                    String string = new String(arg2, "UTF-8");
                    homeBean = JsonParser.parseHomeBean(string);
                    // Views and chatList change only when the response reports success as the
                    // string "true" and carries data; otherwise the previous contents stay and the
                    // list is still shown.
                    if ("true".equals(homeBean.getSuccess()) && homeBean.getData() != null) {

                        scheduleCount
                                .setText(homeBean.getData().getScheduleCount());
                        unreadCount.setText(homeBean.getData().getNoReadCount());

                        // Stores auth for the click handlers, which read this field at tap time
                        // rather than at load time.
                        auth = homeBean.getData().getAuth();

                        // chatList is created lazily on the first successful load, and then
                        // cleared and refilled in place so the adapter always reads the same list
                        // object.
                        if (chatList == null) {
                            chatList = new ArrayList<MyweishiHomeModle_chatList>();
                        }
                        chatList.clear();
                        chatList.addAll(homeBean.getData().getChatList());
                        // An empty photo path falls back to the launcher icon; otherwise the path
                        // is appended to ApiConfig.imageBaseUrl and loaded by imageLoader.
                        if (TextUtils.isEmpty(homeBean.getData().getPhoto())) {
                            doctorPhoto.setImageResource(R.drawable.ic_launcher);
                        } else {
                            imageLoader.displayImage(ApiConfig.imageBaseUrl
                                    + homeBean.getData().getPhoto(), doctorPhoto);
                        }
                    }

                    // Setting the adapter again and notifying it redraws the rows from the
                    // refilled chatList.
                    chatListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    showContent();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Any failed request replaces the list with the loading view in its network error
                // state.
                showLoadFailed();
            }

        });
    }

    /**
     * showLoadFailed, showLoading and showContent toggle the same two views, so exactly one of the
     * list and the loading view is visible after each call.
     */
    private void showLoadFailed() {
        chatListView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.SetNetErro();
    }

    private void showLoading() {
        chatListView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        loadingView.setVisibility(View.GONE);
        chatListView.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the activity's chatList directly, so its contents change whenever loadData refills
     * that list.
     */
    class ChatListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows while chatList is still null, so attaching the adapter before any
            // data has loaded does not throw.
            return chatList == null ? 0 : chatList.size();
        }

        @Override
        public Object getItem(int position) {
            return chatList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ChatItemViewHolder holder;
            // A new row is inflated only when no recycled view is offered; its child views are
            // cached in a ChatItemViewHolder stored as the tag, and later calls reuse it.
            if (convertView == null) {
                holder = new ChatItemViewHolder();
                view = LayoutInflater.from(MyWeishiActivity.this).inflate(
                        R.layout.item_myweishi_home, null);
                holder.photo = (ImageView) view.findViewById(R.id.iv_item_photo);
                holder.bubbleText = (TextView) view.findViewById(R.id.tv_item_qipao);
                holder.nameText = (TextView) view.findViewById(R.id.tv_item_name);
                holder.contentText = (TextView) view
                        .findViewById(R.id.tv_item_content);
                holder.jiahaoContentText = (TextView) view
                        .findViewById(R.id.tv_item_content_jiahao);

                // The red plus icon is given fixed 40 by 40 pixel bounds, because
                // setCompoundDrawables draws nothing for a drawable without bounds.
                Drawable drawable = getResources().getDrawable(R.drawable.icon_myws_item_jiahao_red);
                drawable.setBounds(0, 0, 40, 40);
                holder.jiahaoContentText.setCompoundDrawables(drawable, null, null, null);

                holder.typeNameText = (TextView) view
                        .findViewById(R.id.tv_item_typename);
                holder.dateText = (TextView) view.findViewById(R.id.tv_item_date);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ChatItemViewHolder) view.getTag();
            }

            // Everything below rebinds the row, since a recycled view still shows the previous
            // item's values.
            MyweishiHomeModle_chatList chatListItem = chatList.get(position);

            if (TextUtils.isEmpty(chatListItem.getPhoto())) {
                holder.photo.setImageResource(R.drawable.mini_avatar_shadow);
            } else {
                imageLoader.displayImage(
                        ApiConfig.imageBaseUrl + chatListItem.getPhoto(),
                        holder.photo);
            }
            // "plus" rows show the content in the icon text and hide the normal content line; all
            // other rows do the reverse.
            if (chatListItem.getChatName().equals("plus")) {
                holder.jiahaoContentText.setVisibility(View.VISIBLE);
                holder.contentText.setVisibility(View.GONE);
                holder.jiahaoContentText.setText(chatListItem.getContent());
            } else {
                holder.jiahaoContentText.setVisibility(View.GONE);
                holder.contentText.setVisibility(View.VISIBLE);
            }
            // The count bubble appears only above 1: a count of 3 shows "3", while a count of 1 or
            // 0 hides it.
            if (chatListItem.getCount() > 1) {
                holder.bubbleText.setVisibility(View.VISIBLE);
                holder.bubbleText.setText("" + chatListItem.getCount());
            } else {
                holder.bubbleText.setVisibility(View.GONE);
            }
            holder.nameText.setText(chatListItem.getNickname());
            // For image, audio, follow-up and patient-education items a fixed bracketed label
            // replaces the content; only "text" items show their content as is.
            if (chatListItem.getChatName().equals("image")) {
                holder.contentText.setText("[图片]");
            } else if (chatListItem.getChatName().equals("text")) {
                holder.contentText.setText(chatListItem.getContent());
            } else if (chatListItem.getChatName().equals("audio")) {
                holder.contentText.setText("[音频]");
            } else if (chatListItem.getChatName().equals("visit")) {
                holder.contentText.setText("[发送随访消息]");
            } else if (chatListItem.getChatName().equals("ptedu")) {
                holder.contentText.setText("[发送患教消息]");
            }

            holder.typeNameText.setText(chatListItem.getTypeName());
            holder.dateText.setText(chatListItem.getDateTime());
            return view;
        }
    }

    /**
     * Caches a row's child views so getView avoids repeated findViewById calls on recycled rows.
     */
    class ChatItemViewHolder {
        ImageView photo;
        TextView bubbleText;
        TextView nameText;
        TextView contentText;
        TextView jiahaoContentText;
        TextView typeNameText;
        TextView dateText;
    }

    /**
     * Dispatches taps on the header entries by view id; patient, case and view-all use the same
     * three-way auth gate as the chat rows, while the toolbox opens for every auth value.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_line_one:
                // auth 1 opens patient management, -1 or 0 offer the verification dialog, and 2
                // shows the review message.
                if (auth == 1) {
                    intent = new Intent(getApplicationContext(), PatientManagementActivity.class);
                    startActivity(intent);
                } else if (auth == -1 || auth == 0) {
                    OnClickListener dialogListener = new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            startActivity(new Intent(getApplicationContext(),PersonalinformationActivity.class));
                        }
                    };
                    dialog = DialogUtil.showConfirmDialog(
                            MyWeishiActivity.this, true,"您未通过认证，是否去认证页面?", null,
                            dialogListener, "取消", "确定");
                } else if (auth == 2) {
                    DialogUtil.showMessage(MyWeishiActivity.this, "您的信息正在审核中，请耐心等待", true);
                }
                break;
            case R.id.tv_line_two:
                if (auth == 1) {
                    intent = new Intent(getApplicationContext(), CaseManageActivity.class);
                    startActivity(intent);
                } else if (auth == -1 || auth == 0) {
                    OnClickListener dialogListener = new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            startActivity(new Intent(getApplicationContext(),PersonalinformationActivity.class));
                        }
                    };
                    // Both branches pick the same text, so auth -1 and 0 show an identical prompt.
                    String msg = null;
                    if (auth == -1) {
                        msg = "您未通过认证，是否去认证页面?";
                    } else {
                        msg = "您未通过认证，是否去认证页面?";
                    }
                    dialog = DialogUtil.showConfirmDialog(
                            MyWeishiActivity.this, true,msg, null,
                            dialogListener, "取消", "确定");
                } else if (auth == 2) {
                    DialogUtil.showMessage(MyWeishiActivity.this, "您的信息正在审核中，请耐心等待", true);
                }
                break;
            case R.id.tv_line_three:
                // The toolbox is opened without a gate and receives auth as an extra.
                intent = new Intent(this, ToolBoxHome.class);
                intent.putExtra("auth", auth);
                startActivity(intent);
                break;
            case R.id.tv_viewall:
                if (auth == 1) {
                    intent = new Intent(getApplicationContext(), ViewAllActivity.class);
                    startActivity(intent);
                } else if (auth == -1 || auth == 0) {
                    // The listener is passed inline here, but it still dismisses through the
                    // dialog field, which holds this dialog by the time a button can be pressed.
                    dialog = DialogUtil.showConfirmDialog(
                            MyWeishiActivity.this, true,"您未通过认证，是否去认证页面?", null,
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    startActivity(new Intent(getApplicationContext(),PersonalinformationActivity.class));
                                }
                            }, "取消", "确定");
                } else if (auth == 2) {
                    DialogUtil.showMessage(MyWeishiActivity.this, "您的信息正在审核中，请耐心等待", true);
                }
                break;
            default:
                break;
        }
    }

}
