/*
 * Runs code on the Android main thread, either by posting or, when already there, directly.
 */
package com.galvafen.sdk.common.utils;

import android.os.Handler;
import android.os.Looper;

public class AndroidUiExecutorUtils {

    /**
     * 投递到主线程执行
     */
    public static void execute(Runnable runnable) {
        // Posting queues the runnable behind pending messages, even when called from the main
        // thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * 主线程上立即执行，否则投递到主线程
     */
    public static void runOnMain(Runnable runnable) {
        // Comparing loopers tells whether the caller is on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            execute(runnable);
        }
    }
}
