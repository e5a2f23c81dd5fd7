/*
 * Application class that loads listener classes named in manifest metadata and forwards the
 * attach, create, configuration-change and terminate events to them. attachBaseContext installs
 * MultiDex, initialises DeviceUtils2 and builds the listener list before forwarding. onCreate
 * moves old SharedPreferences data into MMKV and initialises the activity stack, core SDK and
 * database before the listeners run their own create step.
 */
package com.galvafen.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mmkv.MMKV;
import com.galvafen.sdk.common.database.holder.SQLiteDatabaseHolder;
import com.galvafen.sdk.common.manager.ActivityStack;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.component.GameDataSDK;
import com.galvafen.sdk.i.IApplicationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载配置的代理Application，并转发生命周期回调
 */
public class GalvaFenApplication extends Application {

    private static final String DEFAULT_PKG_NAME = "com.galvafen.sdk";

    /**
     * Filled once in attachBaseContext; every forwarding method checks that it is non-empty first.
     */
    private List<IApplicationListener> mListeners = new ArrayList<>();

    /**
     * Names starting with "." are taken as relative to com.galvafen.sdk.
     */
    private String formatClass(String className) {
        if (className.startsWith(".")) {
            return DEFAULT_PKG_NAME + className;
        } else {
            return className;
        }
    }

    private void importSpToMMKV() {
        SharedPreferences sp = getSharedPreferences("galvafen_sp_storage", Context.MODE_PRIVATE);
        // MMKV.initialize in onCreate has to come before this call. The old file is cleared only
        // when at least one entry was imported, so an empty store is left as it is.
        int count = MMKV.defaultMMKV().importFromSharedPreferences(sp);
        if (count > 0) {// 导入成功后，把老数据清除
            sp.edit().clear().commit();
        }
    }

    /**
     * 初始化代理类
     */
    private List<IApplicationListener> initProxyApplication() {
        String appListenerName = DeviceUtils2.getMateDataApplicationProxy();
        if (TextUtils.isEmpty(appListenerName)) {
            return mListeners;
        }
        try {
            // The metadata value lists class names separated by '#'. For example,
            // ".plugin.FirstListener#org.demo.SecondListener" yields
            // com.galvafen.sdk.plugin.FirstListener and org.demo.SecondListener, and each needs a
            // no-argument constructor reachable by newInstance.
            String[] listeners = appListenerName.split("#");
            for (String c : listeners) {
                Log.d("XiApplication", c);
                Class clazz = Class.forName(formatClass(c));
                mListeners.add((IApplicationListener) clazz.newInstance());
            }
        } catch (ClassNotFoundException e) {
            LogUtils.e("initProxyApplication", e);
        } catch (InstantiationException e) {
            LogUtils.e("initProxyApplication", e);
        } catch (IllegalAccessException e) {
            LogUtils.e("initProxyApplication", e);
        }

        return mListeners;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed first, before DeviceUtils2 and the reflective class loading below
        // touch code that may sit in a secondary dex.
        MultiDex.install(this);
        DeviceUtils2.init(this);
        this.mListeners = initProxyApplication();

        if (mListeners != null && !mListeners.isEmpty()) {
            for (IApplicationListener l : mListeners) {
                // Listeners receive the base context given to this method, not the Application
                // itself.
                l.onProxyAttachBaseContext(base);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mListeners != null && !mListeners.isEmpty()) {
            for (IApplicationListener l : mListeners) {
                l.onProxyConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        MMKV.initialize(this);
        importSpToMMKV();

        ActivityStack.init(this);
        CoreInnerSDK.getInstance().setApplication(this);
        SQLiteDatabaseHolder.getInstance().init(this);

        GameDataSDK.getInstance().addTag(1000, true);

        if (mListeners != null && !mListeners.isEmpty()) {
            for (IApplicationListener l : mListeners) {
                l.onProxyCreate();
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (mListeners != null && !mListeners.isEmpty()) {
            for (IApplicationListener l : mListeners) {
                l.onProxyTerminate();
            }
        }
    }
}
