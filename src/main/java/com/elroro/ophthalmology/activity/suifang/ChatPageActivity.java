/*
 * Drives a doctor's chat screen with a single patient, identified by the OpenId, NickName and
 * Pphoto extras. Stored history is read from a per-nickname file into the shared messages list,
 * and a ChatAdapter renders that list. A handler polls the server for new messages about once a
 * second and appends them. Text, photos, voice clips, clinic hours, a follow-up plan and
 * patient-education links each reach sendMessage, directly or after uploadFile. Every send appends
 * the server's returned message and scrolls to the end. Polling stops and history is saved on
 * back, on the title-bar arrow and in onStop, and polling resumes in onRestart.
 */
package com.elroro.ophthalmology.activity.suifang;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.activity.suifang.manage.PatientDetailActivity;
import com.elroro.ophthalmology.activity.suifang.toolbox.HuanjiaoHomeActivity;
import com.elroro.ophthalmology.activity.suifang.utilforsuifang.ExpandGridView;
import com.elroro.ophthalmology.activity.suifang.utilforsuifang.ExpressionPagerAdapter;
import com.elroro.ophthalmology.model.SendFileModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AudioPlayerHolder;
import unnamed.AudioRecorder;
import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.BitmapUtil;
import unnamed.CameraFileHelper;
import unnamed.ChatAdapter;
import unnamed.ChatMessage;
import unnamed.DialogUtil;
import unnamed.ExpressionGridAdapter;
import unnamed.FileUtil;
import unnamed.JsonParser;
import unnamed.PermissionUtil;
import unnamed.ToastUtil;
import unnamed.UserSession;
import unnamed.fp;

/**
 * 与患者进行沟通的页面
 */
public class ChatPageActivity extends BaseUserActivity
        implements View.OnClickListener {

    private Button btnSetModeVoice;
    private Button btnSetModeKeyboard;
    private RelativeLayout editTextLayout;
    private LinearLayout btnPressToSpeak;
    private EditText editText;
    private ImageView ivEmoticonsNormal;
    private ImageView ivEmoticonsChecked;
    private Button btnMore;
    private Button btnSend;
    private LinearLayout moreLayout;
    private LinearLayout faceContainer;
    private LinearLayout btnContainer;
    private ViewPager expressionViewPager;
    private ImageView btnPicture;
    private ImageView btnTakePicture;
    private ImageView btnClinicTime;//门诊时间
    private ImageView btnPatientEdu;//患教资料
    private ImageView btnVisitPlan;//随访计划
    private ImageView btnCompleteInfo;//完善资料
    private PullToRefreshListView chatListView;
    private InputMethodManager inputMethodManager;
    private PowerManager.WakeLock wakeLock;
    private ClipboardManager clipboardManager;
    private View recordingContainer;
    private ImageView micImage;
    private TextView recordingHint;
    /**
     * Holds the 14 recording-animation frames that micImageHandler switches between; it is filled
     * in initInputBar.
     */
    private Drawable[] micImages;
    private AudioRecorder voiceRecorder;
    private List<String> expressionNames;
    /**
     * Holds every message shown. History loading, polling and each successful send append to it,
     * the adapter reads it, and saveChatHistory writes it back out.
     */
    private ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
    private ChatAdapter chatAdapter; //设置listview的适配器
    private String nickName; //用户的昵称
    private String openId; //病人的openId
    private String patientPhoto; //病人的头像
    /**
     * Set together with photoUri in takePicture, before the camera starts, so that
     * onActivityResult for request 0 can find the file the camera wrote.
     */
    private String photoPath;//照相文件存放地址
    private Uri photoUri; //临时uri
    private String visitPlanName;//随访计划名称
    private String visitPlanUrl;
    public String latestTime;
    /**
     * Passed to AudioRecorder in initInputBar. Each message's what field is used as an index into
     * micImages.
     */
    private Handler micImageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // msg.what must fall between 0 and 13, since micImages has 14 entries.
            micImage.setImageDrawable(micImages[msg.what]);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters here. initInputBar binds the views that initServices and the adapter
        // setup use, and history must be loaded before the adapter is built so the first draw
        // shows it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatpage_home);
        //init
        final Intent intent = getIntent();
        nickName = intent.getStringExtra("NickName");
        openId = intent.getStringExtra("OpenId");
        patientPhoto = intent.getStringExtra("Pphoto");
        //固定化信息
        initTitleBar();
        //编辑框
        initInputBar();
        initServices();
        //获取内部聊天记录
        loadChatHistory();
        // The adapter keeps the same list object, so later appends only need notifyDataSetChanged.
        chatAdapter = new ChatAdapter(this, messages, patientPhoto);
        chatListView.setAdapter(chatAdapter);
        ((ListView) chatListView.getRefreshableView()).setSelection(messages.size());
        //定时任务
        pollHandler.postDelayed(pollRunnable, 2000);
    }

    //聊天记录
    private void loadChatHistory() {
        // Builds the file path from nickName, so two patients with the same nickname share one
        // history file.
        final String circlePath = FileUtil.BASE_DIR + FileUtil.BASE_DIR + "chatpage/" + nickName + ".txt";
        String chatString = FileUtil.readFile(circlePath);
        try {
            // If the text doesn't parse as a JSON array, the JSONException is caught below and
            // messages keeps whatever it held before. The screen then opens with no stored
            // history.
            JSONArray st = new JSONArray(chatString);
            for (int i = 0; i < st.length(); i++) {
                ChatMessage cc = new ChatMessage();
                final JSONObject obj = st.optJSONObject(i);
                cc.setFrom(obj.optString("from"));
                cc.setTypeName(obj.optString("typeName"));
                cc.setTypeCode(obj.optString("typeCode"));
                cc.setContent(obj.optString("content"));
                cc.setCreateTime(obj.optString("createTime"));
                messages.add(cc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void fetchNewMessages(String openId) {
        // Called every polling tick. The entries in "data" are appended as they arrive, with
        // nothing to drop duplicates, so the list depends on the server sending each message only
        // once.
        ApiClient.getNewMessages(openId, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    final String res = new String(bytes, "UTF-8");
                    JSONObject object = new JSONObject(res);
                    // A missing "success" key reads as false, and the response is then ignored.
                    final boolean isSucess = object.optBoolean("success");
                    if (isSucess) {
                        final JSONArray arr = object.optJSONArray("data");
                        // The list is refreshed and scrolled only when at least one entry arrived.
                        // An empty or absent array leaves the screen unchanged.
                        if (arr != null && arr.length() > 0) {
                            for (int index = 0; index < arr.length(); index++) {
                                final ChatMessage cc = new ChatMessage();
                                final JSONObject obj = arr.optJSONObject(index);
                                cc.setTypeCode(obj.optString("typeCode"));
                                cc.setTypeName(obj.optString("typeName"));
                                cc.setFrom(obj.optString("from"));
                                cc.setCreateTime(obj.optString("createTime"));
                                cc.setContent(obj.optString("content"));
                                messages.add(cc);
                            }
                            // Selecting index messages.size() is one past the last row, which
                            // scrolls the list to its end. For 5 messages it selects 5.
                            chatAdapter.notifyDataSetChanged();
                            ((ListView) chatListView.getRefreshableView()).setSelection(messages.size());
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

    /**
     * Incremented on each polling run and read nowhere else in this class.
     */
    private int pollCount = 0;
    //定时任务
    final Handler pollHandler = new Handler();
    /**
     * The runnable re-posts itself at the end of every run, so it repeats until removeCallbacks is
     * called. Here that happens in onBackPressed, in the title-bar back arrow and in onStop.
     */
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            pollCount++;
            fetchNewMessages(openId);
            // After the 2000 ms first delay set in onCreate or onRestart, each run fetches and
            // then schedules the next run 1000 ms later.
            pollHandler.postDelayed(this, 1 * 1000);
        }
    };

    /**
     * An empty content sends the edit box's text instead. The send button passes "" for this
     * reason, while clinic hours and uploads pass their own text. Either way, the message the
     * server returns is appended.
     */
    private void sendMessage(String toOpenId, String type, String name, final String content) {
        ApiClient.sendMessage(toOpenId, type, name, TextUtils.isEmpty(content) ? editText.getText().toString() : content, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] res) {
                // The edit box is cleared on HTTP success, before the body is checked, but only
                // when its text was the content sent.
                if (TextUtils.isEmpty(content))
                    editText.setText("");
                try {
                    final String result = new String(res, "UTF-8");
                    JSONObject object = new JSONObject(result);
                    final boolean isSuccess = object.optBoolean("success");
                    if (isSuccess) {
                        // The server's "data" field is parsed into the ChatMessage that is
                        // displayed, so the list shows what the server stored, not the local text.
                        ChatMessage cc = JsonParser.parseMessage(object.optString("data"));
                        //添加到页面中
                        messages.add(cc);
                        chatAdapter.notifyDataSetChanged();
                        ((ListView) chatListView.getRefreshableView()).setSelection(messages.size());
                    } else {
                        // When the server reports failure, its "msg" is shown as a toast, and
                        // nothing is appended.
                        ToastUtil.show(getApplicationContext(), object.optString("msg"), 0);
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

    //保存聊天记录
    private void saveChatHistory() {
        // Writes the same five keys that loadChatHistory reads, one JSON object per message, in
        // list order.
        try {
            final JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < messages.size(); i++) {
                final ChatMessage cc = messages.get(i);
                JSONObject obj = new JSONObject();
                obj.put("from", cc.getFrom());
                obj.put("typeName", cc.getTypeName());
                obj.put("typeCode", cc.getTypeCode());
                obj.put("content", cc.getContent());
                obj.put("createTime", cc.getCreateTime());
                jsonArray.put(obj);
            }
            // getBytes() with no argument uses the platform default charset.
            final InputStream sbs = new ByteArrayInputStream(jsonArray.toString().getBytes());
            final String chatId = nickName + ".txt";
            // Writes to BASE_DIR + "chatpage/" under the name nickName + ".txt". Any exception,
            // including a failed write, is caught below and shown as a save-failed toast.
            FileUtil.writeFile(FileUtil.BASE_DIR + "chatpage/", chatId, sbs);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(getApplicationContext(), "聊天记录保存失败");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the screen wake lock taken when a recording starts, so it is not held while the
        // screen is in the background.
        if (wakeLock.isHeld())
            wakeLock.release();
        // AudioPlayerHolder's player is shared static state, so playback started from the chat
        // list is stopped here too.
        if (AudioPlayerHolder.isPlaying && AudioPlayerHolder.player != null)
            AudioPlayerHolder.player.stop();
        try {
            // A recording in progress is cancelled rather than sent when the screen pauses. Any
            // exception from the recorder is swallowed.
            if (voiceRecorder.isRecording()) {
                voiceRecorder.cancel();
                recordingContainer.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
        }
    }

    //固定信息：标题，昵称，返回按钮
    private void initTitleBar() {
        TextView centerTextview = (TextView) findViewById(R.id.titlebar_centerview);
        centerTextview.setText(nickName);
        centerTextview.setVisibility(View.VISIBLE);
        //维护病人资料
        final Button rightButton = (Button) findViewById(R.id.titlebar_rightview);
        // Clicks reach this class's onClick under R.id.titlebar_rightview, which opens
        // PatientDetailActivity for this openId.
        rightButton.setBackgroundResource(R.drawable.login_ico_username);
        rightButton.setOnClickListener(this);
        //顶部左边返回按钮
        ImageView leftImageview = (ImageView) findViewById(R.id.titlebar_leftview);
        leftImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops polling before saving and finishing, the same steps as the back key when
                // the more panel is closed.
                pollHandler.removeCallbacks(pollRunnable);
                saveChatHistory();
                finish();
            }
        });
    }

    //底部编辑框
    private void initInputBar() {
        btnSetModeVoice = (Button) findViewById(R.id.btn_set_mode_voice);
        btnSetModeKeyboard = (Button) findViewById(R.id.btn_set_mode_keyboard);
        btnMore = (Button) findViewById(R.id.btn_more);
        btnSend = (Button) findViewById(R.id.btn_send);
        editTextLayout = (RelativeLayout) findViewById(R.id.edittext_layout);
        btnPressToSpeak = (LinearLayout) findViewById(R.id.btn_press_to_speak);
        moreLayout = (LinearLayout) findViewById(R.id.more);
        faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        btnContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
        editText = (EditText) findViewById(R.id.et_sendmessage);
        ivEmoticonsNormal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        ivEmoticonsChecked = (ImageView) findViewById(R.id.iv_emoticons_checked);
        btnPicture = (ImageView) findViewById(R.id.btn_picture); //选择照片
        btnTakePicture = (ImageView) findViewById(R.id.btn_take_picture); //拍照
        btnClinicTime = (ImageView) findViewById(R.id.btn_03); //门诊时间
        btnPatientEdu = (ImageView) findViewById(R.id.btn_04); //患教资料
        btnVisitPlan = (ImageView) findViewById(R.id.btn_06); //随访计划
        btnCompleteInfo = (ImageView) findViewById(R.id.btn_07);//完善资料
        expressionViewPager = (ViewPager) findViewById(R.id.vPager);//表情
        chatListView = (PullToRefreshListView) findViewById(R.id.list);//聊天界面
        // Also set again in initServices. Both assign the same system service.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 动画资源文件,用于录制语音时
        recordingContainer = findViewById(R.id.recording_container);
        micImage = (ImageView) findViewById(R.id.mic_image);
        recordingHint = (TextView) findViewById(R.id.recording_hint);
        //click
        btnPicture.setOnClickListener(this);
        btnTakePicture.setOnClickListener(this);
        btnClinicTime.setOnClickListener(this);
        btnPatientEdu.setOnClickListener(this);
        btnVisitPlan.setOnClickListener(this);
        btnCompleteInfo.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        //state change
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editTextLayout.setBackgroundResource(R.drawable.input_bar_bg_active);
                } else {
                    editTextLayout.setBackgroundResource(R.drawable.input_bar_bg_normal);
                }
            }
        });
        // Tapping the edit box closes the more panel, the emoji grid and the button grid, and
        // resets the emoji toggle to its unchecked icon.
        editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editTextLayout.setBackgroundResource(R.drawable.input_bar_bg_active);
                moreLayout.setVisibility(View.GONE);
                ivEmoticonsNormal.setVisibility(View.VISIBLE);
                ivEmoticonsChecked.setVisibility(View.INVISIBLE);
                faceContainer.setVisibility(View.GONE);
                btnContainer.setVisibility(View.GONE);
            }
        });
        //监听文字框
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is shown only while there is text. An empty box shows the more
                // button instead, so an empty text send cannot be started from here.
                if (!TextUtils.isEmpty(s)) {
                    btnMore.setVisibility(View.GONE);
                    btnSend.setVisibility(View.VISIBLE);

                } else {
                    btnMore.setVisibility(View.VISIBLE);
                    btnSend.setVisibility(View.GONE);

                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //语音
        btnPressToSpeak.setOnTouchListener(new VoiceTouchListener());
        // The recorder reports to micImageHandler, which updates micImage with frames from
        // micImages.
        voiceRecorder = new AudioRecorder(micImageHandler);
        // The 14 frames give valid handler indexes of 0 to 13.
        micImages = new Drawable[]{
                getResources().getDrawable(R.drawable.record_animate_01),
                getResources().getDrawable(R.drawable.record_animate_02),
                getResources().getDrawable(R.drawable.record_animate_03),
                getResources().getDrawable(R.drawable.record_animate_04),
                getResources().getDrawable(R.drawable.record_animate_05),
                getResources().getDrawable(R.drawable.record_animate_06),
                getResources().getDrawable(R.drawable.record_animate_07),
                getResources().getDrawable(R.drawable.record_animate_08),
                getResources().getDrawable(R.drawable.record_animate_09),
                getResources().getDrawable(R.drawable.record_animate_10),
                getResources().getDrawable(R.drawable.record_animate_11),
                getResources().getDrawable(R.drawable.record_animate_12),
                getResources().getDrawable(R.drawable.record_animate_13),
                getResources().getDrawable(R.drawable.record_animate_14)};
        // 表情list
        expressionNames = getExpressionNames(60);
        // 初始化表情viewpager
        List<View> views = new ArrayList<>();
        View gv1 = createExpressionPage(1);
        View gv2 = createExpressionPage(2);
        View gv3 = createExpressionPage(3);
        View gv4 = createExpressionPage(4);
        views.add(gv1);
        views.add(gv2);
        views.add(gv3);
        views.add(gv4);
        // Four pages are built. Pages 1 to 3 hold 20 expressions each plus a delete key, and page
        // 4 holds only the delete key.
        expressionViewPager.setAdapter(new ExpressionPagerAdapter(views));
    }

    private List<SendFileModel> pendingFiles = new ArrayList<>();
    private List<SendFileModel> uploadedFiles = new ArrayList<>();
    private int uploadIndex = 0;


    protected void pickPicture() {
        Intent sIntent = new Intent(Intent.ACTION_PICK);
        sIntent.setType("image/*");
        // Request code 1 is handled by the pick branch in onActivityResult.
        startActivityForResult(sIntent, 1);

    }

    @Override
    public void onClick(View v) {
        // Clicks from several views land here, dispatched by view id. These include the
        // function-grid buttons, the send button, both emoji toggles and the title-bar button.
        switch (v.getId()) {
            case R.id.btn_picture://选择照片
                pickPicture();
                break;
            case R.id.btn_take_picture://拍照
                takePicture();
                break;
            case R.id.btn_send://发送文字
                // Passes "" as content so that sendMessage reads the edit box and clears it on
                // success.
                sendMessage(openId, "0001", "text", "");
                break;
            // Closing the emoji grid brings back the button grid, but it also hides the whole more
            // panel.
            case R.id.iv_emoticons_checked:
                ivEmoticonsNormal.setVisibility(View.VISIBLE);
                ivEmoticonsChecked.setVisibility(View.INVISIBLE);
                btnContainer.setVisibility(View.VISIBLE);
                faceContainer.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                break;
            // Opening the emoji grid shows the more panel with the emoji container instead of the
            // button grid, and hides the soft keyboard.
            case R.id.iv_emoticons_normal:
                moreLayout.setVisibility(View.VISIBLE);
                ivEmoticonsNormal.setVisibility(View.INVISIBLE);
                ivEmoticonsChecked.setVisibility(View.VISIBLE);
                btnContainer.setVisibility(View.GONE);
                faceContainer.setVisibility(View.VISIBLE);
                hideKeyboard();
                break;
            // Sends nothing right away. sendClinicTime first loads the slots and then sends them
            // as text.
            case R.id.btn_03://门诊时间
                sendClinicTime();
                break;
            case R.id.btn_04: {//患教资料
                final Intent huanjiaoIntent = new Intent();
                huanjiaoIntent.putExtra("to", openId);
                huanjiaoIntent.putExtra("liaotian", true);
                huanjiaoIntent.setClass(getApplicationContext(), HuanjiaoHomeActivity.class);
                // Request 99 comes back to onActivityResult, which reads the chosen material's
                // name and URL and sends them as a link.
                startActivityForResult(huanjiaoIntent, 99);
                break;
            }
            case R.id.btn_06://随访计划
                sendVisitPlan();
                break;
            case R.id.btn_07://完善资料
                // The notice carries the doctor's photo (baseUrl plus its path). A toast appears
                // only when the server reports success.
                ApiClient.sendMessage(1, "", openId, true, "请在微信端完善个人信息,便于医生联系您!" +
                        "击右下方其它中的个人资料，进一步完善个人资料", ApiConfig.baseUrl + UserSession.getAvatar(), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        try {
                            final String res = new String(bytes, "UTF-8");
                            JSONObject object = new JSONObject(res);
                            final boolean isSuccess = object.optBoolean("success");
                            if (isSuccess)
                                ToastUtil.show(getApplicationContext(), "已通知患者完善信息", 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                    }
                });
                break;
            // Opens the patient record for this openId without waiting for a result.
            case R.id.titlebar_rightview: {//患者档案
                final Intent intent = new Intent(this, PatientDetailActivity.class);
                intent.putExtra("openId", openId);
                startActivity(intent);
                break;
            }
        }
    }

    //照相
    public void takePicture() {
        // Creates the target URI and path before the permission check, so a denied check still
        // replaces the previous values.
        photoUri = CameraFileHelper.createImageUri(this);
        photoPath = CameraFileHelper.getImagePath();
        // Without camera permission, the permission request is made and the capture is not
        // started. The user has to tap again after granting.
        if (PermissionUtil.hasPermissions(Manifest.permission.CAMERA)) {
            Intent cintent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            cintent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(cintent, 0);
        } else {
            PermissionUtil.requestPermissions(this, PermissionUtil.CAMERA_REQUEST_CODE, Manifest.permission.CAMERA);
        }

    }

    @Override
    protected void onActivityResult(int i, int j, Intent imageReturnIntent) {
        // Request 1 resolves the picked image's content URI to a file path through the MediaStore
        // DATA column, then uploads that path.
        if (j == Activity.RESULT_OK && imageReturnIntent != null && i == 1) {// 当pick操作时（选择照片）
            Cursor cursor = managedQuery(
                    Uri.parse("" + imageReturnIntent.getData()),
                    new String[]{MediaStore.Images.Media.DATA}, null,
                    null, null);
            int columnIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row is read, since a pick returns a single image.
            cursor.moveToFirst();
            String imgNo = cursor.getString(columnIndex);// 获取成功选择相册图片路径
            uploadFile("0003", "image", "" + imgNo);
        } else if (j == Activity.RESULT_OK && i == 0) {// 拍照返回
            try {
                Bitmap bmp2 = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
                // Decodes and scales a bitmap into a SendFileModel, but only the file path is
                // uploaded, so the full-size file is what gets sent.
                Bitmap bitmap = BitmapUtil.scaleBitmap(bmp2, 520F, 293F);
                final SendFileModel ss = new SendFileModel();
                ss.setBitmap(bitmap);
                ss.setType(0);
                ss.setPath(photoPath);
                uploadFile("0003", "image", ss.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (j == Activity.RESULT_OK && i == 99 && imageReturnIntent != null) {
            // Reads the extras set by HuanjiaoHomeActivity for the chosen material, then sends
            // them as an HTML link.
            final String name = imageReturnIntent.getStringExtra("name_huanjiao");
            final String url = imageReturnIntent.getStringExtra("url_huanjiao");
            sendPatientEducation(url, name);
        }
    }

    //上传文件后发送给患者
    private void uploadFile(final String code, final String typeName, String files) {
        // Two steps: the file goes up first, and the server's reply supplies the type code, type
        // name and stored path. These are then sent to the patient as a chat message whose content
        // is that path.
        ApiClient.uploadFile(code, typeName, files, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    final String res = new String(bytes, "UTF-8");
                    JSONObject object = new JSONObject(res);
                    final boolean isSuccess = object.optBoolean("success");
                    if (isSuccess) {
                        final JSONObject item = object.optJSONObject("data");
                        // The server's echoed typeName and typeCode, not the arguments, decide
                        // what is sent.
                        final String filePathName = item.optString("typeName");
                        final String typeCod = item.optString("typeCode");
                        // The last uploaded path is kept in a field. Each upload overwrites it.
                        uploadedFilePath = item.optString("filePath");
                        // Only codes 0002 and 0003 lead to a send, and both branches make the same
                        // call. Any other code uploads the file without posting a message.
                        if ("0002".equals(typeCod)) {//音频
                            ChatPageActivity.this.sendMessage(openId, typeCod, filePathName, uploadedFilePath);
                        } else if ("0003".equals(typeCod)) {//图片
                            ChatPageActivity.this.sendMessage(openId, typeCod, filePathName, uploadedFilePath);
                        }
                    } else {
                        ToastUtil.show(getApplicationContext(), object.optString("msg"));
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

    /**
     * Acts as a three-way toggle. A closed panel opens on the button grid, an open emoji grid
     * switches back to the button grid, and an open button grid closes the panel.
     */
    public void toggleMore(View view) {
        if (moreLayout.getVisibility() == View.GONE) {
            hideKeyboard();
            moreLayout.setVisibility(View.VISIBLE);
            btnContainer.setVisibility(View.VISIBLE);
            faceContainer.setVisibility(View.GONE);
        } else {
            // Switching from emoji to buttons also resets the emoji toggle icons, so they match
            // the visible grid.
            if (faceContainer.getVisibility() == View.VISIBLE) {
                faceContainer.setVisibility(View.GONE);
                btnContainer.setVisibility(View.VISIBLE);
                ivEmoticonsNormal.setVisibility(View.VISIBLE);
                ivEmoticonsChecked.setVisibility(View.INVISIBLE);
            } else {
                moreLayout.setVisibility(View.GONE);
            }

        }

    }


    /**
     * Hides the text input and shows the hold-to-talk button. The view passed in, the voice-mode
     * button, is hidden in favour of the keyboard-mode button.
     */
    public void setModeVoice(View view) {
        hideKeyboard();
        editTextLayout.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        btnSetModeKeyboard.setVisibility(View.VISIBLE);
        btnSend.setVisibility(View.GONE);
        btnMore.setVisibility(View.VISIBLE);
        btnPressToSpeak.setVisibility(View.VISIBLE);
        ivEmoticonsNormal.setVisibility(View.VISIBLE);
        ivEmoticonsChecked.setVisibility(View.INVISIBLE);
        btnContainer.setVisibility(View.VISIBLE);
        faceContainer.setVisibility(View.GONE);
    }

    /**
     * Reverses setModeVoice. The send or more button is chosen from the current text, the same way
     * the TextWatcher chooses them.
     */
    public void setModeKeyboard(View view) {
        editTextLayout.setVisibility(View.VISIBLE);
        moreLayout.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        btnSetModeVoice.setVisibility(View.VISIBLE);
        editText.requestFocus();
        btnPressToSpeak.setVisibility(View.GONE);
        if (TextUtils.isEmpty(editText.getText())) {
            btnMore.setVisibility(View.VISIBLE);
            btnSend.setVisibility(View.GONE);
        } else {
            btnMore.setVisibility(View.GONE);
            btnSend.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Only closes the more panel when it is open. Otherwise it does nothing.
     */
    public void editClick(View view) {
        if (moreLayout.getVisibility() == View.VISIBLE) {
            moreLayout.setVisibility(View.GONE);
            ivEmoticonsNormal.setVisibility(View.VISIBLE);
            ivEmoticonsChecked.setVisibility(View.INVISIBLE);
        }

    }

    private void hideKeyboard() {
        // Acts only when the window's soft-input mode is not SOFT_INPUT_STATE_HIDDEN and some view
        // has focus. initServices sets SOFT_INPUT_STATE_ALWAYS_HIDDEN, a different constant, so
        // the check passes after setup.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Must run after initInputBar, since it attaches listeners to the emoji toggle views that
     * method binds. The wake lock it creates is used by onPause and the voice listener.
     */
    private void initServices() {
        ivEmoticonsNormal.setOnClickListener(this);
        ivEmoticonsChecked.setOnClickListener(this);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard from opening when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while it is held. The voice listener
        // acquires it on press and releases it on release or failure.
        wakeLock = pm.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
    }

    @Override
    public void onBackPressed() {
        // With the more panel open, back only closes it and the screen stays. Polling is stopped
        // only when the activity actually goes back.
        if (moreLayout.getVisibility() == View.VISIBLE) {
            moreLayout.setVisibility(View.GONE);
            ivEmoticonsNormal.setVisibility(View.VISIBLE);
            ivEmoticonsChecked.setVisibility(View.INVISIBLE);
        } else {
            pollHandler.removeCallbacks(pollRunnable);
            super.onBackPressed();
        }
        // Runs in both branches, so closing the panel with back also writes the history file.
        saveChatHistory();
    }

    @Override
    protected void onStop() {
        // Stopping the poll here keeps network requests and list updates from running while the
        // screen is hidden. onRestart starts them again.
        pollHandler.removeCallbacks(pollRunnable);
        saveChatHistory();
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Restarts polling with the same 2000 ms first delay as onCreate, undoing the removal in
        // onStop.
        pollHandler.postDelayed(pollRunnable, 2000);
    }

    private String uploadedFilePath = "";
    private String voiceFilePath = "";

    /**
     * Runs one voice message from press to release. Press starts recording, moving changes the
     * hint by finger position, and release either cancels or finishes and uploads.
     */
    class VoiceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true on press keeps the later move and up events coming to this listener.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Refuses to record without a mounted SD card. Returning false then means the
                    // rest of the gesture is not tracked.
                    if (!DialogUtil.isSdcardMounted()) {
                        Toast.makeText(ChatPageActivity.this, "发送语音需要sdcard支持", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    try {
                        v.setPressed(true);
                        // The wake lock and the stopped playback are undone in the catch below if
                        // startRecording fails.
                        wakeLock.acquire();
                        if (AudioPlayerHolder.isPlaying)
                            AudioPlayerHolder.player.stop();
                        recordingContainer.setVisibility(View.VISIBLE);
                        recordingHint.setText("手指上滑，取消发送");
                        recordingHint.setBackgroundColor(0);
                        // The file name is the current time in milliseconds. The returned path is
                        // kept for the upload on release.
                        voiceFilePath = voiceRecorder.startRecording(null, System.currentTimeMillis() + "", ChatPageActivity.this);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        v.setPressed(false);
                        if (wakeLock.isHeld())
                            wakeLock.release();
                        if (voiceRecorder != null)
                            voiceRecorder.cancel();
                        recordingContainer.setVisibility(View.INVISIBLE);
                        Toast.makeText(ChatPageActivity.this, "录音失败，请重试！", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                // A release always hides the recording overlay and releases the wake lock, whether
                // the clip is sent or dropped.
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    recordingContainer.setVisibility(View.INVISIBLE);
                    if (wakeLock.isHeld())
                        wakeLock.release();
                    // A negative Y means the finger was lifted above the button's top edge, which
                    // cancels and discards the clip.
                    if (event.getY() < 0) {
                        voiceRecorder.cancel();
                        voiceFilePath = "";
                    } else {
                        try {
                            // Only a positive length is uploaded, with the audio code and name. A
                            // length of -1011 shows the no-permission toast, and any other value,
                            // including 0, shows the too-short toast.
                            int length = voiceRecorder.finishRecording();
                            if (length > 0) {
                                uploadFile("0002", "audio", voiceFilePath);
                            } else if (length == -1011) {
                                Toast.makeText(getApplicationContext(), "无录音权限", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ChatPageActivity.this, "发送失败，请检测服务器是否连接", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return true;
                // Keeps the hint in step with where the finger is. Above the button's top it warns
                // that letting go cancels, and otherwise it shows the slide-up-to-cancel text.
                case MotionEvent.ACTION_MOVE:
                    if (event.getY() < 0) {
                        recordingHint.setText("松开手指，取消发送");
                        recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
                    } else {
                        recordingHint.setText("手指上滑，取消发送");
                        recordingHint.setBackgroundColor(0);
                    }
                    return true;
                // Any other action, such as ACTION_CANCEL, hides the overlay and cancels the
                // recording.
                default:
                    recordingContainer.setVisibility(View.INVISIBLE);
                    if (voiceRecorder != null)
                        voiceRecorder.cancel();
                    return false;
            }
        }
    }

    /**
     * Builds one grid page from a 20-name slice of expressionNames. Page 1 takes indexes 0 to 19
     * (expression_1 to expression_20), page 2 takes 20 to 39, and page 3 takes 40 to 59.
     */
    private View createExpressionPage(int i) {
        final View gv = View.inflate(this, R.layout.expression_gridview, null);
        final ExpandGridView gridview = (ExpandGridView) gv.findViewById(R.id.gridview);
        final List<String> list = new ArrayList<>();
        if (i == 1) {
            list.addAll(expressionNames.subList(0, 20));
        } else if (i == 2) {
            list.addAll(expressionNames.subList(20, 40));
        } else if (i == 3) {
            list.addAll(expressionNames.subList(40, 60));
        }
        // Every page ends with the delete key, which is the only entry on page 4.
        list.add("delete_expression");
        final ExpressionGridAdapter adapter = new ExpressionGridAdapter(this, 1, list);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Clicks act only while the keyboard-mode button is hidden, which is while the
                // text box is showing. Any exception during the click is swallowed.
                String filename = (String) adapter.getItem(position);
                try {
                    // 文字输入框可见时，才可输入表情
                    if (btnSetModeKeyboard.getVisibility() != View.VISIBLE) {
                        if (filename != "delete_expression") { // 不是删除键，显示表情
                            // 通过反射按名称取得表情对应的字段
                            Class clz = Class.forName("unnamed.fp");
                            // Reads the static field of class fp named after the grid entry and
                            // passes its value to fp.buildExpression, which produces what is
                            // appended to the box.
                            Field field = clz.getField(filename);

                            editText.append(fp.buildExpression(ChatPageActivity.this, (String) field.get(null)));
                        } else { // 删除文字或者表情
                            if (!TextUtils.isEmpty(editText.getText())) {
                                int selectionStart = editText.getSelectionStart();// 获取光标的位置
                                // With the cursor at position 0 there is nothing before it, so the
                                // delete key does nothing.
                                if (selectionStart > 0) {
                                    String body = editText.getText().toString().substring(0, selectionStart);
                                    // Looks back from the cursor to the last "[" to decide whether
                                    // to delete one character or a whole expression. For "ab[xy"
                                    // with the cursor at 5, "[" is at 2.
                                    int i = body.lastIndexOf("[");// 获取最后一个表情的位置
                                    if (i != -1) {
                                        String cs = body.substring(i, selectionStart).toString();
                                        // In that example, if fp.isExpressionCode accepts "[xy",
                                        // positions 2 to 5 are removed together. Otherwise only
                                        // the character at position 4 is removed.
                                        if (fp.isExpressionCode(cs)) {
                                            editText.getEditableText().delete(i, selectionStart);
                                        } else {
                                            editText.getEditableText().delete(selectionStart - 1, selectionStart);
                                        }
                                    } else {
                                        // With no "[" before the cursor, one character is deleted.
                                        editText.getEditableText().delete(selectionStart - 1, selectionStart);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }

            }
        });
        return gv;
    }

    //表情图片
    public List<String> getExpressionNames(int page2) {
        // Produces "expression_1" through "expression_" + page2. For 60 this gives 60 names, the
        // count that the three 20-item slices need.
        final List<String> list = new ArrayList<>();
        for (int i = 1; i <= page2; i++) {
            String key = "expression_" + i;
            list.add(key);
        }
        return list;
    }

    /**
     * 获取当前的随访计划并发送给患者
     */
    private void sendVisitPlan() {
        // Two chained requests. The plan's name and URL are fetched first, and only on success is
        // the link message sent and then appended.
        ApiClient.getVisitPlan(openId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    final String res = new String(bytes, "UTF-8");
                    JSONObject object = new JSONObject(res);
                    final boolean isSuccess = object.optBoolean("success");
                    if (isSuccess) {
                        visitPlanName = object.optString("name");
                        visitPlanUrl = object.optString("url");
                        // The doctor's name comes from UserSession. The plan name is wrapped in an
                        // HTML anchor to the plan URL, coloured #00A7F4.
                        String message = UserSession.getName() + "医生向您发送随访计划\n\n" + "<a href='" + visitPlanUrl + "' style" + "=" + "'" + "color:" + "#00A7F4" + "'" + ">" + visitPlanName + "</a>";
                        // Sent with the visit type code and name. The appended message is whatever
                        // the server returns in "data".
                        ApiClient.sendMessage(openId, "0005", "visit", message, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                try {
                                    final String res = new String(bytes, "UTF-8");
                                    JSONObject object = new JSONObject(res);
                                    final boolean isSuccess = object.optBoolean("success");
                                    if (isSuccess) {
                                        ChatMessage cc = JsonParser.parseMessage(object.optString("data"));
                                        //添加到页面中
                                        messages.add(cc);
                                        chatAdapter.notifyDataSetChanged();
                                        ((ListView) chatListView.getRefreshableView()).setSelection(messages.size());
                                    } else {
                                        ToastUtil.show(getApplicationContext(), object.optString("msg"), 0);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                            }
                        });
                    } else {
                        ToastUtil.show(getApplicationContext(), object.optString("msg"), 0);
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

    private void sendPatientEducation(String pdfUrl, String pdfName) {
        // Builds the same link format as sendVisitPlan, with the material's URL and name from
        // onActivityResult request 99.
        String message = UserSession.getName() + "医生向您分享了患教资料\n\n" + "<a href='" + pdfUrl + "' style" + "=" + "'" + "color:" + "#00A7F4" + "'" + ">" + pdfName + "</a>";
        // Unlike sendVisitPlan, the link is sent directly because the caller already has the name
        // and URL.
        ApiClient.sendMessage(openId, "0006", "ptedu", message, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    final String res = new String(bytes, "UTF-8");
                    JSONObject object = new JSONObject(res);
                    final boolean isSuccess = object.optBoolean("success");
                    if (isSuccess) {
                        ChatMessage cc = JsonParser.parseMessage(object.optString("data"));
                        //添加到页面中
                        messages.add(cc);
                        chatAdapter.notifyDataSetChanged();
                        ((ListView) chatListView.getRefreshableView()).setSelection(messages.size());
                    } else {
                        ToastUtil.show(getApplicationContext(), object.optString("msg"), 0);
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

    /**
     * 获取门诊时间并发送给患者
     */
    private void sendClinicTime() {

        // Loads the doctor's clinic slots and sends them as one text message. An empty or absent
        // list sends nothing, and a reply without success shows the network-failure toast.
        ApiClient.getSlots(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    final String res = new String(bytes, "UTF-8");
                    JSONObject object = new JSONObject(res);
                    final boolean isSuccess = object.optBoolean("success");
                    if (isSuccess) {
                        final JSONArray arr = object.optJSONArray("data");
                        // len is 0 when "data" is absent, so the check below skips the send.
                        final int len = arr == null ? 0 : arr.length();
                        if (arr != null && len > 0) {
                            String send = "";
                            for (int k = 0; k < len; k++) {
                                final JSONObject obj = arr.optJSONObject(k);
                                // Each slot becomes one indented line. Two slots give two lines,
                                // each "week timeSlor : desc" followed by a newline.
                                String text = "      " + obj.optString("week") + " " + obj.optString("timeSlor") + " : " + obj.optString("desc") + "\n";
                                send += text;
                            }
                            // The content is not empty, so sendMessage sends this text and leaves
                            // the edit box alone.
                            ChatPageActivity.this.sendMessage(openId, "0001", "text", "您好，我的门诊时间为：\n\n" + send);
                        }
                    } else {
                        //网络异常
                        ToastUtil.show(getApplicationContext(), "联网失败", 0);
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
}
