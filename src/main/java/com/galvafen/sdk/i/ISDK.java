/*
 * Both calls default to doing nothing, so a channel overrides only what it supports.
 */
package com.galvafen.sdk.i;

/**
 * 渠道相关调用：GalvaFenGameSDK 把这些方法转给已加载的渠道
 */
public interface ISDK {

    default void login() {
    }

    default void logout() {
    }
}
