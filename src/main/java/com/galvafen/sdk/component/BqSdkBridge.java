/*
 * Initialises an optional SDK purely through reflection, so this module has no compile-time link
 * to it. The constructor looks up GalvaFenBQSDK by name and keeps the object returned by its
 * static getInstance. initBqSdk later calls that object's init with the host Activity and the
 * remote settings, converted to a JSONObject. Every reflective step sits in a try that only logs,
 * so a missing class or method is written to the log and never thrown to the caller.
 */
package com.galvafen.sdk.component;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.CoreInnerSDK;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.ReflexUtils;

import java.lang.reflect.Method;

// 变局SDK桥接层：在不依赖变局任何类的前提下（通过反射解耦），桥接完成变局SDK的初始化

public class BqSdkBridge {

    /**
     * Lazily created by getInstance with double-checked locking; the field is volatile so a
     * thread outside the synchronized block sees the bridge only once it is fully built.
     */
    private static volatile BqSdkBridge instance;
    /**
     * Resolved only at runtime by Class.forName, which is why no import of this class is needed.
     */
    private final String bqClassName = "com.galvafen.bq.GalvaFenBQSDK";
    /**
     * Stays null when the class lookup or the getInstance call fails in the constructor.
     */
    private Object bqInstance;

    public static BqSdkBridge getInstance() {
        if (null == instance) {
            synchronized (BqSdkBridge.class) {
                if (null == instance) {
                    instance = new BqSdkBridge();
                }
            }
        }
        return instance;
    }

    public BqSdkBridge() {
        try {
            Class<?> bqSdkClass = Class.forName(bqClassName);
            Method method = bqSdkClass.getDeclaredMethod("getInstance");
            // A null receiver is used because getInstance is invoked as a static method.
            bqInstance = method.invoke(null);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    //获取传递到变局的参数
    private JSONObject getRemoteSettingJson() throws Exception {
        // Serialising to JSON text and parsing it back turns whatever getRemoteSetting returns
        // into a JSONObject, the type that init is looked up with.
        return JSONObject.parseObject(JSON.toJSONString(CoreInnerSDK.getInstance().getRemoteSetting()));
    }

    // 初始化XiYouBQSDK
    public void initBqSdk() {
        try {
            JSONObject remoteSettingJson = getRemoteSettingJson();
            // Reflection matches parameter types exactly, so the second type is JSONObject.class,
            // taken from the parsed value itself.
            Class[] parameterTypes =
                { Activity.class, remoteSettingJson.getClass(), };
            Object[] values =
                { CoreInnerSDK.getInstance().getContext(), remoteSettingJson };
            ReflexUtils.invokeMethod(bqInstance, "init", parameterTypes, values);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }
}
