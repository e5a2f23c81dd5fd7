/*
 * Routes each result code from the SDK to the matching method of the game's callback. The result
 * string is passed through unchanged, except on login success, where it is parsed as JSON into
 * user id, token, extension and adult flag. Codes without a case are only logged.
 */
package com.galvafen.sdk.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.common.GalvaFenCode;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.i.IGalvaFenSDKCallBack;

/**
 * Turns the SDK's GalvaFenCode results into calls on the game's callback.
 */
public class XYCallbackHolder {

    private final IGalvaFenSDKCallBack callBack;

    public XYCallbackHolder(IGalvaFenSDKCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Init success and init failure share one call, so the game tells them apart by the code it
     * receives.
     */
    public void dispatch(int code, String result) {
        LogUtils.i("dispatch code:" + code + ", result:" + result);
        switch (code) {
            case GalvaFenCode.CODE_INIT_SUCCESS:
            case GalvaFenCode.CODE_INIT_FAIL:
                callBack.onInitResult(code, result);
                break;
            case GalvaFenCode.CODE_LOGIN_SUCCESS:
                // result is the user JSON the server answered
                JSONObject user = JSON.parseObject(result);
                // fastjson's getBooleanValue gives false when isAdult is missing, while the
                // getString calls give null for missing keys.
                callBack.onLoginResult(IGalvaFenSDKCallBack.STATUS_SUCCESS, user.getString("sdkUserID"),
                        user.getString("token"), user.getString("userExt"), user.getBooleanValue("isAdult"));
                break;
            case GalvaFenCode.CODE_LOGIN_FAIL:
                // A failed login carries no user data, so every field is null and the adult flag
                // is false.
                callBack.onLoginResult(IGalvaFenSDKCallBack.STATUS_FAIL, null, null, null, false);
                break;
            case GalvaFenCode.CODE_LOGINOUT:
                callBack.onLogoutResult(IGalvaFenSDKCallBack.STATUS_SUCCESS, result);
                break;
            case GalvaFenCode.CODE_SERVER_SUCCESS:
                // The third argument is the code itself as text, for example "…" becomes
                // String.valueOf(code).
                callBack.onServerListResult(IGalvaFenSDKCallBack.STATUS_SUCCESS, result, String.valueOf(code));
                break;
            case GalvaFenCode.CODE_SERVER_FAIL:
                callBack.onServerListResult(IGalvaFenSDKCallBack.STATUS_FAIL, result, String.valueOf(code));
                break;
            default:
                LogUtils.i("unhandled code:" + code);
                break;
        }
    }
}
