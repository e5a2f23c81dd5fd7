/*
 * Classifies the current install against a JSON snapshot of version code, version name and package
 * id that is stored in MMKV under a caller-chosen key. The first call for a key stores the
 * snapshot and returns NEW. Later calls compare the stored snapshot with the current one,
 * overwrite it only on COVER or UPGRADE, and otherwise return DEFAULT. The snapshot comes from
 * DeviceUtils2, so init(Application) there should run first, or the values fall back to 0, "" and
 * 1.
 */
package com.galvafen.sdk.common.utils;

import android.app.Activity;

import com.tencent.mmkv.MMKV;
import com.galvafen.sdk.common.bean.InstallStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkInstallStateUtils {

    /**
     * If a put fails, the snapshot becomes an empty object, so every isNull check below is true
     * and the comparison yields DEFAULT.
     */
    private static JSONObject getApkMetaInfo() {
        JSONObject metaInfo = new JSONObject();
        try {
            metaInfo.put("ver_code", DeviceUtils2.getAppVersionCode());
            metaInfo.put("ver_name", DeviceUtils2.getAppVersionName());
            metaInfo.put("pid", DeviceUtils2.PACKAGE_ID());
        } catch (JSONException e) {
            e.printStackTrace();
            metaInfo = new JSONObject();
        }
        return metaInfo;
    }

    public static int getInstallStatusByKey(String key, Activity activity) {
        JSONObject metaInfo = getApkMetaInfo();
        // A key seen for the first time becomes the baseline for later comparisons.
        if (!MMKV.defaultMMKV().contains(key)) {

            MMKV.defaultMMKV().putString(key, metaInfo.toString());
            return InstallStatus.NEW;
        } else {
            try {
                String bufferStr = MMKV.defaultMMKV().getString(key, "");
                JSONObject bufferMetaInfo = new JSONObject(bufferStr);
                LogUtils.i("metaInfo:" + metaInfo + ", bufferMetaInfo:" + bufferMetaInfo);
                // Both snapshots need pid and ver_code, and the code must be strictly higher. For
                // example, a stored snapshot {pid:1, ver_code:10} against a current one {pid:2,
                // ver_code:11} gives COVER.
                if (!metaInfo.isNull("pid") && !metaInfo.isNull("ver_code") && !bufferMetaInfo.isNull("pid") && !bufferMetaInfo.isNull("ver_code") && !metaInfo.get("pid").equals(bufferMetaInfo.get("pid")) && metaInfo.getInt("ver_code") > bufferMetaInfo.getInt("ver_code")) {
                    //覆盖
                    MMKV.defaultMMKV().putString(key, metaInfo.toString());
                    return InstallStatus.COVER;
                } else if (!metaInfo.isNull("pid") && !metaInfo.isNull("ver_code") && !bufferMetaInfo.isNull("pid") && !bufferMetaInfo.isNull("ver_code") && metaInfo.get("pid").equals(bufferMetaInfo.get("pid")) && metaInfo.getInt("ver_code") > bufferMetaInfo.getInt("ver_code")) {
                    //升级
                    MMKV.defaultMMKV().putString(key, metaInfo.toString());
                    return InstallStatus.UPGRADE;
                } else {
                    return InstallStatus.DEFAULT;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return InstallStatus.DEFAULT;
            }
        }
    }
}
