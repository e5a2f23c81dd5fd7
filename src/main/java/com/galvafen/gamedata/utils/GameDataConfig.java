/*
 * Holds app, channel and device identifiers in one process-wide map that the report builders read
 * by key. The first getInstance call fills it from Build and DeviceUtils2. Every call then
 * refreshes the OAID, so a value that becomes available later reaches the next reader. Typed
 * getters convert the raw stored objects through DataFormatUtils, with a default supplied by the
 * caller.
 */
package com.galvafen.gamedata.utils;

import android.os.Build;
import android.text.TextUtils;

import com.galvafen.sdk.common.utils.DataFormatUtils;
import com.galvafen.sdk.common.utils.DeviceUtils2;

import java.util.HashMap;

public class GameDataConfig extends HashMap{

    /**
     * Created lazily by getInstance. The class stores its entries in itself as a raw HashMap, so
     * values keep whatever type DeviceUtils2 returned.
     */
    private static GameDataConfig instance;

    public static final String timeOffsetKey = "data_key_time_offset";
    public static final String ipAddressKey = "data_key_ipa_address";
    public static final String gameAppIdKey = "data_key_game_app_id";
    public static final String channelMasterIdKey = "data_key_channel_master_id";
    public static final String channelIdKey = "data_key_channel_id";
    public static final String packageIdKey = "data_key_package_id";
    public static final String imeiKey = "data_key_imei";
    public static final String macKey = "data_key_mac";
    public static final String androidIdKey = "data_key_android_id";
    public static final String devicesIdKey = "data_key_devices_id";
    public static final String versionNameKey = "data_key_version_name";
    public static final String versionCodeKey = "data_key_version_code";
    public static final String sdkVersionKey = "data_key_sdk_version";
    public static final String apiVersionKey = "data_key_api_version";
    public static final String packageNameKey = "data_key_package_name";
    public static final String aidKey = "data_key_aid";
    public static final String midKey = "data_key_mid";
    public static final String tidKey = "data_key_tid";
    public static final String mnKey = "data_key_mn";
    public static final String gpuRenderKey = "data_key_gpu_render";
    public static final String gpuVendorKey = "data_key_gpu_vendor";
    public static final String deviceManufacturerKey = "data_key_device_manufacturer";
    public static final String deviceDetKey = "data_key_device_det";
    public static final String deviceOsKey = "data_key_device_os";
    public static final String oaidKey = "data_key_oaid";

    public static GameDataConfig getInstance() {
        // Only the first call gathers these values. Later calls reuse them, so a package or
        // channel id that changes after first use is not picked up.
        if (instance == null){
            instance = new GameDataConfig();
            instance.put(deviceManufacturerKey, Build.MANUFACTURER);
            instance.put(deviceDetKey, Build.MODEL);
            instance.put(deviceOsKey, Build.VERSION.RELEASE);
            instance.put(aidKey, DeviceUtils2.A_ID());
            instance.put(midKey, DeviceUtils2.M_ID());
            instance.put(tidKey, DeviceUtils2.T_ID());
            instance.put(mnKey, DeviceUtils2.MN());
            instance.put(sdkVersionKey, "v2.3.5");
            instance.put(apiVersionKey, "1.6");
            instance.put(versionCodeKey, DeviceUtils2.getAppVersionCode());
            instance.put(versionNameKey, DeviceUtils2.getAppVersionName());
            instance.put(packageNameKey, DeviceUtils2.getAppPackageName());
            instance.put(devicesIdKey, DeviceUtils2.getUniqueId());
            instance.put(androidIdKey, DeviceUtils2.getAndroidId());
            instance.put(macKey, DeviceUtils2.getMac().toUpperCase());
            instance.put(imeiKey, DeviceUtils2.getImei());
            instance.put(packageIdKey, DeviceUtils2.PACKAGE_ID());
            instance.put(channelIdKey, DeviceUtils2.CHANNEL_ID());
            // MASTER_ID() is numeric, since GenerousReport compares it with 25, while
            // AdditionReport reads this entry back through getString.
            instance.put(channelMasterIdKey, DeviceUtils2.MASTER_ID());
            instance.put(gameAppIdKey, DeviceUtils2.xyAppId());
            instance.put(oaidKey, DeviceUtils2.getOaid());
        }

        // Re-read on every call, not just the first, so isOaidEmpty reflects the latest OAID.
        instance.put(oaidKey, DeviceUtils2.getOaid());

        return instance;
    }

    public int getInt(String key,int defaultValue){
       // The stored object goes to obj2Basis together with the default, whose type sets the result
       // type, so one key can be read as an int, a long or a String.
       return DataFormatUtils.obj2Basis(get(key),defaultValue);
    }

    public long getLong(String key,long defaultValue){
         return DataFormatUtils.obj2Basis(get(key),defaultValue);
    }

    public String getString(String key,String defaultValue){
        return DataFormatUtils.obj2Basis(get(key),defaultValue);
    }

    public boolean isOaidEmpty(){
        // TextUtils.isEmpty is true for both null and "", so an OAID never obtained and one
        // reported as blank count the same.
        return TextUtils.isEmpty(getString(oaidKey,""));
    }

}
