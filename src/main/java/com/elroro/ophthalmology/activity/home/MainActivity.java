/*
 * Hosts the home screen: a ViewPager of five fragments whose bottom tab icons are kept in step
 * with the current page, and whose third and fifth tabs send a user who is not logged in to the
 * login screen. On creation it also asks for missing runtime permissions, asks the server for a
 * newer version, and opens the detail screen named by a push payload if the launching intent
 * carries one. The update check, the download task and the return from the install-permission page
 * share the apkUrl, versionName, fileSize and apkDownloadStarted fields. The download's end and
 * the return from the settings page each run checkUpdate again, so the install dialog appears only
 * once a complete package with matching signatures is on disk.
 */
package com.elroro.ophthalmology.activity.home;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.CaseDiscussionDetailsActivity;
import com.elroro.ophthalmology.activity.GuideListActivity;
import com.elroro.ophthalmology.activity.InfoDetailsActivity;
import com.elroro.ophthalmology.activity.JournalContentDetailsActivity;
import com.elroro.ophthalmology.activity.LectureDetailsActivity;
import com.elroro.ophthalmology.activity.LoginActivity;
import com.elroro.ophthalmology.activity.ScientificDetailsActivity;
import com.elroro.ophthalmology.activity.ShiGuangDetailsActivity;
import com.elroro.ophthalmology.activity.WebADActivity;
import com.elroro.ophthalmology.activity.WebViewActivity_meeting;
import com.elroro.ophthalmology.activity.talent.TalentAnsweredActivity;
import com.elroro.ophthalmology.activity.talent.TalentDetailActivity;
import com.elroro.ophthalmology.activity.talent.TalentMineActivity;
import com.elroro.ophthalmology.activity.talent.TalentToAnswerActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.visionly.doctor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.PushHomeBean;
import unnamed.LoginChecker;
import unnamed.UserSession;
import unnamed.CameraFileHelper;
import unnamed.ApiClient;
import unnamed.PermissionUtil;
import unnamed.Constants;
import unnamed.ToastUtil;
import unnamed.DialogUtil;
import unnamed.BaseAsyncTask;

/**
 * 首页导航
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    //主页 page view
    private ViewPager viewPager;
    /**
     * Holds the five page fragments in tab order: indexes 0 to 4 match home_1 to home_5 and
     * tabIcon1 to tabIcon5, and the adapter below reads its count and items from this list.
     */
    private ArrayList<Fragment> fragments;
    //首页
    private HomeFragment_One homeFragmentOne;
    private RelativeLayout home1Layout;
    private ImageView tabIcon1;
    private HomeFragment_Two homeFragmentTwo;
    private RelativeLayout home2Layout;
    private ImageView tabIcon2;
    private TextView bubbleText;
    private HomeFragment_Three homeFragmentThree;
    private RelativeLayout home3Layout;
    private ImageView tabIcon3;
    private HomeFragment_Four homeFragmentFour;
    private RelativeLayout home4Layout;
    private ImageView tabIcon4;
    private HomeFragment_Five homeFragmentFive;
    private RelativeLayout home5Layout;
    private ImageView tabIcon5;
    private PushHomeBean pushBean;
    /**
     * Kept in a field so the remind dialog's button listener, which is created before the dialog
     * exists, can reach and dismiss the dialog when clicked.
     */
    private AlertDialog updateDialog;
    private Dialog forceUpdateDialog;
    /**
     * apkUrl, versionName and fileSize are written by the checkUpdate response and read later by
     * the file check and by UpdateTask; versionName also forms the name of the package file that
     * is looked for.
     */
    private String apkUrl;
    private String versionName;
    /**
     * Zero when the response has no fileSize, since optLong then returns 0, and zero always fails
     * the completeness check.
     */
    private long fileSize;//安装包大小
    /**
     * Set before the download starts, so no later checkUpdate call in this activity instance
     * starts a second download.
     */
    private boolean apkDownloadStarted;//本次界面已下载过安装包
    /**
     * Time in ms of the last back press that showed the exit prompt; starting at 0 makes the first
     * press always prompt.
     */
    long lastBackPressTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Constants.homeLaunched = true;
        // Null when the activity was not started with a push payload, and handlePushIntent then
        // does nothing.
        pushBean = (PushHomeBean) getIntent().getSerializableExtra("mPushHomeBean");

        initViews();
        //无权限时申请
        if (!PermissionUtil.hasPermissions(PermissionUtil.PERMISSIONS)) {
            // The answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE; the
            // update check and push handling below do not wait for it.
            PermissionUtil.requestPermissions(this, PermissionUtil.PERMISSION_REQUEST_CODE, PermissionUtil.PERMISSIONS);
        }
        //检测版本更新
        checkUpdate();
        //跳转通知栏消息
        handlePushIntent();

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        home1Layout = (RelativeLayout) findViewById(R.id.home_1);
        home2Layout = (RelativeLayout) findViewById(R.id.home_2);
        home3Layout = (RelativeLayout) findViewById(R.id.home_3);
        home4Layout = (RelativeLayout) findViewById(R.id.home_4);
        home5Layout = (RelativeLayout) findViewById(R.id.home_5);
        tabIcon1 = (ImageView) findViewById(R.id.iv_home_1);
        tabIcon2 = (ImageView) findViewById(R.id.iv_home_2);
        tabIcon3 = (ImageView) findViewById(R.id.iv_home_3);
        tabIcon4 = (ImageView) findViewById(R.id.iv_home_4);
        tabIcon5 = (ImageView) findViewById(R.id.iv_home_5);
        bubbleText = (TextView) findViewById(R.id.tv_qipao);

        home1Layout.setOnClickListener(this);
        home2Layout.setOnClickListener(this);
        home3Layout.setOnClickListener(this);
        home4Layout.setOnClickListener(this);
        home5Layout.setOnClickListener(this);

        viewPager.setOffscreenPageLimit(0);//预加载，缓存几项
        fragments = new ArrayList<Fragment>(5);
        homeFragmentOne = new HomeFragment_One();
        homeFragmentTwo = new HomeFragment_Two();
        homeFragmentThree = new HomeFragment_Three();
        homeFragmentFour = new HomeFragment_Four();
        homeFragmentFive = new HomeFragment_Five();
        fragments.add(homeFragmentOne);
        fragments.add(homeFragmentTwo);
        fragments.add(homeFragmentThree);
        fragments.add(homeFragmentFour);
        fragments.add(homeFragmentFive);

        // FragmentPagerAdapter asks getItem only for a page its fragment manager does not already
        // hold, so each list entry is handed over at most once per manager.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

        });

        // Page 0 is shown first and its icon is set by hand, because the page-change listener is
        // attached only afterwards and so fires nothing here.
        viewPager.setCurrentItem(0);
        selectTab1();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // A swipe has already moved the pager when this runs, so for pages 2 and 4 without
                // login the page stays shown, the tab icons keep the previous selection and the
                // login screen opens.
                switch (position) {
                    case 0:
                        selectTab1();
                        break;
                    case 1:
                        selectTab2();
                        break;
                    case 2:
                        if (UserSession.isLoggedIn()) {
                            selectTab3();
                        } else {
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        }
                        break;
                    case 3:
                        selectTab4();
                        break;
                    case 4:
                        if (UserSession.isLoggedIn()) {
                            selectTab5();
                        } else {
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        }
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });


    }

    /**
     * 跳转页面
     */
    private void handlePushIntent() {
        // The type text is tested against fixed labels in order; a null payload or type, or an
        // unknown type, opens nothing. Most branches pass the payload id, under ListView_id for
        // CaseDiscussionDetailsActivity, LectureDetailsActivity, ScientificDetailsActivity and
        // InfoDetailsActivity, under id for the others, while WebADActivity gets the payload url
        // instead.
        if (pushBean != null && pushBean.getType() != null) {//不为空才进入跳转
            if (pushBean.getType().equals("讨论")) {
                //跳转到讨论详情页
                Intent intent_dis = new Intent(this, CaseDiscussionDetailsActivity.class);
                intent_dis.putExtra("ListView_id", pushBean.getId());
                // setFlags replaces any flags already on the intent with FLAG_ACTIVITY_NEW_TASK
                // alone; on a fresh intent this equals the addFlags used in the 会议 branch.
                intent_dis.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_dis);
            } else if (pushBean.getType().equals("期刊")) {
                //跳转到期刊详情页
                Intent intent_mook = new Intent(this, JournalContentDetailsActivity.class);
                intent_mook.putExtra("id", pushBean.getId());
                intent_mook.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_mook);
            } else if (pushBean.getType().equals("指南")) {
                //跳转到指南页
                Intent intent_gui = new Intent(this, GuideListActivity.class);
                intent_gui.putExtra("id", pushBean.getId());
                intent_gui.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_gui);
            } else if (pushBean.getType().equals("讲堂")) {
                //跳转到讲堂详情页
                Intent intent_lec = new Intent(this, LectureDetailsActivity.class);
                intent_lec.putExtra("ListView_id", pushBean.getId());
                intent_lec.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_lec);
            } else if (pushBean.getType().equals("科研")) {
                Intent intent_sc = new Intent(this, ScientificDetailsActivity.class);
                intent_sc.putExtra("ListView_id", pushBean.getId());
                intent_sc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_sc);
            } else if (pushBean.getType().equals("会议")) {
                //跳转到会议详情页
                Intent intent_mee = new Intent(this, WebViewActivity_meeting.class);
                intent_mee.putExtra("id", pushBean.getId());
                intent_mee.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_mee);
            } else if (pushBean.getType().equals("网页")) {
                //跳转到网页
                Intent intent_web = new Intent(this, WebADActivity.class);
                intent_web.putExtra("url", pushBean.getUrl());
                intent_web.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_web);
            } else if (pushBean.getType().equals("视光")) {
                //跳转到视光
                Intent intent_web = new Intent(this, ShiGuangDetailsActivity.class);
                intent_web.putExtra("id", pushBean.getId());
                intent_web.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_web);
            } else if (pushBean.getType().equals("资讯")) {
                //跳转到资讯
                Intent intent_web = new Intent(this, InfoDetailsActivity.class);
                intent_web.putExtra("ListView_id", pushBean.getId());
                intent_web.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_web);
            } else if (pushBean.getType().equals("分答") && pushBean.getAnswerState() != null) {
                if (pushBean.getAnswerState().equals("0")) {//判断分答 是否 已回答
                    //未回答  -> 待回答详情页
                    Intent intent_talent = new Intent(this, TalentToAnswerActivity.class);
                    intent_talent.putExtra("id", pushBean.getId());// id_type -> 分答问题 id
                    intent_talent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent_talent);
                } else if (pushBean.getAnswerState().equals("1")) {
                    //已回答 -> 已回答详情页
                    Intent intent_talent = new Intent(this, TalentAnsweredActivity.class);
                    intent_talent.putExtra("id", pushBean.getId());// id_type -> 分答问题 id
                    intent_talent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent_talent);
                }
            } else if (pushBean.getType().equals("分答") && pushBean.getAnswerState() == null) {
                //用户 提问的 分答问题   -> 已回答详情页
                Intent intent_talent_answer = new Intent(this, TalentAnsweredActivity.class);
                intent_talent_answer.putExtra("id", pushBean.getId());// id_type -> 分答问题 id
                intent_talent_answer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_talent_answer);
            } else if (pushBean.getType().equals("达人") && pushBean.getQaUid() != null) {
                String qaUid = pushBean.getQaUid();
                // If UserSession has no uid, equals returns false and the detail page opens.
                if (qaUid.equals(UserSession.getUid())) {
                    //跳转到我的问答页
                    Intent intent_talent = new Intent(this, TalentMineActivity.class);
                    intent_talent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent_talent);
                } else {
                    //跳转到达人详情页
                    Intent intent_talent = new Intent(this, TalentDetailActivity.class);
                    intent_talent.putExtra("qAUid", qaUid);
                    intent_talent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent_talent);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A tab click moves the pager and sets the icons directly; when the page really changes,
        // onPageSelected also runs and sets the same icons again. For tabs 3 and 5 without login
        // the pager does not move and only the login screen opens.
        switch (view.getId()) {
            case R.id.home_1:
                viewPager.setCurrentItem(0);
                selectTab1();
                break;
            case R.id.home_2:
                viewPager.setCurrentItem(1);
                selectTab2();
                break;
            case R.id.home_3:
                if (UserSession.isLoggedIn()) {
                    viewPager.setCurrentItem(2);
                    selectTab3();
                } else {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }
                break;
            case R.id.home_4:
                viewPager.setCurrentItem(3);
                selectTab4();
                break;
            case R.id.home_5:
                if (UserSession.isLoggedIn()) {
                    viewPager.setCurrentItem(4);
                    selectTab5();
                } else {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }
                break;
        }
    }

    /**
     * 设置底部首页图片状态
     */
    private void selectTab1() {
        // Each selectTab method sets all five icons, so exactly one shows its _select drawable
        // whatever state came before; selectTab2 to selectTab5 follow the same pattern for their
        // own index.
        tabIcon1.setBackgroundResource(R.drawable.icon_home01_select);
        tabIcon2.setBackgroundResource(R.drawable.icon_home02);
        tabIcon3.setBackgroundResource(R.drawable.icon_home03);
        tabIcon4.setBackgroundResource(R.drawable.icon_home04);
        tabIcon5.setBackgroundResource(R.drawable.icon_home05);
    }

    /**
     * 设置底部第二个标签图片状态
     */
    private void selectTab2() {
        tabIcon1.setBackgroundResource(R.drawable.icon_home01);
        tabIcon2.setBackgroundResource(R.drawable.icon_home02_select);
        tabIcon3.setBackgroundResource(R.drawable.icon_home03);
        tabIcon4.setBackgroundResource(R.drawable.icon_home04);
        tabIcon5.setBackgroundResource(R.drawable.icon_home05);
    }

    /**
     * 设置底部第三个标签图片状态
     */
    private void selectTab3() {
        tabIcon1.setBackgroundResource(R.drawable.icon_home01);
        tabIcon2.setBackgroundResource(R.drawable.icon_home02);
        tabIcon3.setBackgroundResource(R.drawable.icon_home03_select);
        tabIcon4.setBackgroundResource(R.drawable.icon_home04);
        tabIcon5.setBackgroundResource(R.drawable.icon_home05);
    }

    /**
     * 设置底部第四个标签图片状态
     */
    private void selectTab4() {
        tabIcon1.setBackgroundResource(R.drawable.icon_home01);
        tabIcon2.setBackgroundResource(R.drawable.icon_home02);
        tabIcon3.setBackgroundResource(R.drawable.icon_home03);
        tabIcon4.setBackgroundResource(R.drawable.icon_home04_select);
        tabIcon5.setBackgroundResource(R.drawable.icon_home05);
    }

    /**
     * 设置底部第五个标签图片状态
     */
    private void selectTab5() {
        tabIcon1.setBackgroundResource(R.drawable.icon_home01);
        tabIcon2.setBackgroundResource(R.drawable.icon_home02);
        tabIcon3.setBackgroundResource(R.drawable.icon_home03);
        tabIcon4.setBackgroundResource(R.drawable.icon_home04);
        tabIcon5.setBackgroundResource(R.drawable.icon_home05_select);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics library sees when this screen starts
        // and stops being shown.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    public void onBackPressed() {
        // Example: a press at t=10000 ms shows the prompt and stores 10000; a press at 11500 is
        // 1500 ms later, not over 2000, so the process exits; a press at 12500 instead would
        // prompt again and store 12500.
        if ((System.currentTimeMillis()) - lastBackPressTime > 2000) {
            ToastUtil.show(getApplicationContext(), "再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            System.exit(0);
        }
    }

    /**
     * 检测版本并更新
     */
    public void checkUpdate() {
        // The installed version name goes to the server, and the answer comes back in onSuccess,
        // which the handler delivers on the thread that created it, here the main thread, so the
        // dialogs below can be shown from it.
        ApiClient.checkVersion(MainActivity.getVersionName(this), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    String json = new String(arg2, "UTF-8");
                    JSONObject jobj = new JSONObject(json);
                    // A false or missing success ends the check with no effect. optJSONObject
                    // returns null for a missing data or version object, and the
                    // NullPointerException that follows is caught below, so a malformed answer is
                    // only logged.
                    if (jobj.optBoolean("success")) {
                        JSONObject data = jobj.optJSONObject("data");
                        data.optString("downloadUrl");
                        apkUrl = data.optString("apkUrl");
                        fileSize = data.optLong("fileSize");
                        JSONObject version = data.optJSONObject("version");
                        versionName = version.optString("version");
                        final String content = version.optString("content");
                        boolean isRemind = version.optBoolean("isRemind");//提醒
                        boolean isForce = version.optBoolean("isForce");//强制
                        // When LoginChecker.canDownload returns false the response has been read
                        // into the fields, but nothing is downloaded or shown.
                        if (LoginChecker.canDownload(MainActivity.this)) {
                            /*判断文件是否已全部下载*/
                            final File apkFile = new File(Environment.getExternalStorageDirectory() + "/MyDownLoad/wsyk" + versionName + ".apk");
                            long fileSizeDownload = LoginChecker.getFileSize(apkFile);//已下载文件大小

                            // The file counts as complete only when it exists and its size equals
                            // the server's fileSize, with both non-zero; a missing file, an empty
                            // file, a missing fileSize or a size mismatch all lead to the download
                            // branch instead.
                            if (LoginChecker.fileExists(apkFile) && fileSizeDownload != 0 && fileSize != 0 && fileSize == fileSizeDownload) {
                                //安装包须与当前应用同包名、同签名
                                if (!hasSameSignature(apkFile)) {
                                    // A package with another name or signer is deleted and the
                                    // check stops with no dialog and no new download; a later
                                    // checkUpdate finds no file and downloads only if this
                                    // activity has not already started a download.
                                    apkFile.delete();
                                    return;
                                }
                                //文件下载完毕, 弹出对话框
                                // 判断是否开启安装位置未知应用权限
                                // Android 8.0 +
                                // 需要申请 android.permission.REQUEST_INSTALL_PACKAGES 权限
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !MainActivity.this.getPackageManager().canRequestPackageInstalls()) {
                                    //请求安装权限: granted on the system's settings page, not by a runtime request
                                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                            Uri.parse("package:" + getPackageName())), PermissionUtil.INSTALL_REQUEST_CODE);

                                } else {
                                    // This is reached only when this app may install packages, or
                                    // on releases below Android 8.0. Otherwise this pass only
                                    // opens the page that allows it, and returning runs it again.
                                    if (isRemind) {
                                        //提醒
                                        View.OnClickListener onClickListener_remind = new View.OnClickListener() {//设置按钮监听
                                            @Override
                                            public void onClick(View v) {
                                                // Reads the dialog from the field, which
                                                // showConfirmDialog has filled by the time a click
                                                // can happen, then hands the file to installApk.
                                                updateDialog.dismiss();
                                                //引导用户安装
                                                CameraFileHelper.installApk(MainActivity.this, apkFile);
                                            }
                                        };

                                        // isRemind and isForce are tested separately, so when the
                                        // server sets both, the remind dialog and the forced
                                        // dialog are both shown.
                                        updateDialog = DialogUtil.showConfirmDialog(MainActivity.this, true, content, null, onClickListener_remind, "取消", "立即升级");
                                    }
                                    if (isForce) {
                                        //强制
                                        View.OnClickListener onClickListener_force = new View.OnClickListener() {//设置按钮监听
                                            @Override
                                            public void onClick(View v) {
                                                //引导用户安装
                                                CameraFileHelper.installApk(MainActivity.this, apkFile);
                                            }
                                        };
                                        // This listener does not dismiss the dialog, and the next
                                        // line stops the back key from closing it, so it stays on
                                        // screen while installApk is called.
                                        forceUpdateDialog = DialogUtil.showConfirmDialog(MainActivity.this, content, false, onClickListener_force);
                                        forceUpdateDialog.setCancelable(false);//屏蔽返回键, 强制自动升级
                                    }
                                }
                            } else if (!apkDownloadStarted) {
                                //下载APK
                                apkDownloadStarted = true;
                                // The empty argument array is not used: doInBackground reads
                                // apkUrl and versionName from this activity, which this response
                                // has just set.
                                new UpdateTask().execute(new String[0]);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while parsing or checking, including the null objects noted
                    // above, ends the check with only a stack trace.
                    e.printStackTrace();
                }
            }

            // A failed request is ignored and no retry is made, so no dialog appears until
            // checkUpdate is called again.
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            }
        });
    }

    /**
     * Returns true only when the archive can be parsed, names this app's package, and carries the
     * same set of signatures as the installed app. Either side reporting no signatures gives
     * false, rather than two empty sets matching.
     */
    private boolean hasSameSignature(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo ownInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (ownInfo.signatures == null || ownInfo.signatures.length == 0) {
                return false;
            }
            // Sets are compared, so the order of signatures does not matter; Signature equality
            // compares the signature bytes, so each signer must appear on both sides.
            return new HashSet<Signature>(Arrays.asList(ownInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Supplies the version sent to the server; if the package lookup throws, "0.0" is returned.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "0.0";
    }


    /** Back from the page that allows installing from this app: the check runs again. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not examined; the rerun asks canRequestPackageInstalls again, so if
        // installing is still not allowed the settings page opens once more.
        if (requestCode == PermissionUtil.INSTALL_REQUEST_CODE) {
            checkUpdate();
        }
    }

    //获取完权限后
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == PermissionUtil.PERMISSION_REQUEST_CODE) {
            // An empty grantResults, which the system delivers when the request is interrupted,
            // leaves this true, so no dialog is shown.
            boolean isAllGranted = true;

            // 判断是否所有的权限都已经授予了
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }

            // One denied permission is enough to show the settings dialog below; nothing is
            // requested again here.
            if (isAllGranted) {
                // 如果所有的权限都授予了，则直接返回
                return;
            }

            // 弹出对话框告诉用户需要权限的原因, 并引导用户跳转到设置页去打开
            PermissionUtil.showPermissionSettingsDialog(this, "晴川医护需要使用“外部存储器”、“手机状态”、“录音”、“相机”权限，" +
                    "请到 “应用信息 -> 权限”" + " 中授予！");


        }

    }

    /**
     * Inner, non-static task, so it reads this activity's apkUrl and versionName when it runs and
     * calls checkUpdate on the same activity when done; the private constructor lets only this
     * class create it.
     */
    class UpdateTask extends BaseAsyncTask<String, Integer, String> {
        private UpdateTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            //下载APK
            DialogUtil.downloadApk(apkUrl, versionName);
            // The result is not used; onPostExecute runs the check again whatever downloadApk did.
            return null;
        }


        /**
         * Once the download ends, the whole check runs again. The new file goes through the size
         * and signature tests before any dialog, and a file that is still short is not downloaded
         * again by this activity.
         */
        @Override
        protected void onPostExecute(String result) {
            //重复检测
            checkUpdate();
        }

    }
}
