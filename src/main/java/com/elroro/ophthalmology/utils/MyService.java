/*
 * Android service that polls the current user's info every 5 seconds, starting 5 seconds after
 * creation. Each successful reply is decoded, parsed into UserInfo, and its flag is copied into
 * UserSession.currentUser and saved to the OPHTHALMOLOGY preferences. Once the session flag reads
 * 1 or 3, the service stops itself and the loop ends.
 */
package com.elroro.ophthalmology.utils;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.elroro.ophthalmology.bean.UserInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import unnamed.ApiClient;
import unnamed.Constants;
import unnamed.JsonParser;
import unnamed.UserSession;

public class MyService extends Service {
    public SharedPreferences preferences;
    /**
     * Only the value 1 ends the polling loop; it is set solely in onSuccess.
     */
    private int stopFlag = -1;
    private UserInfo userInfo;

    /**
     * A Handler built with no arguments uses the Looper of the thread that constructs the service,
     * so pollTask runs on that thread.
     */
    final Handler handler = new Handler();
    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            fetchUserInfo();
            // 使用postDelayed再次调用，这样便实现循环了
            if (stopFlag != 1) {
                // The next run is queued as soon as fetchUserInfo returns, without waiting for the
                // reply to the current request.
                handler.postDelayed(this, 5000);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service works only when started.
        return null;
    }

    // 初始化
    @Override
    public void onCreate() {
        preferences = this.getSharedPreferences("OPHTHALMOLOGY", MODE_PRIVATE);
        handler.postDelayed(pollTask, 5000);
    }

    @Override
    public void onDestroy() {
        // Removing pollTask cancels the queued poll, but a request already sent can still reach
        // onSuccess afterwards.
        handler.removeCallbacks(pollTask);
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private  void fetchUserInfo() {
        ApiClient.getUserInfo(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String json;
                try {
                    // A null response or a decoding error throws, and the catch below absorbs it,
                    // so the loop keeps running.
                    json = new String(response, "UTF-8");
                    userInfo = JsonParser.parseUserInfo(json);
                    // If parsing yields null, the stored flag is left as it was, yet the check
                    // below still reads the existing session flag.
                    if (userInfo != null) {
                        UserSession.currentUser.setFlag(userInfo.getFlag());
                        saveInt(Constants.KEY_FLAG, userInfo.getFlag());
                    }

                    if (UserSession.getUserFlag() == 1 || UserSession.getUserFlag() == 3) {

                        MyService.this.stopSelf();
                        // stopFlag is set as well as calling stopSelf, so that a pollTask run
                        // already in progress does not queue itself again.
                        stopFlag = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[]
                    errorResponse, Throwable e) {
                // 获取当前用户信息异常
            }
        });
    }

    protected void saveInt(String name, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(name, value);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

}
