/*
 * Shows and edits the signed-in doctor's profile: hospital, job title, introduction, two
 * certificate check boxes, avatar and a set of specialty tags. onCreate builds the title bar and
 * views, fills name and avatar from UserSession, then loadProfile fetches the profile, fills the
 * form, copies intro and authentication status into UserSession and local config, and draws the
 * tags through renderTags. Picker screens for hospital, job title and avatar reply through
 * onActivityResult, which updates hospitalEdit, officeId, dutyText or avatarUrl. submitProfile
 * checks the form and the selected tags, asks for confirmation and sends everything, including the
 * officeId and avatarUrl these paths last set, to the server.
 */
package com.elroro.ophthalmology.activity.suifang.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.activity.ModifyAvatarMenuActivity;
import com.elroro.ophthalmology.activity.SearchHospitalActivity;
import com.elroro.ophthalmology.activity.SelectHospitalActivity;
import com.elroro.ophthalmology.activity.WebViewActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.Constants;
import unnamed.DialogUtil;
import unnamed.TagItem;
import unnamed.ToastUtil;
import unnamed.UserSession;

/**
 * Describe: 个人信息
 */

public class PersonalinformationActivity extends BaseUserActivity  implements View.OnClickListener
{

    private ImageView avatarImage;
    private TextView nameText;
    private EditText hospitalEdit;
    private EditText introEdit;
    private TextView departmentText;
    private TextView dutyText;
    private RelativeLayout hospitalLayout;
    private RelativeLayout dutyLayout;
    private TextView changeInfoText;
    private ScrollView scrollView;
    private TextView authText;

    /**
     * Holds one TextView per tag, added by renderTags in list order.
     */
    private FlowLayout tagLayout;
    private CheckBox zyzsCheckBox;
    private CheckBox zgzsCheckBox;
    /**
     * Every tag the server offers, built by loadProfile; each item's selected flag is set by
     * renderTags and the tag click handlers, and read by submitProfile. Stays null if the server
     * sends no tags.
     */
    private ArrayList<TagItem> tags;
    /**
     * Tags the doctor already has; used only to preselect items in tags with a matching id.
     */
    private ArrayList<TagItem> myTags;

    private AlertDialog dialog;

    /**
     * Request code for ModifyAvatarMenuActivity, matched together with RESULT_OK in
     * onActivityResult.
     */
    private final int avatarRequestCode = 102;
    private String avatarPath = "";
    /**
     * Server URL of an avatar uploaded on this screen; stays empty until an upload succeeds, and
     * submitProfile sends it either way.
     */
    private String avatarUrl = "";

    /**
     * Set from the id part of the hospital search reply.
     */
    private String hospitalId ="";
    /**
     * Comes from loadProfile, is replaced by the duty picker, and is the office value
     * submitProfile sends.
     */
    private String officeId ="";

    private TextView useProtocolText;
    private CheckBox useProtocolCheckBox;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_personal);
        initTitleBar();
        // Views must exist before loadProfile runs, because its response handler writes straight
        // into them.
        initViews();
        loadProfile();
    }

    private void initViews()
    {
        avatarImage = (ImageView) this.findViewById(R.id.iv_docter_picture);
        nameText = (TextView) this.findViewById(R.id.tv_docter_name);
        authText = (TextView) this.findViewById(R.id.tv_auth);
        hospitalEdit = (EditText) this.findViewById(R.id.tv_setting_personnal_01);
        departmentText = (TextView) this.findViewById(R.id.tv_setting_personnal_02);
        dutyText = (TextView) this.findViewById(R.id.tv_setting_personnal_03);
        introEdit = (EditText) this.findViewById(R.id.tv_setting_personnal_04);
        hospitalLayout = (RelativeLayout) this.findViewById(R.id.layout_setting_personnal_01);
        dutyLayout = (RelativeLayout) this.findViewById(R.id.layout_setting_personnal_03);
        changeInfoText = (TextView) this.findViewById(R.id.tv_changeinformation);
        scrollView = (ScrollView) this.findViewById(R.id.scrollview_personnal);
        tagLayout = (FlowLayout) this.findViewById(R.id.gv_tag_list);
        zyzsCheckBox = (CheckBox) this.findViewById(R.id.checkbox_zyzs);
        zgzsCheckBox = (CheckBox) this.findViewById(R.id.checkbox_zgzs);

        changeInfoText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                submitProfile();
            }
        });
        hospitalLayout.setOnClickListener(this);
        dutyLayout.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        // A stored avatar that already holds an http or https address is shown as is; anything
        // else is treated as a path on the API server and prefixed with ApiConfig.baseUrl.
        if (UserSession.getAvatar().contains("http://") || UserSession.getAvatar().contains("https://")) {
            imageLoader.displayImage(UserSession.getAvatar(), avatarImage, displayOptions);
        } else {
            imageLoader.displayImage(ApiConfig.baseUrl
                    + UserSession.getAvatar(), avatarImage, displayOptions);
        }
        nameText.setText(UserSession.getName() + " 医生");

        useProtocolText = (TextView) findViewById(R.id.tv_use_protocol);
        // Underlines the agreement link text through the paint flag; a click goes to onClick,
        // which opens the agreement page.
        useProtocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // submitProfile refuses to send until this box is ticked.
        useProtocolCheckBox = (CheckBox) findViewById(R.id.cb_use_protocol);
        useProtocolText.setOnClickListener(this);
    }

    private void initTitleBar()
    {
        ((TextView) this.findViewById(R.id.titlebar_centerview)).setText("个人信息");
        ((Button) this.findViewById(R.id.titlebar_rightview)).setVisibility(View.GONE);

        ((ImageView) this.findViewById(R.id.titlebar_leftview)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The back arrow closes the screen without saving anything.
                PersonalinformationActivity.this.finish();
            }
        });
    }

    /**
     * Only a reply with success true fills the form; any other reply shows a network failure toast
     * and leaves the fields empty.
     */
    private void loadProfile()
    {
        ApiClient.getPersonalInfo(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] response) {
                try {
                    // The body is decoded as UTF-8 and parsed as JSON; any parse or field error is
                    // caught below and only printed, so the form may stay partly filled.
                    final String result = new String(response, "UTF-8");
                    JSONObject resultJson = new JSONObject(result);

                    boolean isSuccess = resultJson.optBoolean("success");

                    if (isSuccess) {
                        JSONObject data = resultJson.optJSONObject("data");
                        hospitalEdit.setText(data.optString("hospital"));
                        // The department is fixed text, not taken from the response.
                        departmentText.setText("眼科");
                        dutyText.setText(data.optString("jobTitle"));
                        introEdit.setText(data.optString("intro"));
                        UserSession.currentUser.setIntro(data.optString("intro"));

                        // Maps the server's auth text to a status code kept in both the session
                        // and local config: 未认证 0, 已认证 1, 认证中 2, 认证失败 3. Any other text leaves the
                        // stored code as it was, though authText still shows that text.
                        if (data.optString("auth").equals("未认证")) {
                            UserSession.currentUser.setSecondAuthen(0);
                            setChapterConfigInt(Constants.KEY_SECOND_AUTHEN, 0);
                        } else if (data.optString("auth").equals("已认证")) {
                            UserSession.currentUser.setSecondAuthen(1);
                            setChapterConfigInt(Constants.KEY_SECOND_AUTHEN, 1);
                        } else if (data.optString("auth").equals("认证中")) {
                            UserSession.currentUser.setSecondAuthen(2);
                            setChapterConfigInt(Constants.KEY_SECOND_AUTHEN, 2);
                        } else if (data.optString("auth").equals("认证失败")) {
                            UserSession.currentUser.setSecondAuthen(3);
                            setChapterConfigInt(Constants.KEY_SECOND_AUTHEN, 3);
                        }

                        setChapterConfigString(Constants.KEY_INTRO, data.optString("intro"));
                        authText.setText(data.optString("auth"));
                        // Kept so a submit that never opens the duty picker sends the server's own
                        // office id back.
                        officeId = data.optString("officeId");

                        boolean isZyzs = data.optBoolean("zyzs");
                        boolean isZgzs = data.optBoolean("zgzs");

                        if (isZyzs) {
                            zyzsCheckBox.setChecked(true);
                        } else {
                            zyzsCheckBox.setChecked(false);
                        }
                        if (isZgzs) {
                            zgzsCheckBox.setChecked(true);
                        } else {
                            zgzsCheckBox.setChecked(false);
                        }

                        JSONArray tagsArray = data.optJSONArray("tagsList");
                        // A missing tagsList counts as zero tags, so tags keeps its earlier value,
                        // which is null on the first load.
                        int tagCount = tagsArray == null ? 0 : tagsArray.length();
                        if (tagsArray != null && tagCount > 0) {
                            tags = new ArrayList<TagItem>();
                            for (int i = 0; i < tagCount; i++) {
                                TagItem t = new TagItem();
                                JSONObject jsonITem = tagsArray.optJSONObject(i);
                                t.setId(jsonITem.optInt("id"));
                                t.setCreateTime(jsonITem.optString("createTime"));
                                t.setTag(jsonITem.optString("tag"));
                                tags.add(t);
                            }
                        }

                        // Same parsing for the doctor's own tags; later only their ids are
                        // compared.
                        JSONArray myTagsArray = data.optJSONArray("myTagList");
                        int myTagCount = myTagsArray == null ? 0 : myTagsArray.length();
                        if (myTagsArray != null && myTagCount > 0) {
                            myTags = new ArrayList<TagItem>();
                            for (int i = 0; i < myTagCount; i++) {
                                TagItem t = new TagItem();
                                JSONObject jsonItem = myTagsArray.optJSONObject(i);
                                t.setId(jsonItem.optInt("id"));
                                t.setCreateTime(jsonItem.optString("createTime"));
                                t.setTag(jsonItem.optString("tag"));
                                myTags.add(t);
                            }
                        }

                        // Draws every offered tag, preselecting those whose id also appears in
                        // myTags.
                        renderTags(tags, myTags);

                    } else {
                        ToastUtil.show(getApplicationContext(), "联网失败", Toast.LENGTH_SHORT);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
            }
        });
    }

    /**
     * Checks run in order hospital, duty, intro, tags, agreement, and the first failure stops with
     * its own message.
     */
    private void submitProfile()
    {
        // Hospital and intro come from the editable fields, while duty is the text set by
        // loadProfile or the duty picker.
        final String hospital = hospitalEdit.getText().toString();
        String duty = dutyText.getText().toString();
        final String intro = introEdit.getText().toString();


        if (TextUtils.isEmpty(hospital)) {
            ToastUtil.show(getApplicationContext(), "请输入您的医院", Toast.LENGTH_SHORT);
            return;
        }

        // Only a hospital of exactly one space is caught here; the empty check above runs first.
        if(" ".equals(hospital)){
            ToastUtil.show(getApplicationContext(), "输入的信息中不可包含空格",
                    Toast.LENGTH_SHORT);
            return;
        }

        if (TextUtils.isEmpty(duty)) {
            ToastUtil.show(getApplicationContext(), "请输入您的职称", Toast.LENGTH_SHORT);
            return;
        }

        if (TextUtils.isEmpty(intro)) {
            ToastUtil.show(getApplicationContext(), "请输入您的个人简介", Toast.LENGTH_SHORT);
            return;
        }

        // Builds a comma-separated id list of selected tags: a comma follows each selected id
        // unless that tag is the last one in the list. For tags with ids 4, 7 and 9 where 4 and 9
        // are selected, tagId becomes "4,9" and count is 2.
        int count = 0;
        String tagId = "";
        if (tags != null && tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                if (tags.get(i).isSelected()) {
                    if (tags.size() - 1 == i) {
                        tagId = tagId + tags.get(i).getId();
                    } else {
                        tagId = tagId + tags.get(i).getId() + ",";
                    }
                    count++;
                }
            }
        }

        // Between one and five tags must be selected; for example six selected tags stop here with
        // the five-item message, and none stop with the at-least-one message.
        if (count == 0) {
            ToastUtil.show(getApplicationContext(), "请至少选择一个您的专长", Toast.LENGTH_SHORT);
            return;
        } else if (count > 5) {
            ToastUtil.show(getApplicationContext(), "最多选5项专长", Toast.LENGTH_SHORT);
            return;
        }

        // The agreement box is checked last, only after all field and tag checks pass.
        if(!useProtocolCheckBox.isChecked()){
            DialogUtil.showMessage(PersonalinformationActivity.this,"请您先阅读使用协议！", true);
            return;
        }
        // Values are copied into finals so the dialog listener, which runs later, sends what the
        // form held at this moment.
        final boolean zyzs = zyzsCheckBox.isChecked();
        final boolean zgzs = zgzsCheckBox.isChecked();

        final String tagsValue = tagId;
        // Nothing is sent until the doctor confirms; the listener given here posts hospital,
        // officeId, intro, tag ids, avatarUrl and both certificate flags.
        dialog = DialogUtil.showConfirmDialog(PersonalinformationActivity.this,
                        false, "如提交认证将重新对您的资料进行审核，\n是否提交认证?",
                null, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ApiClient.updatePersonalInfo(hospital,
                                officeId,
                                intro, tagsValue, avatarUrl, zyzs, zgzs,
                                new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int arg0,
                                                  Header[] arg1, byte[] response) {

                                try {
                                    final String result = new String(response, "UTF-8");
                                    JSONObject resultJson = new JSONObject(result);

                                    boolean isSuccess = resultJson.optBoolean("success");

                                    // On success the screen closes; otherwise the server's msg
                                    // text is shown and the form stays open for another try.
                                    if (isSuccess) {
                                        ToastUtil
                                                .show(getApplicationContext(),
                                                        "更新个人信息成功",
                                                        Toast.LENGTH_SHORT);
                                        finish();

                                    } else {

                                        ToastUtil.show(getApplicationContext(), resultJson.optString("msg"), Toast.LENGTH_SHORT);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(int arg0,
                                                  Header[] arg1, byte[] arg2,
                                                  Throwable arg3) {
                            }
                        });
                    }
                }, "否", "是");
    }


    @Override
    public void onClick(View arg0) {
        Intent i = null;
        switch (arg0.getId()) {
        // The avatar menu replies with a file path and RESULT_OK, handled in onActivityResult.
        case R.id.iv_docter_picture://头像
            i = new Intent(PersonalinformationActivity.this,
                    ModifyAvatarMenuActivity.class);
            startActivityForResult(i, avatarRequestCode);
            break;
        case R.id.layout_setting_personnal_01:
            // 进入选择医院
            Intent mIntent = new Intent(PersonalinformationActivity.this,
                    SearchHospitalActivity.class);
            // The hospital search answers "name#id"; the duty row below opens SelectHospitalActivity.
            // The request code decides which kind of choice comes back.
            mIntent.putExtra("type", 0);
            this.startActivityForResult(mIntent, 200);
            break;
        case R.id.layout_setting_personnal_03:
            Intent mIntent2 = new Intent(PersonalinformationActivity.this,
                    SelectHospitalActivity.class);
            // Opens the picker with type 3 and request code 201; onActivityResult expects result
            // code 13 and a SELECT_DUTY_STR extra.
            mIntent2.putExtra("type", 3);
            this.startActivityForResult(mIntent2, 201);
            break;
        case R.id.tv_use_protocol://使用协议跳转
            i = new Intent(PersonalinformationActivity.this, WebViewActivity.class);
            // The agreement page is a fixed path on the API server, loaded in WebViewActivity.
            String url = ApiConfig.BASE_URL + "web_service/vsBasicInfo/getLook.do?id=9";
            i.putExtra("url", url);
            startActivity(i);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hospital search replies with result code 12. For a reply "A#12" the id "12" goes to
        // hospitalId and "A" into the hospital field.
        if (requestCode == 200 && resultCode == 12) {
            // 返回标识选择的哪个医院
            String hospital = data.getStringExtra("SELECT_HOSPITAL_STR");

            hospitalId = hospital.split("#")[1];
            hospitalEdit.setText(hospital.split("#")[0]);
        } else if (requestCode == 201 && resultCode == 13) {
            // 返回选择的职称
            String office = data.getStringExtra("SELECT_DUTY_STR");
            // The duty picker answers the plain duty, which is its own id on the server; a
            // "name#id" answer gives its id. It replaces the officeId loaded from the server, and
            // submitProfile sends that officeId.
            String[] duty = office.split("#");
            officeId = duty[duty.length - 1];
            String officeName = duty[0];
            // The duty name is saved to local config as well as shown.
            setChapterConfigString(Constants.KEY_DUTY, officeName);
            dutyText.setText(officeName);
        }
        // Checked apart from the picker branches above; only a RESULT_OK reply to
        // avatarRequestCode with a non-empty path starts an upload.
        if (resultCode == RESULT_OK && requestCode == avatarRequestCode) {
            avatarPath = data.getStringExtra("path");

            if (!TextUtils.isEmpty(avatarPath)) {

                // The chosen file is shown at once, before the upload finishes.
                Bitmap bm = BitmapFactory.decodeFile(avatarPath);
                avatarImage.setImageBitmap(bm);
                // 更新到服务器，更新本地
                ApiClient.uploadAvatar(avatarPath, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        try {
                            String response = new String(arg2, "UTF-8");
                            JSONObject jsonbean = new JSONObject(response);
                            boolean success = jsonbean.optBoolean("success");
                            if (success) {
                                // 更新本地头像信息
                                JSONObject data = jsonbean.optJSONObject("data");

                                // The returned URL goes to the session, local config and
                                // avatarUrl, so a later submit includes the new avatar.
                                UserSession.currentUser.setAvatar(data.optString("url"));
                                setChapterConfigString(Constants.KEY_AVATAR,
                                        data.optString("url"));
                                avatarUrl = data.optString("url");
                                ToastUtil.show(PersonalinformationActivity.this, "头像更新");
                            } else {
                                ToastUtil.show(PersonalinformationActivity.this, "头像更新失败");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // An unreadable reply is reported the same way as an upload the server
                            // refused.
                            ToastUtil.show(PersonalinformationActivity.this, "头像更新失败");
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                            Throwable arg3) {
                    }

                });
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds one clickable TextView per tag in alltags, styled by its selected flag, and adds it
     * to tagLayout.
     */
    private void renderTags(final ArrayList<TagItem> alltags, ArrayList<TagItem> myTags) {
        int allTagsCount = alltags.size();
        for (int i = 0; i < allTagsCount; i++) {
            final TagItem tagItem = alltags.get(i);
            // Each tag is compared by id with every owned tag; this loop only sets selection, so
            // an item already selected before stays selected.
            if (myTags != null) {
                int myTagsCount = myTags.size();
                for (int j = 0; j < myTagsCount; j++) {
                    final TagItem myTagItem = myTags.get(j);
                    if (tagItem.getId() == myTagItem.getId()) {
                        tagItem.setSelected(true);
                    }
                }
            }
            final TextView tagView = new TextView(this);
            tagView.setText(tagItem.getTag());
            tagView.setPadding(25, 10, 25, 10);

            // Selected tags get the blue background with white text, the rest the white background
            // with the normal text color.
            if (tagItem.isSelected()) {
                tagView.setBackgroundResource(R.drawable.my_shaper_yuanjiao_allbule);
                tagView.setTextColor(getResources().getColor(R.color.white));
            } else {
                tagView.setBackgroundResource(R.drawable.my_shaper_yuanjiao_white);
                tagView.setTextColor(getResources().getColor(R.color.text_color));
            }
            tagLayout.addView(tagView);

            tagView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // A click flips the selected flag on the same object held in tags, so
                    // submitProfile sees the change; the five-tag limit is checked only at submit.
                    tagItem.setSelected(!tagItem.isSelected());
                    if (tagItem.isSelected()) {
                        tagView.setBackgroundResource(R.drawable.my_shaper_yuanjiao_allbule);
                        tagView.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        tagView.setBackgroundResource(R.drawable.my_shaper_yuanjiao_white);
                        tagView.setTextColor(getResources().getColor(R.color.text_color));
                    }
                }
            });
        }
    }
}
