/*
 * Bridges the plugin tracking interface to the AppLog SDK, gated by a report decision made per
 * install. transformConfig builds a TouTiaoConfigParams from device config and local MMKV state
 * and decides isReport. init then stores that object and starts AppLog only when isReport is true.
 * The register, login, pay and event methods all read the stored configParams and do nothing when
 * reporting is off, so init must run before them. Each stage records numeric progress tags through
 * GalvaFenGameData, and both the report decision and the pay switch persist in the default MMKV
 * store across launches.
 */
package com.galvafen.bq.p;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.tencent.mmkv.MMKV;
import com.galvafen.bq.common.IBQPlugin;
import com.galvafen.bq.entity.TrackingOrder;
import com.galvafen.bq.entity.TrackingPay;
import com.galvafen.bq.entity.TrackingUser;
import com.galvafen.gamedata.GalvaFenGameData;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.LogUtils;

import java.util.Map;

import org.json.JSONObject;

public class DataTouTiao implements IBQPlugin<TouTiaoConfigParams> {

    /**
     * MMKV key holding the persisted report decision; once written, transformConfig reuses it
     * instead of evaluating again.
     */
    final String REPORT_MAKE = "galvafen:install:toutiao:isReport";
    /**
     * MMKV key holding the pay-reporting switch; setTrackingPay writes it the first time a payment
     * with callback flag 1 arrives, and from then on the stored value, not each payment's flag,
     * decides.
     */
    final String PAY_MAKE = "galvafen:install:toutiao:pay";
    private TouTiaoConfigParams configParams;
    private Activity mActivity;


    @Override
    public void init(Activity mActivity, TouTiaoConfigParams initConfig) {
        this.configParams = initConfig;
        this.mActivity = mActivity;
        // When reporting is off AppLog is never initialised, and the tracking methods below check
        // the same flag to skip their AppLog calls.
        if (!initConfig.isReport) {
            GalvaFenGameData.getInstance().addTag(5000, false);
            LogUtils.d("DataTouTiao config unInstall");
            return;
        }
        // Concatenating with an empty string turns appId into the String id that InitConfig takes.
        InitConfig config = new InitConfig(initConfig.appId + "", initConfig.channel);
        config.setEnablePlay(true);
        //国内接入SDK
        config.setUriConfig(0);
        config.setAutoStart(true);
        // SDK logging is switched on only on devices that DeviceUtils2 reports as test devices.
        config.setLogEnable(DeviceUtils2.isTestDevices());
        config.setLogger(new ILogger() {
            @Override
            public void log(String message, Throwable throwable) {
                LogUtils.d("DataTouTiao log:" + message);
                // Plain messages are only logged; a message that carries a throwable also records
                // a tag and logs the error.
                if (throwable == null) return;
                GalvaFenGameData.getInstance().addTag(5001, false);
                LogUtils.e(throwable);
            }
        });
        // Consent is read once here: the IMEI, MAC, Android ID and OAID switches all follow the
        // stored privacy flag, which defaults to false, so a later change to that flag takes
        // effect only on the next init.
        boolean isAgreePolicy = MMKV.defaultMMKV().getBoolean("PRIVACY_POLICY_MARK", false);
        config.setImeiEnable(isAgreePolicy);
        config.setMacEnable(isAgreePolicy);
        config.setAndroidIdEnabled(isAgreePolicy);
        config.setOaidEnabled(isAgreePolicy);
        AppLog.init(mActivity.getApplicationContext(), config, mActivity);
        GalvaFenGameData.getInstance().addTag(5002, false);
        LogUtils.i("DataTouTiao init success UserUniqueID:" + AppLog.getUserUniqueID());
        // Reports a resume for the current activity at once, so AppLog opens a session without
        // waiting for the next lifecycle callback.
        onResume();
    }

    @Override
    public void setTrackingRegister(TrackingUser tu) {
        if (!configParams.isReport) {
            return;
        }
        LogUtils.d("DataTouTiao setTrackingRegister success");
        // The account id becomes the AppLog user id before the register event is sent, so the
        // event is attributed to that account.
        AppLog.setUserUniqueID(tu.getAccountId());
        GameReportHelper.onEventRegister(tu.getLoginMethod(), true);
        GalvaFenGameData.getInstance().addTag(6000, false);
    }

    @Override
    public void setTrackingLogin(TrackingUser tu) {
        if (!configParams.isReport) {
            return;
        }
        // If AppLog already holds this account id nothing happens; a different non-empty id is
        // cleared before the new one is set, and an empty one is simply overwritten.
        String appInUserId = AppLog.getUserUniqueID();
        if (!TextUtils.isEmpty(appInUserId)) {
            if (appInUserId.equals(tu.getAccountId())) {
                return;
            }
            AppLog.setUserUniqueID(null);
        }
        AppLog.setUserUniqueID(tu.getAccountId());
        LogUtils.d("DataTouTiao setTrackingLogin success");
        GalvaFenGameData.getInstance().addTag(7000, false);
    }

    @Override
    public void setTrackingOrder(TrackingOrder to) {

    }

    @Override
    public void setTrackingPay(TrackingPay tp) {
        try {
            // The whole body sits inside try, so a failing getter or SDK call is logged instead of
            // propagating to the caller.
            if (!configParams.isReport) {
                return;
            }
            GalvaFenGameData.getInstance().addTag(8000, false);

            // Example: a first payment with enableCallback 1 stores 1 and is reported, and a later
            // payment with enableCallback 0 is still reported because the key now exists. If the
            // first payment has any other value, nothing is stored and each later payment is
            // checked again.
            if (MMKV.defaultMMKV().contains(PAY_MAKE)) {
                GalvaFenGameData.getInstance().addTag(8001, false);
                int payReportEnable = MMKV.defaultMMKV().getInt(PAY_MAKE, 0);
                if (payReportEnable == 0) {
                    return;
                }
                GalvaFenGameData.getInstance().addTag(8002, false);
            } else {
                if (tp.getEnableCallback() != 1) {
                    GalvaFenGameData.getInstance().addTag(8004, false);
                    return;
                }
                GalvaFenGameData.getInstance().addTag(8003, false);
                MMKV.defaultMMKV().putInt(PAY_MAKE, tp.getEnableCallback());
            }
            LogUtils.d("DataTouTiao setTrackingPay success");
            // The amount is divided by 100 before reporting, so a currency amount of 600 is sent
            // as 6.
            GameReportHelper.onEventPurchase(
                    tp.getContentType(),
                    tp.getProductName(),
                    tp.getProductId(),
                    tp.getProductCount(),
                    tp.getPayChannel(),
                    tp.getCurrencyType(),
                    true,
                    tp.getCurrencyAmount() / 100);
            GalvaFenGameData.getInstance().addTag(8005, false);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public void setTrackingEvent(String eventName, String extString) {
        try {
            if (!configParams.isReport) {
                return;
            }
            LogUtils.d("DataTouTiao setTrackingEvent");
            // extString must be a JSON object string; a null or malformed value throws, is logged,
            // and the event is dropped.
            JSONObject paramJson = new JSONObject(extString);
            AppLog.onEventV3(eventName, paramJson);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public void setTrackingExit() {

    }

    @Override
    public TouTiaoConfigParams transformConfig(Activity mActivity, Map<String, String> localConfig, com.alibaba.fastjson.JSONObject serverConfig) {
        TouTiaoConfigParams configParams = new TouTiaoConfigParams();
        // Only device-level config keys are read here; localConfig and serverConfig are not
        // consulted.
        configParams.appName = DeviceUtils2.getT("TouTiaoAppName", "");
        configParams.appId = DeviceUtils2.getT("TouTiaoAID", 0);
        configParams.channel = DeviceUtils2.getT("TouTiaoChannel", "galvafen");

        // Test devices always report, and this decision is not persisted, so it never touches the
        // stored flag.
        if (DeviceUtils2.isTestDevices()) {
            configParams.isReport = true;
            return configParams;
        }

        // A decision stored by an earlier launch wins, which keeps an install in or out of the
        // sample for good.
        if (MMKV.defaultMMKV().contains(REPORT_MAKE)) {
            configParams.isReport = MMKV.defaultMMKV().getBoolean(REPORT_MAKE, true);
            return configParams;
        }

        //1 判断安装时间是否小于配置
        long nowTime = System.currentTimeMillis() / 1000L;
        // The default is one second ahead of now, so when TouTiaoIntoTime is absent the check
        // below passes and the device reports without sampling or persisting anything.
        long touTiaoInstallIntoTime = DeviceUtils2.getT("TouTiaoIntoTime", (1 + nowTime));
        // Times compare in epoch seconds: while the configured cutoff is still later than now,
        // every device reports and nothing is stored, so ratio sampling starts only after the
        // cutoff.
        configParams.isReport = touTiaoInstallIntoTime > nowTime;
        if (configParams.isReport) {
            return configParams;
        }

        //2 判断是否为设备比例上报
        int touTiaoInstallRatio = DeviceUtils2.getT("TouTiaoRatio", 100);
        // Only the sampled outcome is persisted, so the random draw happens once per install.
        configParams.isReport = belongTo(touTiaoInstallRatio);
        MMKV.defaultMMKV().putBoolean(REPORT_MAKE, configParams.isReport);

        return configParams;
    }

    @Override
    public void onResume() {
        AppLog.onResume(mActivity);
    }

    @Override
    public void onPause() {
        AppLog.onPause(mActivity);
    }

    public boolean belongTo(int ratio) {
        // Math.random() lies in [0,1), so random is an integer from 1 to 100; with ratio 30 the
        // values 1 to 30 report, about 30 percent, while ratio 100 always reports and 0 never
        // does.
        int random = (int) (Math.random() * 100 + 1);
        boolean needReport = random <= ratio;
        LogUtils.d("DataTouTiao ratio：" + ratio + ", random：" + random + ", needReport：" + needReport);
        return needReport;
    }

}
