/*
 * Sends all SDK log output through android.util.Log under one tag, so filtering on that tag shows
 * every message.
 */
package com.galvafen.sdk.common.utils;

import android.util.Log;

/**
 * SDK 日志，统一一个 tag
 */
public class LogUtils {

    private static final String TAG = "galvafen_log";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null" instead of passing null to Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void e(String msg, Throwable throwable) {
        Log.e(TAG, String.valueOf(msg), throwable);
    }
}
