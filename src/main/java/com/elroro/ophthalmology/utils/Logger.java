/*
 * Sends messages to the Android log under one fixed tag, picking the Log method from a four-value
 * Level. log does all the filtering and dispatch, while logInfo and the two logError overloads
 * only choose the level.
 */
package com.elroro.ophthalmology.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志输出类
 */
public class Logger {

    /**
     * 日志输出时的TAG
     */
    private static final String TAG = "51CTO";
    /**
     * 是否开启日志输出
     */
    private static final boolean ENABLE = true;

    /**
     * 日志级别
     */
    public static enum Level {
        /**
         * 调试级别
         */
        DEBUG,
        /**
         * 输出级别
         */
        INFO,
        /**
         * 警告级别
         */
        WARN,
        /**
         * 错误级别
         */
        ERROR
    }

    /**
     * 输出日志
     *
     * @param level 日志级别
     * @param msg   日志内容
     */
    public static void log(Level level, String msg) {
        // ENABLE is a compile-time constant, so setting it to false turns off all output.
        if (!ENABLE) return;
        // Null or empty messages are dropped, and so are logError(null) and exceptions whose
        // getMessage is null.
        if (TextUtils.isEmpty(msg)) return;
        switch (level) {
            case DEBUG:
                Log.d(TAG, msg);
                break;
            case INFO:
                Log.i(TAG, msg);
                break;
            case WARN:
                Log.w(TAG, msg);
                break;
            case ERROR:
                Log.e(TAG, msg);
                break;
        }
    }


    /**
     * 输出Info日志
     *
     * @param msg
     */
    public static void logInfo(String msg) {
        log(Level.INFO, msg);
    }

    /**
     * 输出Error日志
     *
     * @param msg
     */
    public static void logError(String msg) {
        log(Level.ERROR, msg);
    }

    /**
     * 输出Error日志
     *
     * @param e
     */
    public static void logError(Throwable e) {
        log(Level.ERROR, e == null ? "" : e.getMessage());
    }
}
