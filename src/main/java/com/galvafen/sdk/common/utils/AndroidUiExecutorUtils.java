package com.galvafen.sdk.common.utils;

import android.os.Handler;
import android.os.Looper;

public class AndroidUiExecutorUtils {

    /**
     * 投递到主线程执行
     */
    public static void execute(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
