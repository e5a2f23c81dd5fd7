/*
 * Declares the SDK's callback and result codes as int constants on a source-retention annotation,
 * which is dropped at compile time while its constants are inlined into callers.
 */
package com.galvafen.sdk.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface GalvaFenCode {

    int CODE_EXIT = -1; // 退出游戏

    int CODE_LOGINOUT = 1000016; // 登出

    int CODE_INIT_SUCCESS = 100001; // 初始化成功回调

    int CODE_INIT_FAIL = 100002;// 初始化失败回调

    int CODE_LOGIN_SUCCESS = 100003;// 登录成功回调

    int CODE_LOGIN_FAIL = 100004; // 登录失败回调

    int CODE_LOGIN_CANCEL = 100005; // 取消登录回调

    int CODE_PAY_SUCCESS = 100009; // 支付成功回调

    /**
     * Six-digit and seven-digit codes coexist here; all sixteen values are distinct ints.
     */
    int CODE_PAY_FAIL = 1000010; // 支付失败回调

    int CODE_PAY_WAIT = 1000011;// 支付等待回调

    int CODE_PAY_CANCEL = 1000012; // 取消支付回调

    int CODE_QUERY_AUTHENTICATION_ADULTHOOD = 1000054; // 已成年

    int CODE_QUERY_AUTHENTICATION_MINOR = 1000051; // 未成年

    int CODE_QUERY_AUTHENTICATION_EXISTENCE = 1000050; // 已存在防沉迷

    int CODE_SERVER_FAIL = 1000025; // 服务器内部错误

    int CODE_SERVER_SUCCESS = 1000026; // 服务器请求成功
}
