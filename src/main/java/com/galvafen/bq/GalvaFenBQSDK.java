/*
 * A lazily created singleton loads the analytics plugins whose classes are present and configures
 * each one from the device's SDK params and the given JSON. It then forwards activity resume/pause
 * and each logged-in user to them. init registers the instance as a listener with
 * EventObjectManager and a lifecycle callback with ActivityLifeCycleManager after the plugin loop.
 * Each further call loads the plugins and registers again.
 */
package com.galvafen.bq;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.bq.common.IBQPlugin;
import com.galvafen.bq.entity.TrackingUser;
import com.galvafen.sdk.common.manager.EventObjectManager;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.ReflexUtils;
import com.galvafen.sdk.common.utils.StringUtils;
import com.galvafen.sdk.i.IActivityLifeCycle;
import com.galvafen.sdk.i.IGalvaFenTokenListener;
import com.galvafen.sdk.manager.ActivityLifeCycleManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

// 变局SDK：加载存在的数据上报插件并转发生命周期和登录（由 BqSdkBridge 反射调用）
public class GalvaFenBQSDK implements IGalvaFenTokenListener {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile GalvaFenBQSDK instance;

    // 支持的插件，类存在才加载
    private final String[] pluginClassNames = {"com.galvafen.bq.p.DataTouTiao"};
    /**
     * Copy-on-write, so lifecycle and user callbacks can iterate while init is still adding
     * plugins.
     */
    private final List<IBQPlugin<?>> plugins = new CopyOnWriteArrayList<>();

    public static GalvaFenBQSDK getInstance() {
        if (null == instance) {
            synchronized (GalvaFenBQSDK.class) {
                if (null == instance) {
                    instance = new GalvaFenBQSDK();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity, JSONObject json) {
        for (String className : pluginClassNames) {
            if (!ReflexUtils.hasClassByName(className)) {
                continue;
            }
            try {
                // Needs a public no-arg constructor. A plugin is added only after its init
                // succeeds; a failure is logged and the other plugins still load.
                IBQPlugin<?> plugin = (IBQPlugin<?>) Class.forName(className).getDeclaredConstructor().newInstance();
                initPlugin(plugin, activity, json);
                plugins.add(plugin);
            } catch (Exception e) {
                LogUtils.e("GalvaFenBQSDK init plugin failed:" + className, e);
            }
        }
        EventObjectManager.getInstance().register(this);
        // Of the callbacks, only resume and pause are forwarded, for whichever activity the
        // manager reports.
        ActivityLifeCycleManager.getInstance().register(new IActivityLifeCycle() {
            @Override
            public void onCreate(Activity activity) {
            }

            @Override
            public void onStart(Activity activity) {
            }

            @Override
            public void onResume(Activity activity) {
                for (IBQPlugin<?> plugin : plugins) {
                    plugin.onResume();
                }
            }

            @Override
            public void onPause(Activity activity) {
                for (IBQPlugin<?> plugin : plugins) {
                    plugin.onPause();
                }
            }

            @Override
            public void onStop(Activity activity) {
            }

            @Override
            public void onDestroy(Activity activity) {
            }

            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            }

            @Override
            public void onNewIntent(Activity activity, Intent intent) {
            }
        });
    }

    // 登录用户交给各插件的登录上报；登出（无用户）不上报
    @Override
    public void onUserChanged(String userJson) {
        JSONObject user = JSON.parseObject(userJson);
        if (user == null || StringUtils.isEmpty(user.getString("sdkUserID"))) {
            return;
        }
        // Only accountId is set; loginMethod stays null.
        TrackingUser trackingUser = new TrackingUser();
        trackingUser.setAccountId(user.getString("sdkUserID"));
        for (IBQPlugin<?> plugin : plugins) {
            plugin.setTrackingLogin(trackingUser);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void initPlugin(IBQPlugin<T> plugin, Activity activity, JSONObject json) {
        Map<String, String> sdkParams = DeviceUtils2.getSdkParams();
        plugin.init(activity, plugin.transformConfig(activity, sdkParams, json));
    }
}
