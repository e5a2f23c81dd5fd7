/*
 * Builds the tasks that CoreInnerSDK.init runs: fetching the remote setting, loading the channel
 * and ad plugin and reporting the init result on the main thread, preloading the server list,
 * recording an upgrade or reinstall event, and starting a silent package download. NetworkTask
 * decides from the setting that InitTask stores through setRemoteSetting, so its result depends on
 * InitTask having finished before it.
 */
package com.galvafen.sdk;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.galvafen.gamedata.GalvaFenGameData;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenCode;
import com.galvafen.sdk.common.bean.InstallStatus;
import com.galvafen.sdk.common.http.HttpManager;
import com.galvafen.sdk.common.manager.download.DownLoadConfig;
import com.galvafen.sdk.common.manager.download.DownLoadManager;
import com.galvafen.sdk.common.manager.download.DownLoader;
import com.galvafen.sdk.common.task.Task;
import com.galvafen.sdk.common.utils.ApkInstallStateUtils;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;
import com.galvafen.sdk.component.BqSdkBridge;
import com.galvafen.sdk.component.PluginLoader;
import com.galvafen.sdk.entity.VariableSetting;
import com.galvafen.sdk.http.CoreServerAPi;
import com.galvafen.sdk.manager.ServerListManager;
import com.galvafen.sdk.manager.SilentDownloader;
import com.tencent.mmkv.MMKV;

import java.io.File;

import retrofit2.Response;

/**
 * The tasks CoreInnerSDK.init runs.
 */
class TaskFactory {

    /**
     * Fetches config/init into the remote setting; on failure the default setting stays.
     */
    static Task createInitTask() {
        return new Task("InitTask") {
            @Override
            public void run() {
                try {
                    // A blocking request that sends the app id and the package id as strings.
                    Response<VariableSetting> response = HttpManager.create(CoreServerAPi.class)
                            .getConfig(DeviceUtils2.xyAppId(), "" + DeviceUtils2.PACKAGE_ID())
                            .execute();
                    // A non-2xx answer and an empty body both leave the current remote setting
                    // untouched.
                    if (response.isSuccessful() && response.body() != null) {
                        CoreInnerSDK.getInstance().setRemoteSetting(response.body());
                    } else {
                        LogUtils.e("config/init failed: " + response.code());
                    }
                } catch (Exception e) {
                    LogUtils.e("config/init failed", e);
                }
            }
        };
    }

    /**
     * Loads the channel and the ad plugin, then reports the init result.
     */
    static Task createSdkTask(final Activity activity) {
        // The second constructor argument, true, marks this task to run on the main thread, as it
        // does in InitResultWork.
        return new Task("SdkTask", true) {
            @Override
            public void run() {
                PluginLoader.getInstance().loadPlugin(activity);
                BqSdkBridge.getInstance().initBqSdk();
                // Success depends only on whether a channel got loaded; the ad plugin's outcome
                // does not change it.
                if (PluginLoader.getChannel() != null) {
                    CoreInnerSDK.getInstance().onResult(GalvaFenCode.CODE_INIT_SUCCESS, "初始化成功");
                } else {
                    CoreInnerSDK.getInstance().onResult(GalvaFenCode.CODE_INIT_FAIL, "初始化失败");
                }
            }
        };
    }

    /**
     * Creating the manager loads the cached server list.
     */
    static Task createPreloadTask() {
        return new Task("PreloadTask") {
            @Override
            public void run() {
                // Only the side effect of constructing the singleton is wanted, and the instance
                // is discarded.
                ServerListManager.getInstance();
            }
        };
    }

    static Task createCacheTask(final Activity activity) {
        return new Task("CacheTask") {
            @Override
            public void run() {
                // Read before the status check and defaulting to "{}", so parseObject below always
                // gets an object; when no version name is stored, getString returns null.
                String stored = MMKV.defaultMMKV().getString(Constant.INSTALL.SP_KEY_APK_META_INFO, "{}");
                int status = ApkInstallStateUtils.getInstallStatusByKey(Constant.INSTALL.SP_KEY_APK_META_INFO, activity);
                // UPGRADE records the version name from the stored info, COVER records a
                // reinstall, and any other status records nothing.
                if (status == InstallStatus.UPGRADE) {
                    GalvaFenGameData.getInstance().addUpgradeEvent(JSON.parseObject(stored).getString(Constant.INSTALL.J_KEY_VER_NAME));
                } else if (status == InstallStatus.COVER) {
                    GalvaFenGameData.getInstance().addReinstallEvent();
                }
            }
        };
    }

    /**
     * Starts the silent download when the remote setting offers a newer package.
     */
    static Task createNetworkTask(final Activity activity) {
        return new Task("NetworkTask") {
            @Override
            public void run() {
                VariableSetting setting = CoreInnerSDK.getInstance().getRemoteSetting();
                // Downloads only with a URL, a version code above the installed one and a usable
                // network. A remote code of 12 over an installed 11 goes ahead, while 11 over 11
                // returns here.
                if (StringUtils.isEmpty(setting.getApkUrl())
                        || setting.getApkVerCode() <= DeviceUtils2.getAppVersionCode()
                        || !DeviceUtils2.isNetworkAvailable(activity)) {
                    LogUtils.i("no update to download: " + setting);
                    return;
                }
                DownLoadConfig config = new DownLoadConfig();
                config.setDownloadUrl(setting.getApkUrl());
                // The file goes into the app cache directory as update_<code>.apk, for example
                // update_12.apk for code 12.
                config.setSavePath(new File(activity.getCacheDir(), "update_" + setting.getApkVerCode() + ".apk").getPath());
                config.setFileLength(setting.getApkLength());
                config.setBurstCount(3);
                config.setDownloadCallback(SilentDownloader.getInstance().createDownloadCallback());
                // The notification must exist before the callback reports progress.
                SilentDownloader.getInstance().showProgressNotification();
                // The downloader gets the application context rather than the activity.
                DownLoadManager.start(new DownLoader(config, activity.getApplicationContext()));
            }
        };
    }
}
