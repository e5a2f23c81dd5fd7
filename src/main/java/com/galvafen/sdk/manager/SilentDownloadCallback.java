/*
 * Reacts to download events for SilentDownloader. Progress moves the notification it created, and
 * success cancels that notification and passes the downloaded file path to ApkInstaller with the
 * SDK's current Activity. Start and failure are only logged.
 */
package com.galvafen.sdk.manager;

import com.galvafen.sdk.installer.ApkInstaller;
import com.galvafen.sdk.common.manager.download.DownLoader;
import com.galvafen.sdk.common.utils.LogUtils;

class SilentDownloadCallback implements DownLoader.DownLoadCallback {

    final SilentDownloader downloader;

    SilentDownloadCallback(SilentDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void onStart(long totalSize) {
        LogUtils.i("SilentDownloadCallback onStart size:" + totalSize);
    }

    @Override
    public void onProgress(float progress) {
        LogUtils.i("SilentDownloadCallback onProgress:" + progress);
        // Progress is treated as a fraction of 1: 0.42 becomes 42 of a maximum of 100.
        // showProgressNotification must already have created the notification.
        downloader.notification.updateProgress(100, (int) (progress * 100), false);
    }

    @Override
    public void onSuccess(String file) {
        LogUtils.i("SilentDownloadCallback onSuccess path:" + file);
        // The notification is removed before installation starts.
        downloader.notification.cancel();
        // 下载完成后安装
        ApkInstaller.install(downloader.getActivity(), file);
    }

    @Override
    public void onFail() {
        LogUtils.i("SilentDownloadCallback onFail");
    }
}
