package com.galvafen.sdk.i;

import android.app.Activity;

/**
 * 渠道插件接口
 */
public interface IChannel extends ISDK {

    /**
     * PluginLoader looks these up with getField and tries to set them. Interface fields are static
     * final, so that set fails and PluginLoader only logs it; channels get the activity from
     * CoreInnerSDK instead.
     */
    Activity mActivity = null;
    IChannel mInstance = null;

    boolean isSupportMethod(String name);
}
