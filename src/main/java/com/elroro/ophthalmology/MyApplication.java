/*
 * Runs process-wide setup once when the app starts. It configures the shared image loader, keeps
 * the application context in a static field for code that has no Context of its own, and
 * initialises the push SDK plus two vendor push registrations. It then installs a
 * notification-click handler and registers the device for push. The register callback writes the
 * device token into the private "OPHTHALMOLOGY" preferences, so preferences must be assigned
 * before registerPush runs, and onCreate keeps that order. Tapping a push notification turns its
 * extras into a PushHomeBean and opens LoginActivity with it.
 */
package com.elroro.ophthalmology;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;

import com.elroro.ophthalmology.activity.LoginActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

import unnamed.Constants;
import unnamed.FileDiskCache;
import unnamed.PushHomeBean;

public class MyApplication extends Application {
    /**
     * Returns null until onCreate has run. Afterwards it holds the application context, which is
     * not tied to any activity's lifetime.
     */
    public static Context getAppContext() {
        return appContext;
    }

    private static Context appContext;
    private SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before appContext is set, which works because initImageLoader takes its context as
        // a parameter instead of reading the static field.
        initImageLoader(getApplicationContext());
        appContext = getApplicationContext();
        // Must be assigned before registerPush below, because the register success callback writes
        // the device token through this field.
        preferences = getSharedPreferences("OPHTHALMOLOGY", Context.MODE_PRIVATE);
        UMConfigure.init(this, 1, "YOUR_UMENG_PUSH_SECRET");
        MiPushRegistar.register(this, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
        HuaWeiRegister.register(this);

        setupNotificationClick();
        registerPush();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Builds one global ImageLoader configuration. It uses a 2 MB frequency-limited memory cache
     * with decoded images bounded to 480x800 and only one size per image kept. It adds a 50 MB
     * disk cache in the app's own imageloader/Cache directory with MD5-hashed file names. Three
     * download threads run below normal priority, with a 5 s connect and a 30 s read timeout, and
     * the newest queued request is served first (LIFO).
     */
    public static void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "imageloader/Cache");
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new FileDiskCache(cacheDir))
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * On success the token is committed synchronously under Constants.KEY_DEVICE_TOKEN,
     * overwriting any earlier value. The failure callback is empty, so a failed registration
     * leaves whatever token was stored before.
     */
    private void registerPush() {
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString(Constants.KEY_DEVICE_TOKEN, deviceToken);
                edit.commit();
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });

    }

    /**
     * Replaces the default click behaviour: each tapped notification starts LoginActivity,
     * carrying a PushHomeBean built from the message extras under the key "mPushHomeBean".
     */
    private void setupNotificationClick() {
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {

            @Override
            public void launchApp(Context context, UMessage msg) {

                PushHomeBean bean = new PushHomeBean();
                bean.setType(msg.extra.get("type"));
                // The id extra is optional and is parsed only when present, in which case it must
                // be a decimal integer for parseInt. The other extras, including the key "qAUid",
                // are copied as they are and may be null.
                if (msg.extra.get("id") != null)
                    bean.setId(Integer.parseInt(msg.extra.get("id")));
                bean.setUrl(msg.extra.get("url"));
                bean.setFrom(msg.extra.get("from"));
                bean.setQaUid(msg.extra.get("qAUid"));
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), LoginActivity.class);
                intent.putExtra("mPushHomeBean", bean);

                // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from the
                // application rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        };
        //设置通知点击处理类
        PushAgent.getInstance(this).setNotificationClickHandler(notificationClickHandler);

    }
}
