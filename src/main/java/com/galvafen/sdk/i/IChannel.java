package com.galvafen.sdk.i;

import android.app.Activity;

/**
 * 渠道插件接口
 */
public interface IChannel extends ISDK {

    /**
     * PluginLoader looks these up with getField and sets them. Interface fields are static final:
     * on the JVM that set fails and PluginLoader logs it, so channels get the activity from
     * CoreInnerSDK.
     */
    Activity mActivity = null;
    IChannel mInstance = null;

    /**
     * Takes a bare method name; overloads and parameter types are not distinguished.
     */
    boolean isSupportMethod(String name);
}
