/*
 * Starts the game's main activity, whose class name comes from meta-data read through
 * DeviceUtils2, then finishes the splash activity.
 */
package com.galvafen.sdk;

import android.content.Intent;
import android.text.TextUtils;

import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.LogUtils;

import java.lang.ref.WeakReference;

/**
 * 启动 meta-data XY_GAME_MAIN_ACTIVITY_NAME 指定的游戏主界面并关闭闪屏.
 */
class SplashInitRunnable implements Runnable {

    private final WeakReference<GalvaFenSplashActivity> wrActivity;

    SplashInitRunnable(GalvaFenSplashActivity activity) {
        wrActivity = new WeakReference<>(activity);
    }

    @Override
    public void run() {
        GalvaFenSplashActivity activity = wrActivity.get();
        // Does nothing if the splash activity has already been collected.
        if (activity == null) {
            return;
        }
        String name = DeviceUtils2.getMataDataMainActivity();
        // Without a class name there is nothing to start, so the splash is simply closed.
        if (TextUtils.isEmpty(name)) {
            LogUtils.e("meta-data XY_GAME_MAIN_ACTIVITY_NAME is empty");
            activity.finish();
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, name);
        activity.startActivity(intent);
        // Finishing after startActivity keeps the splash off the back stack, so pressing back does
        // not return to it.
        activity.finish();
    }
}
