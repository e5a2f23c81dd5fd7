/*
 * Shows the privacy policy screen and stores the user's consent flag. show loads
 * xy_privacy_policy.html from assets and replaces the <permissiondescribe> placeholder with text
 * built by getPermissionDescribe from every top-level asset ending in .permission. It then starts
 * MainActivity for a result with that HTML. Consent is a boolean under PRIVACY_POLICY_MARK in the
 * default MMKV store.
 */
package com.galvafen.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.tencent.mmkv.MMKV;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.view.MainActivity;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Privacy policy-related classes
 */

public class PrivacyPolicyManager {
    final static String PRIVACY_POLICY_MARK = "PRIVACY_POLICY_MARK";
    final static String LOCAL_POLICY_NAME = "xy_privacy_policy.html";

    /**
     * Displays the user privacy policy.
     *
     * @param activity activity
     * @return Always true.
     */
    public static boolean show(Activity activity, int requestCode) {
        String html = DeviceUtils2.getAssetConfigs(activity, LOCAL_POLICY_NAME);
        if (TextUtils.isEmpty(html)) {
            // Storing false here makes isShowed true and isAgreePrivacyPolicy false; the method
            // then carries on rather than returning.
            setAgreePrivacyPolicy(activity, false);
        }
        // 复写html
        html = html.replace("<permissiondescribe>", getPermissionDescribe(activity));
        // 打开隐私政策页面
        Intent intent = new Intent(activity, MainActivity.class);
        // The whole rendered HTML travels inside the Intent extra.
        intent.putExtra("BUNDLE_PRIVACY_POLICY_HTML", html);
        intent.putExtra("MAIN_ACTION_MAKE", 1003);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    public static boolean isAgreePrivacyPolicy(Context context) {
        // Returns false until a value has been stored.
        return MMKV.defaultMMKV().getBoolean(PRIVACY_POLICY_MARK, false);
    }

    public static void setAgreePrivacyPolicy(Activity activity, boolean value) {
        MMKV.defaultMMKV().putBoolean(PRIVACY_POLICY_MARK, value);
    }

    public static boolean isShowed(Context context) {
        // Reports only whether the key exists, so a stored false also counts as shown.
        return MMKV.defaultMMKV().contains(PRIVACY_POLICY_MARK);
    }

    public static String getPermissionDescribe(Activity activity) {
        try {
            Map<String, String> permission = new LinkedHashMap<>();
            // list("") returns only top-level asset entries; files in asset subdirectories are not
            // read.
            String[] names = activity.getAssets().list("");
            // 读取所有permission文件
            for (String name : names) {
                if (name.endsWith(".permission")) {
                    // 反序列化
                    String data = DeviceUtils2.getAssetConfigs(activity, name);
                    if (!TextUtils.isEmpty(data)) {
                        // A key repeated in a later file overwrites the value but keeps its first
                        // position in the LinkedHashMap; OrderedField keeps each file's own key
                        // order.
                        permission.putAll(
                                JSON.parseObject(data, new LinkedHashMapTypeReference(), Feature.OrderedField));
                    }
                }
            }
            // Android 10及以上删除READ_PHONE_STATE这个权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // For example, on API 29
                // {"android.permission.CAMERA":"<p>Camera</p>","android.permission.READ_PHONE_STATE":"<p>Phone</p>"}
                // yields just "<p>Camera</p>".
                permission.remove("android.permission.READ_PHONE_STATE");
            }
            // 获取所有键的集合
            String[] keys = new String[permission.size()];
            permission.keySet().toArray(keys);
            // 添加权限描述
            StringBuffer permissDescribe = new StringBuffer();
            for (String key : keys) {
                // Values are joined with no separator, so each description carries its own markup.
                permissDescribe.append(permission.get(key));
            }
            return permissDescribe.toString();
        } catch (IOException e) {
            LogUtils.e("读取配置文件异常，请检查配置文件");
            // Only IOException is handled here: test devices get it rethrown, others get an empty
            // description. A malformed file raises fastjson's runtime JSONException, which passes
            // through.
            if (DeviceUtils2.isTestDevices()) {
                throw new RuntimeException(e);
            }
        }
        return "";
    }
}
