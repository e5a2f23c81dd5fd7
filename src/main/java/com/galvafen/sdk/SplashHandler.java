/*
 * Main-thread handler for the splash screen. Message 1 shows the health advice image and schedules
 * message 2, and message 2 counts down the activity's readyLatch.
 */
package com.galvafen.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;

import java.lang.ref.WeakReference;

/**
 * 闪屏消息处理: 1 展示健康忠告图, 2 闪屏计数完成.
 */
class SplashHandler extends Handler {

    private final WeakReference<GalvaFenSplashActivity> wrActivity;

    SplashHandler(GalvaFenSplashActivity activity) {
        super(Looper.getMainLooper());
        wrActivity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        GalvaFenSplashActivity activity = wrActivity.get();
        // The activity is held weakly, so once it has been collected any pending messages do
        // nothing.
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 1:
                int resId = GalvaFenResourceUtils.getDrawable(activity, activity.healthAdviceResName);
                // A zero resource id means no image was found, so message 2 is sent at once
                // instead of after secondDelayMs, and the fade-in is skipped.
                if (resId != 0) {
                    activity.splashView.setImageResource(resId);
                    activity.animateAlpha(0, 1);
                    sendEmptyMessageDelayed(2, activity.secondDelayMs);
                } else {
                    sendEmptyMessage(2);
                }
                break;
            case 2:
                activity.readyLatch.countDown();
                break;
            default:
                break;
        }
    }
}
