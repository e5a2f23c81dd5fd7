/*
 * Owns the progress notification for a background update download. showProgressNotification builds
 * and shows it with a determinate bar at 0 of 100. createDownloadCallback returns a
 * SilentDownloadCallback that updates, cancels and installs through this object's notification
 * field and getActivity, so showProgressNotification must run before the download reports progress
 * or success.
 */
package com.galvafen.sdk.manager;

import android.app.Activity;
import android.graphics.Color;

import com.galvafen.sdk.CoreInnerSDK;
import com.galvafen.sdk.notification.DownloadNotification;
import com.galvafen.sdk.common.manager.download.DownLoader;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;

/**
 * 静默下载管理类
 */
public class SilentDownloader {


    private static SilentDownloader instance;

    public static SilentDownloader getInstance() {
        if (instance == null) {
            instance = new SilentDownloader();
        }
        return instance;
    }

    final Activity getActivity() {
        // Read from CoreInnerSDK on every call rather than stored here.
        return CoreInnerSDK.getInstance().getContext();
    }

    // 通知ID
    private final int notificationId = 1000026;

    // 通知信道的数据
    private final String channelId = "25";
    private final String channelName = "galvafen";

    // ***** 获取图标资源
    private int getIconResId() {
        int icon = GalvaFenResourceUtils.getDrawable(getActivity(), "xy_download_notification_icon");
        // Only a positive resource id is used; anything else falls back to the platform's default
        // app icon.
        if (icon > 0) {
            return icon;
        }
        return android.R.drawable.sym_def_app_icon;
    }

    // 打开更新进度通知
    DownloadNotification notification;

    public void showProgressNotification() {
        // Each call replaces the previous notification object, and the callback reads this field
        // at event time, so it always drives the latest one.
        notification = new DownloadNotification.Builder()
                .setSmallIcon(getIconResId())
                .setTitle(DeviceUtils2.getAppName() + "更新")
                .setColor(Color.parseColor("#04acff"))
                .setContent(DeviceUtils2.getAppName() + "正在更新")
                .setNotificationId(notificationId)
                .setChannelId(channelId)
                .setChannelName(channelName)
                .setProgress(100, 0, false)
                .build();
        notification.show();
    }

    // 创建下载回调
    public DownLoader.DownLoadCallback createDownloadCallback() {
        return new SilentDownloadCallback(this);
    }
}
