/*
 * Template for one kind of report, run once per round by GameInitializer. report() asks
 * checkRecords to pick this kind's rows from the shared list, getRecord returns what was picked,
 * buildParams turns it into the payload, sendReport posts it, and removeRecord deletes it only
 * after a successful send. Subclasses keep the picked records as instance state from checkRecords
 * to removeRecord, so these calls must run in that order on one thread. Exceptions in any step are
 * caught and logged, so a failing report does not stop the reports after it in the same round.
 */
package com.galvafen.gamedata.report;

import com.alibaba.fastjson.JSON;
import com.galvafen.gamedata.GalvaFenGameData;
import com.galvafen.gamedata.database.table.CollectData;
import com.galvafen.gamedata.http.DataServerApi;
import com.galvafen.gamedata.utils.GameDataConfig;
import com.galvafen.sdk.common.http.HttpManager;
import com.galvafen.sdk.common.utils.GeneralUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 一种上报：从全部待报数据中挑出自己的记录，组装参数并发送，发送成功后删除记录。
 *
 * @param <R> 记录
 * @param <P> 发送的参数
 */
public abstract class ReportTask<R, P> {

    /**
     * Returns what the latest checkRecords selected.
     */
    protected abstract R getRecord();

    /**
     * Called only after sendReport returned true; the subclasses shown delete the rows from the
     * database and empty their selection.
     */
    protected abstract void removeRecord(R record);

    /**
     * Adds shared fields to the params; each subclass's buildParams decides when to call it.
     */
    protected abstract void fillParams(P params);

    /**
     * @return true when there is something to send now
     */
    protected abstract boolean checkRecords(ArrayList<CollectData> records);

    protected abstract P buildParams(R record);

    protected abstract String getUrl();

    /**
     * POSTs the params as JSON to getUrl(); any non-empty answer counts as success.
     */
    public boolean sendReport(P params) {
        try {
            // Logs the full URL and the params serialized as JSON before sending.
            LogUtils.i("report url: " + getUrl() + "\nparams:" + JSON.toJSONString(params));
            // A blocking call on the caller's thread. The params are cast to Map, so a subclass
            // whose P is not a Map must override this method, as SocketReport does.
            String response = HttpManager.create(DataServerApi.class)
                    .report(getUrl(), (Map) params).execute().body();
            // A null or empty body counts as failure, as does any network exception caught below.
            return !StringUtils.isEmpty(response);
        } catch (Exception e) {
            LogUtils.e(getClass().getSimpleName() + " send failed", e);
            return false;
        }
    }

    /**
     * 公共参数：GameDataConfig 中的设备与应用信息
     */
    protected Map<String, Object> getCommonParams() {
        GameDataConfig config = GameDataConfig.getInstance();
        Map<String, Object> map = new HashMap<>();
        // Each config value defaults to "" when absent, so the server always receives every key.
        map.put("app_id", config.getString(GameDataConfig.gameAppIdKey, ""));
        map.put("package_id", config.getString(GameDataConfig.packageIdKey, ""));
        map.put("channel_id", config.getString(GameDataConfig.channelMasterIdKey, ""));
        map.put("game_channel_id", config.getString(GameDataConfig.channelIdKey, ""));
        map.put("aid", config.getString(GameDataConfig.aidKey, ""));
        map.put("mid", config.getString(GameDataConfig.midKey, ""));
        map.put("tid", config.getString(GameDataConfig.tidKey, ""));
        map.put("mn", config.getString(GameDataConfig.mnKey, ""));
        map.put("device_id", config.getString(GameDataConfig.devicesIdKey, ""));
        map.put("android_id", config.getString(GameDataConfig.androidIdKey, ""));
        map.put("imei", config.getString(GameDataConfig.imeiKey, ""));
        map.put("mac", config.getString(GameDataConfig.macKey, ""));
        map.put("oaid", config.getString(GameDataConfig.oaidKey, ""));
        map.put("package_name", config.getString(GameDataConfig.packageNameKey, ""));
        map.put("version_name", config.getString(GameDataConfig.versionNameKey, ""));
        map.put("version_code", config.getString(GameDataConfig.versionCodeKey, ""));
        map.put("sdk_version", config.getString(GameDataConfig.sdkVersionKey, ""));
        map.put("api_version", config.getString(GameDataConfig.apiVersionKey, ""));
        map.put("os", config.getString(GameDataConfig.deviceOsKey, ""));
        map.put("model", config.getString(GameDataConfig.deviceDetKey, ""));
        map.put("manufacturer", config.getString(GameDataConfig.deviceManufacturerKey, ""));
        map.put("gpu_render", config.getString(GameDataConfig.gpuRenderKey, ""));
        map.put("gpu_vendor", config.getString(GameDataConfig.gpuVendorKey, ""));
        map.put("ip", config.getString(GameDataConfig.ipAddressKey, ""));
        // session_id and ts come from the current session and GalvaFenGameData.now() when the
        // params are built, not from config.
        map.put("session_id", GeneralUtils.getSessionId());
        map.put("ts", GalvaFenGameData.getInstance().now());
        return map;
    }

    /**
     * One round: check the records, send, and delete what was sent. A failed send keeps the
     * records for the next round.
     */
    public void report(ArrayList<CollectData> records) {
        try {
            if (checkRecords(records)) {
                R record = getRecord();
                P params = buildParams(record);
                // The rows are deleted only on success, and deletion happens after the send, so a
                // crash in between leaves them to be sent again.
                if (sendReport(params)) {
                    removeRecord(record);
                }
            }
        } catch (Exception e) {
            LogUtils.e(getClass().getSimpleName() + " report failed", e);
        }
    }
}
