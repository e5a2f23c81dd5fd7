/*
 * Gathers app, device and configuration values into the static map CACHE, and the getters read
 * that map with fallback defaults through DataFormatUtils.obj2Basis. init(Application) fills
 * package metadata, version data, entries from the two asset property files, build fields and the
 * test-device flag. init(Activity) fills the Android ID, an IMEI-like identifier, the MAC and a
 * unique ID. Some of these values are also persisted in MMKV so they survive restarts. Each getter
 * returns its default until the matching init has stored its key. CACHE is a plain HashMap with no
 * locking.
 */
package com.galvafen.sdk.common.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mmkv.MMKV;
import com.galvafen.sdk.common.encryption.MD5;
import com.galvafen.sdk.common.permission.PermissionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipFile;

/**
 * 设备信息<br>
 */
public class DeviceUtils2 {

    /**
     * Keys into CACHE only. Among them, only CACHE_KEY_USE_OAID_LOGIN is also written to MMKV, by
     * setUseOaidGuestLogin.
     */
    private final static String CACHE_KEY_SDK_PARAMS = "cache_key_sdk_params";
    private final static String CACHE_KEY_TARGET_SDK_VERSION = "cache_key_target_sdk_version";
    private final static String CACHE_KEY_IMIE = "cache_key_imei";
    private final static String CACHE_KEY_UNIQUE_ID = "cache_key_unique_id";
    private final static String CACHE_KEY_MAC = "cache_key_mac";
    private final static String CACHE_KEY_ANDROID_ID = "cache_key_android_id";
    private final static String CACHE_KEY_APP_NAME = "cache_key_app_name";
    private final static String CACHE_KEY_APP_PACKAGE_NAME = "cache_key_app_package_name";
    private final static String CACHE_KEY_VERSION_CODE = "cache_key_version_code";
    private final static String CACHE_KEY_VERSION_NAME = "cache_key_version_name";
    private final static String CACHE_KEY_MANUFACTURER = "cache_key_manufacturer";
    private final static String CACHE_KEY_MODEL = "cache_key_model";
    private final static String CACHE_KEY_OS_VERSION_CODE = "cache_key_os_version_code";
    private final static String CACHE_KEY_IS_TEST_DEVICE = "cache_key_is_test_device";
    private final static String CACHE_KEY_MATEDATA_MAIN_ACTIVITY = "cache_key_matedata_main_activity";
    private final static String CACHE_KEY_MATEDATA_APPLICATION_PROXY = "cache_key_matedata_application_proxy";
    private final static String CACHE_KEY_USE_OAID_LOGIN = "cache_key_use_oaid_login";


    /**
     * MMKV keys whose values persist across launches, unlike the in-memory CACHE.
     */
    private static final String DEVICE_REAL_IMEI = "xy:core:constant:make:device:real:imei";
    private static final String DEVICE_IMEI = "xy:core:constant:make:device:imei";
    private static final String DEVICE_OAID = "xy:core:constant:make:device:oaid";
    private static final String DEVICE_UNIQUE_ID = "xy:core:constant:make:device:unique:id";
    private static final String DEVICE_MAC = "xy:core:constant:make:device:mac";

    /**
     * Holds both the typed values under the CACHE_KEY_ constants and every property-file entry
     * under its own name. Because of this, getters such as xyAppId look up raw property names.
     */
    static Map<Object, Object> CACHE = new HashMap<>();

    public static void init(Application application) {
        initApplication(application);
    }

    public static void init(Activity activity) {
        initActivity(activity);
    }

    /**
     * The key is supplied only by the asset property files or by put. The result is "0" when it is
     * missing.
     */
    public static String MN() {
        return DataFormatUtils.obj2Basis(CACHE.get("MN"), "0");
    }

    public static String xyAppId() {
        return DataFormatUtils.obj2Basis(CACHE.get("XY_APP_ID"), "0");
    }

    public static String xyAppKey() {
        return DataFormatUtils.obj2Basis(CACHE.get("XY_APP_KEY"), "0");
    }

    public static String M_ID() {
        return DataFormatUtils.obj2Basis(CACHE.get("M_ID"), "0");
    }

    public static String T_ID() {
        return DataFormatUtils.obj2Basis(CACHE.get("T_ID"), "0");
    }

    public static String A_ID() {
        return DataFormatUtils.obj2Basis(CACHE.get("A_ID"), "0");
    }

    /**
     * Returns 25 when no value is configured.
     */
    public static int MASTER_ID() {
        return DataFormatUtils.obj2Basis(CACHE.get("MASTER_ID"), 25);
    }

    /**
     * galvafen_channel is read as "channel_package", so "1005_3" gives 1005 here and 3 from
     * PACKAGE_ID. Without the key, the defaults are 1000 and 1.
     */
    public static int CHANNEL_ID() {
        if (!CACHE.containsKey("galvafen_channel")) {
            return 1000;
        } else {
            return DataFormatUtils.obj2Basis(CACHE.get("galvafen_channel").toString().split("_")[0], 1000);
        }
    }

    /**
     * A channel value without an underscore, such as "1005", splits into a single element, so the
     * result is 1.
     */
    public static int PACKAGE_ID() {
        if (!CACHE.containsKey("galvafen_channel")) {
            return 1;
        } else {
            String[] channel = CACHE.get("galvafen_channel").toString().split("_");
            return channel.length < 2 ? 1 : DataFormatUtils.obj2Basis(channel[1], 1);
        }
    }

    /**
     * Returns -1 when the property is not configured.
     */
    public static int SHAM_VERSION_CODE() {

        return DataFormatUtils.obj2Basis(CACHE.get("SHAM_VERSION_CODE"), -1);
    }

    public static String GAME_LOG_TEMPLATE() {
        return DataFormatUtils.obj2Basis(CACHE.get("XY_GAME_LOG_TEMPLATE"), "{}");
    }

    /**
     * 当前时间，单位：秒
     */
    public static long now() {
        // Integer division truncates, so 12345678 ms gives 12345 s.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * setImei must run before setUniqueId, because setUniqueId hashes getImei(), which reads from
     * CACHE. On a first run with the order swapped, it would hash "". The Android ID and the MAC
     * are read only when the privacy mark is set.
     */
    private static void initActivity(Activity activity) {
        setAndroidId(activity);
        setImei();
        setMAC(activity);
        setUniqueId();

        LogUtils.d("params：" + JSON.toJSONString(CACHE));
    }

    /**
     * Each source sits in its own try, so one failure does not stop the remaining values from
     * being cached.
     */
    private static void initApplication(Application application) {
        PackageManager packageManager = application.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    application.getPackageName(), PackageManager.GET_META_DATA);
            CACHE.put(CACHE_KEY_TARGET_SDK_VERSION, applicationInfo.targetSdkVersion);
            if (applicationInfo.metaData != null) {
                // The proxy name is cached only when its key exists. The main-activity value is
                // put even when absent, and getMataDataMainActivity then returns "".
                if (applicationInfo.metaData.containsKey("GALVAFEN_APPLICATION_PROXY_NAME"))
                    CACHE.put(CACHE_KEY_MATEDATA_APPLICATION_PROXY, applicationInfo.metaData.getString("GALVAFEN_APPLICATION_PROXY_NAME"));
                CACHE.put(CACHE_KEY_MATEDATA_MAIN_ACTIVITY, applicationInfo.metaData.getString("XY_GAME_MAIN_ACTIVITY_NAME"));
            }
            CACHE.put(CACHE_KEY_APP_NAME, applicationInfo.loadLabel(packageManager).toString());
        } catch (Exception e) {
            LogUtils.e(e);
        }

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
            CACHE.put(CACHE_KEY_APP_PACKAGE_NAME, packageInfo.packageName);
            CACHE.put(CACHE_KEY_VERSION_CODE, packageInfo.versionCode);
            CACHE.put(CACHE_KEY_VERSION_NAME, packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e);
        }

        Properties properties = new Properties();
        AssetManager assetManager = application.getAssets();
        // Both files load into one Properties, so a key in xy_sdk_config.properties replaces the
        // same key from xy_developer_config.properties. Only the first file logs an error when it
        // is missing.
        try (InputStream inputStream = assetManager.open("xy_developer_config.properties")) {
            properties.load(new InputStreamReader(inputStream, "utf-8"));
        } catch (Exception e) {
            LogUtils.e("未拷贝配置文件'xy_developer_config.properties'到assets目录下，请拷贝接入物料内的配置，或者联系SDK人员获取配置文件！");
            LogUtils.e(e);
        }
        try (InputStream ins = assetManager.open("xy_sdk_config.properties")) {
            properties.load(new InputStreamReader(ins, "utf-8"));
        } catch (Exception e) {

        }
        // The entries are copied under their own names for direct lookup, and the whole Properties
        // object is also kept for getSdkParams.
        CACHE.putAll(properties);
        CACHE.put(CACHE_KEY_SDK_PARAMS, properties);

        CACHE.put(CACHE_KEY_MANUFACTURER, StringUtils.isEmpty(Build.MANUFACTURER) ? "" : Build.MANUFACTURER);
        CACHE.put(CACHE_KEY_MODEL, StringUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL);

        String osVersion = Build.VERSION.RELEASE;
        // Strips a leading label, so "Android 10" becomes "10".
        osVersion = StringUtils.isEmpty(osVersion) ? "" : osVersion.replace("Android ", "").replace("android ", "");
        CACHE.put(CACHE_KEY_OS_VERSION_CODE, osVersion);

        setIsTestDevice(application);
    }

    private static void setMAC(Activity activity) {
        // Without PRIVACY_POLICY_MARK in MMKV, no MAC is cached and getMac returns "".
        if(!MMKV.defaultMMKV().getBoolean("PRIVACY_POLICY_MARK",false)){
            return;
        }

        // A persisted MAC is reused as it is. The network interfaces are scanned only when none is
        // stored.
        String mac = MMKV.defaultMMKV().getString(DEVICE_MAC,"");
        try {
            if (StringUtils.isEmpty(mac)) {
                Enumeration<NetworkInterface> en;
                en = NetworkInterface.getNetworkInterfaces();
                while (en.hasMoreElements()) {
                    NetworkInterface nif = en.nextElement();// 遍历网络接口获取硬件地址
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null || macBytes.length == 0) {
                        continue;
                    }
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte is formatted as two uppercase hex digits plus a colon, so 0A
                        // 1B becomes "0A:1B:", and the trailing colon is removed next.
                        res1.append(String.format("%02X:", b));
                    }
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    String str = res1.toString();
                    // Only the wlan0 address is kept. Without wlan0, "" is stored and the scan
                    // repeats on the next call.
                    if (nif.getName().equals("wlan0")) {
                        LogUtils.i(" interfaceName =" + nif.getName() + ", mac=" + str);
                        mac = str;
                    }
                }
                mac.trim();
                MMKV.defaultMMKV().putString(DEVICE_MAC,mac);

            }
        } catch (SocketException e) {
            LogUtils.e(e);
        }
        // On SocketException the value read from MMKV is cached unchanged.
        CACHE.put(CACHE_KEY_MAC, mac);
    }

    /**
     * Lists only the top level of assets, so the name must not include a subdirectory.
     */
    public static boolean assetsContains(Context context, String fileName) {
        try {
            AssetManager assetManager = context.getAssets();
            String fileNames[] = assetManager.list("");
            return Arrays.asList(fileNames).contains(fileName);
        } catch (IOException e) {
            LogUtils.e(e);
            return false;
        }
    }

    /**
     * 根据本地配置文件或apk包注释判断是否为测试设备
     */
    private static void setIsTestDevice(Application application) {
        // A marker file on external storage takes precedence. Otherwise the APK's zip comment is
        // parsed as JSON, and the device counts as a test device when that JSON has
        // key_isDebugState, whatever its value.
        try {
            // 本地配置优先级高
            if (FileUtils.isExits(Environment.getExternalStorageDirectory().getAbsolutePath() + "/galvafen/config/config.cr")) {
                CACHE.put(CACHE_KEY_IS_TEST_DEVICE, true);
                return;
            }

            // 读取apk包的注释
            String path = application.getPackageResourcePath();
            ZipFile zipFile = new ZipFile(path);
            String comment = zipFile.getComment();
            zipFile.close();
            if (StringUtils.isEmpty(comment)) {
                CACHE.put(CACHE_KEY_IS_TEST_DEVICE, false);
                return;
            }
            JSONObject jsonObject = JSON.parseObject(comment);
            CACHE.put(CACHE_KEY_IS_TEST_DEVICE, jsonObject.containsKey("key_isDebugState"));
            return;
        } catch (Exception e) {
            LogUtils.e(e);
        }
        // Reached only when an exception skipped the earlier puts, so any failure to read the file
        // or parse the comment counts as not a test device.
        CACHE.put(CACHE_KEY_IS_TEST_DEVICE, false);
    }

    /**
     * 是否具有访问电话状态权限
     */
    private static boolean isPhoneStatePermission(Activity activity) {
        return ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getMataDataMainActivity() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_MATEDATA_MAIN_ACTIVITY), "");
    }

    public static String getMateDataApplicationProxy() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_MATEDATA_APPLICATION_PROXY), "");
    }

    /**
     * 通过assets目录读取工程配置
     */
    public static Map getSdkParams() {
        // Returns the merged Properties, or null before init(Application) has run.
        return (Map) CACHE.get(CACHE_KEY_SDK_PARAMS);
    }

    public static boolean isTestDevices() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_IS_TEST_DEVICE), false);
    }

    /**
     * Accepts any key, so it can overwrite a value loaded from the property files.
     */
    @Deprecated
    public static void put(String key, String value) {
        CACHE.put(key, value);
    }

    /**
     * The default decides the expected type of the stored value.
     */
    public static <T> T getT(Object key, T def) {
        return DataFormatUtils.obj2Basis(CACHE.get(key), def);
    }

    /**
     * Both this getter and isShowPolicy default to true. Their keys come only from the property
     * files or from put.
     */
    public static boolean isShowFloat() {
        return DataFormatUtils.obj2Basis(CACHE.get("CACHE_KEY_SHOW_FLOAT"), true);
    }

    public static boolean isShowPolicy() {
        return DataFormatUtils.obj2Basis(CACHE.get("CACHE_KEY_SHOW_POLICY"), true);
    }

    /**
     * 是否静默登陆
     */
    public static boolean isSilenceLogin() {
        // Defaults to false unless a property file or put supplies the key.
        return DataFormatUtils.obj2Basis(CACHE.get("CACHE_KEY_SILENCE_LOGIN"), false);
    }

    public static String getAppVersionName() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_VERSION_NAME), "");
    }

    /**
     * Returns 0 before init(Application) has run. ApkInstallStateUtils compares this value across
     * launches.
     */
    public static int getAppVersionCode() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_VERSION_CODE), 0);
    }

    public static String getAppName() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_APP_NAME), "");
    }

    public static String getAppPackageName() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_APP_PACKAGE_NAME), "");
    }

    public static String getImei() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_IMIE), "");
    }

    public static String getUniqueId() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_UNIQUE_ID), "");
    }

    public static String getMac() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_MAC), "");
    }

    public static String getAndroidId() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_ANDROID_ID), "");
    }

    public static String getManufacturer() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_MANUFACTURER), "");
    }

    public static String getModel() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_MODEL), "");
    }

    /**
     * CACHE holds true only in the run where setImei generated a new identifier. The MMKV copy is
     * not read back into CACHE here.
     */
    public static boolean isUseOaidGuestLogin() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_USE_OAID_LOGIN), false);
    }

    public static String getOsVersionCode() {
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_OS_VERSION_CODE), "");
    }

    public static int getTargetSdkVersion() {
        // Returns 23 when the target SDK could not be read.
        return DataFormatUtils.obj2Basis(CACHE.get(CACHE_KEY_TARGET_SDK_VERSION), 23);
    }

    /**
     * 获取assets目录下的文本文件的内容
     */
    public static String getAssetConfigs(Context context, String fileName) {
        // Lines are appended without separators, so "a\nb" becomes "ab". The result is "" when the
        // file cannot be read.
        String text = "";
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuffer sb = new StringBuffer();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            IOUtils.close(inputStreamReader, bufferedReader);
            text = sb.toString();
        } catch (IOException e) {
            LogUtils.e(e);
        }
        return text;
    }

    /**
     * 网络是否已连接
     */
    public static boolean isNetworkAvailable(Context context) {

        // Reports false without the Wi-Fi permission, even if a network is connected.
        if (PermissionManager.hasWifiPermission()) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (null != info && info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;

    }

    /**
     * A key that is present returns the stored string even when it is empty. Otherwise the value
     * is "22" followed by the current millis, so 1234 ms gives "221234".
     */
    private static synchronized String generateIMEI() {
        if(MMKV.defaultMMKV().containsKey(DEVICE_REAL_IMEI)){
            return MMKV.defaultMMKV().getString(DEVICE_REAL_IMEI,"");
        }else {
            return "22" + System.currentTimeMillis();
        }
    }

    /**
     * A new identifier is generated only when none is stored. Generating one also marks OAID guest
     * login and then persists the identifier.
     */
    private static void setImei() {
        String imei = MMKV.defaultMMKV().getString(DEVICE_REAL_IMEI,"");
        if(StringUtils.isEmpty(imei)){
            imei = generateIMEI();
            setUseOaidGuestLogin();
            MMKV.defaultMMKV().putString(DEVICE_REAL_IMEI,imei);
        }
        CACHE.put(CACHE_KEY_IMIE, imei);
    }

    private static void setUseOaidGuestLogin() {
        MMKV.defaultMMKV().putBoolean(CACHE_KEY_USE_OAID_LOGIN, true);
        CACHE.put(CACHE_KEY_USE_OAID_LOGIN, true);
    }

    /**
     * Stored only in MMKV. getOaid returns "" until this is called.
     */
    public static void setOaid(String oaid) {
        MMKV.defaultMMKV().putString(DEVICE_OAID,oaid);
    }

    public static String getOaid(){
        if(!MMKV.defaultMMKV().contains(DEVICE_OAID)){
            return "";
        }else {
            return MMKV.defaultMMKV().getString(DEVICE_OAID,"");
        }
    }

    private static void setAndroidId(Activity activity) {
        if(!MMKV.defaultMMKV().getBoolean("PRIVACY_POLICY_MARK",false)){
            return;
        }
        // ANDROID_ID can be null, in which case getAndroidId returns "".
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        CACHE.put(CACHE_KEY_ANDROID_ID, androidId);
    }

    /**
     * The unique ID is an MD5 hash of the IMEI-like value, computed once and then reused. It is
     * written back to MMKV on every call.
     */
    private static void setUniqueId() {
        // 优先读取本地保存
        String uniqueId = MMKV.defaultMMKV().getString(DEVICE_UNIQUE_ID,"");
        if (StringUtils.isEmpty(uniqueId)) {
            uniqueId = MD5.md5(getImei());
        }
        CACHE.put(CACHE_KEY_UNIQUE_ID, uniqueId);
        // 保存本地
        MMKV.defaultMMKV().putString(DEVICE_UNIQUE_ID, uniqueId);
    }
}
