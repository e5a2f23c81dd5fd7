/*
 * Application-level hooks for base-context attachment, configuration changes, creation and
 * termination, called in place of the real Application's methods.
 */
package com.galvafen.sdk.i;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 接入游戏实现的 Application 代理，由 GalvaFenApplication 转发生命周期
 */
public interface IApplicationListener {

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration newConfig);

    void onProxyCreate();

    void onProxyTerminate();
}
