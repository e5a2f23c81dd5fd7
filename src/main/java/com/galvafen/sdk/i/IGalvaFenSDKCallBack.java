package com.galvafen.sdk.i;

/**
 * @Description: GalvaFenSDK回调接口
 */
public interface IGalvaFenSDKCallBack {
    /**
     * 初始化结果
     *
     * @param code
     * @param message
     */
    void onInitResult(int code, String message);

    /**
     * 登录结果
     *
     * @param code    1 成功 0 失败
     * @param userId  用户id
     * @param token   用户token
     * @param userExt 用户额外信息(字符串格式，返回给前端)
     * @param isAdult 是否已经实名认证
     */
    void onLoginResult(int code, String userId, String token, String userExt, boolean isAdult);

    /**
     * 实名认证结果
     *
     * @param code
     */
    void onUserAuthResult(int code);

    /**
     * 退出结果
     *
     * @param code 1 成功 0 失败
     */
    void onExitResult(int code);

    /**
     * 支付结果
     *
     * @param code    1 成功 0 失败
     * @param orderNo 订单号
     */
    void onPayResult(int code, String orderNo);

    /**
     * 服务器列表结果
     *
     * @param code 1 成功 0 失败
     */
    void onServerListResult(int code, String serverListInfo, String keyCode);

    /**
     * 账号登出回调
     *
     * @param code
     * @param message
     */
    void onLogoutResult(int code, String message);

    /**
     * Plain status values used by the code parameters where the docs say 1 is success and 0 is
     * failure.
     */
    int STATUS_SUCCESS = 1;
    int STATUS_FAIL = 0;

    //充值结果
    int CODE_PAY_SUCCESS = 100009;//充值成功
    int CODE_PAY_FAIL = 1000010; //充值失败
    int CODE_PAY_WAIT = 1000011; //等待充值结果
    int CODE_PAY_CANCEL = 1000012;//充值取消
    //实名认证回调
    int CODE_ANT_ADDICTION_EXISTENCE = 1000050; //未开启实名
    int CODE_ANT_ADDICTION_MINOR = 1000051;     //实名未成年
    int CODE_ANT_ADDICTION_ADULTHOOD = 1000054;  //实名成年
}
