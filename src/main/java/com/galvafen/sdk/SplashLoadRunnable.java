/*
 * Blocks on the splash activity's readyLatch, then calls startInit.
 */
package com.galvafen.sdk;

import com.galvafen.sdk.common.utils.LogUtils;

import java.lang.ref.WeakReference;

/**
 * 等待闪屏与隐私政策都完成后开始初始化.
 */
class SplashLoadRunnable implements Runnable {

    private final WeakReference<GalvaFenSplashActivity> wrActivity;

    SplashLoadRunnable(GalvaFenSplashActivity activity) {
        wrActivity = new WeakReference<>(activity);
    }

    @Override
    public void run() {
        GalvaFenSplashActivity activity = wrActivity.get();
        if (activity == null) {
            return;
        }
        try {
            // Blocks this thread until the latch reaches zero. It must not run on the main thread,
            // because SplashHandler counts the latch down there.
            activity.readyLatch.await();
        } catch (InterruptedException e) {
            // An interrupt is logged, and init still starts.
            LogUtils.e("splash wait interrupted", e);
        }
        activity.startInit();
    }
}
