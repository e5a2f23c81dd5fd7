package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the ad-attribution analytics SDK (AppLog): nothing is sent anywhere; it keeps the
 * InitConfig and the user unique id, and hands every event (name and parameters) and the
 * onResume/onPause calls to the configured ILogger so a run can see them.
 */
public class AppLog {

    private static volatile InitConfig sConfig;
    private static volatile String sUserUniqueId;

    public static void init(Context context, InitConfig config, Activity activity) {
        sConfig = config;
        log("init aid=" + config.getAid() + ", channel=" + config.getChannel());
    }

    public static String getUserUniqueID() {
        return sUserUniqueId;
    }

    public static void setUserUniqueID(String id) {
        sUserUniqueId = id;
    }

    public static void onEventV3(String event, JSONObject params) {
        log("onEventV3 " + event + " " + params);
    }

    public static void onResume(Context context) {
        log("onResume " + context);
    }

    public static void onPause(Context context) {
        log("onPause " + context);
    }

    // Before init there is no logger, so nothing is logged.
    private static void log(String message) {
        InitConfig config = sConfig;
        if (config != null && config.getLogger() != null) {
            config.getLogger().log(message, null);
        }
    }
}
