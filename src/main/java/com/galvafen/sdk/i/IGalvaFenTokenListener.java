package com.galvafen.sdk.i;

/**
 * 用户变化监听，通过 EventObjectManager 注册；用户为空时收到 "null"
 */
public interface IGalvaFenTokenListener {

    /**
     * Check for the text "null" before parsing userJson as an object.
     */
    void onUserChanged(String userJson);
}
