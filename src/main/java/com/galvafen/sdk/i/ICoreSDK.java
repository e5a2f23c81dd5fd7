/*
 * Core SDK operations: initialization with a result callback, client information, capability
 * checks for account center, logout and switch login, process exit, and forwarding of activity
 * results.
 */
package com.galvafen.sdk.i;

import android.app.Activity;
import android.content.Intent;

/**
 * SDK 核心接口：由 CoreInnerSDK 实现，经 GalvaFenGameSDK 的代理对外提供
 */
public interface ICoreSDK {

    void init(Activity activity, IGalvaFenSDKCallBack callBack);

    String getClientInfo();

    int getCurrFlag();

    boolean hasAccountCenter();

    boolean hasLogout();

    boolean hasSwitchLogin();

    void killProcess();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void requestAvailableServer();
}
