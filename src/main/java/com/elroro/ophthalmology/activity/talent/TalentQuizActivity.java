/*
 * Lets the user write a question to the person in the QaUserInfo passed by the intent, pick a
 * points reward and send both through ApiClient.submitQuestion. The activity is its own click
 * listener. Three fixed tiles set points to 10, 50 or 100, while the more button clears the
 * selection and opens a PointsDialog whose chosen value becomes points. submit checks the content,
 * points and target before any request is sent. On a successful reply it sets RESULT_OK and
 * finishes. The title bar's right button opens TalentMineActivity.
 */
package com.elroro.ophthalmology.activity.talent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.PointsDialog;
import unnamed.QaUserInfo;
import unnamed.ToastUtil;

public class TalentQuizActivity extends BaseUserActivity implements View.OnClickListener {

    /**
     * The question's target, read from the "mQaUserInfo" extra. It is null when the extra is
     * absent, which initViews and submit both check.
     */
    private QaUserInfo qaUserInfo;
    private LoadingView loadingView;
    private ImageView photoView;
    private TextView nameView;
    private EditText contentEdit;
    private ImageView pay1View;
    private ImageView pay2View;
    private ImageView pay3View;
    private TextView moreView;
    private TextView submitView;
    private CheckBox anonymousBox;

    /**
     * The reward as a string, sent to the server unchanged. Empty means nothing is selected, and
     * submit rejects it.
     */
    private String points = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talent_quiz);

        // getSerializableExtra returns null when the key is missing.
        qaUserInfo = (QaUserInfo) getIntent().getSerializableExtra("mQaUserInfo");

        initTitleBar();

        initViews();
    }

    private void initTitleBar() {
        TitleBar bar = (TitleBar) findViewById(R.id.titleactionbar);
        bar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.setTitle("问答");
        bar.setRigtBackground(R.drawable.icon_talent_mine);
        bar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TalentQuizActivity.this, TalentMineActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initViews() {
        loadingView = (LoadingView) findViewById(R.id.LoadingView);
        photoView = (ImageView) findViewById(R.id.iv_talent_quiz_photo);
        pay1View = (ImageView) findViewById(R.id.iv_talent_quiz_1);
        pay2View = (ImageView) findViewById(R.id.iv_talent_quiz_2);
        pay3View = (ImageView) findViewById(R.id.iv_talent_quiz_3);
        moreView = (TextView) findViewById(R.id.iv_talent_quiz_more);
        nameView = (TextView) findViewById(R.id.tv_talent_quiz_name);
        contentEdit = (EditText) findViewById(R.id.et_talent_quiz_content);
        submitView = (TextView) findViewById(R.id.bt_talent_quiz_submit);
        anonymousBox = (CheckBox) findViewById(R.id.checkbox_anonymous);

        pay1View.setOnClickListener(this);
        pay2View.setOnClickListener(this);
        pay3View.setOnClickListener(this);
        moreView.setOnClickListener(this);
        submitView.setOnClickListener(this);

        if (qaUserInfo != null) {
            imageLoader.displayImage(qaUserInfo.getImg(), photoView, avatarOptions);
            nameView.setText(qaUserInfo.getUserName());
        }
    }

    @Override
    public void onClick(View v) {
        // One listener handles all five clickable views by matching their ids.
        switch (v.getId()) {
            case R.id.iv_talent_quiz_1:

                selectPoints(1);

                break;
            case R.id.iv_talent_quiz_2:

                selectPoints(2);

                break;
            case R.id.iv_talent_quiz_3:

                selectPoints(3);

                break;
            case R.id.iv_talent_quiz_more:

                // The more button first clears the tile highlights and points, so points stays
                // empty unless the dialog returns a value.
                selectPoints(4);

                showPointsDialog();

                break;
            case R.id.bt_talent_quiz_submit:

                submit();

                break;
        }
    }

    /**
     * Values 1 to 3 highlight the matching tile and set its fixed reward. Value 4 resets every
     * tile to unselected and empties points. Any other value changes nothing.
     */
    private void selectPoints(int which) {
        if (which == 1) {
            pay1View.setBackgroundResource(R.drawable.icon_talent_pay_1_select);
            pay2View.setBackgroundResource(R.drawable.icon_talent_pay_2);
            pay3View.setBackgroundResource(R.drawable.icon_talent_pay_3);
            points = "10";
        } else if (which == 2) {
            pay1View.setBackgroundResource(R.drawable.icon_talent_pay_1);
            pay2View.setBackgroundResource(R.drawable.icon_talent_pay_2_select);
            pay3View.setBackgroundResource(R.drawable.icon_talent_pay_3);
            points = "50";
        } else if (which == 3) {
            pay1View.setBackgroundResource(R.drawable.icon_talent_pay_1);
            pay2View.setBackgroundResource(R.drawable.icon_talent_pay_2);
            pay3View.setBackgroundResource(R.drawable.icon_talent_pay_3_select);
            points = "100";
        } else if (which == 4) {
            pay1View.setBackgroundResource(R.drawable.icon_talent_pay_1);
            pay2View.setBackgroundResource(R.drawable.icon_talent_pay_2);
            pay3View.setBackgroundResource(R.drawable.icon_talent_pay_3);
            points = "";
        }
    }

    /**
     * Kept in a field so the dialog's own listener can dismiss it. The field is assigned before
     * show, so it is set by the time a reward is chosen.
     */
    private PointsDialog pointsDialog;
    private void showPointsDialog() {
        pointsDialog = new PointsDialog(this, new PointsDialog.OnRewardSelectedListener() {
            @Override
            public void onRewardSelected(String reward) {

                // An empty reward closes the dialog and restores the label, but leaves points
                // empty, because the more button already cleared it.
                if (TextUtils.isEmpty(reward)) {

                    moreView.setText("更多");

                    pointsDialog.dismiss();
                } else {
                    moreView.setText(reward + "积分");

                    pointsDialog.dismiss();

                    // The dialog's string is stored directly. For example, "30" is shown as "30积分"
                    // and is the value submit sends.
                    points = reward;
                }

            }
        });

        pointsDialog.show();
    }

    private void submit() {

        final String content = contentEdit.getText().toString();

        // The checks run in order: content, points, zero reward, then target. The first failure
        // shows a toast and returns, so a request is sent only when all of them pass.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(getApplicationContext(), "内容不能为空");
            return;
        }

        if (TextUtils.isEmpty(points)) {
            ToastUtil.show(getApplicationContext(), "积分不能为空");
            return;
        }

        // Only these exact strings count as zero, because the value is compared as text and not
        // parsed as a number.
        if (points.equals("0") || points.equals("00")) {
            ToastUtil.show(getApplicationContext(), "悬赏积分必须大于0");
            return;
        }

        // A checked anonymous box sends 1; otherwise 0 is sent.
        final int visible = anonymousBox.isChecked() ? 1 : 0;

        if (qaUserInfo == null) {
            ToastUtil.show(getApplicationContext(), "提问失败");
            return;
        }

        ApiClient.submitQuestion(content, points, qaUserInfo.getQaUid(), visible, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String ret = new String(responseBody, "UTF-8");
                    JSONObject obj = new JSONObject(ret);

                    // On success, RESULT_OK tells a caller that started this screen for a result
                    // that the question was sent. Otherwise the server's msg is shown and the
                    // screen stays open for another try.
                    if (obj.optBoolean("success")) {
                        ToastUtil.show(getApplicationContext(), "问题上传成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.show(getApplicationContext(), obj.optString("msg"));
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed is only logged; no toast is shown and the
                    // screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure shows the same message as a missing target.
                ToastUtil.show(getApplicationContext(), "提问失败");
            }
        });
    }
}
