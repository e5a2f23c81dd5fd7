/*
 * Default channel. login asks the server for a guest account keyed by this device's unique id and
 * reports the outcome through CoreInnerSDK.onResult. logout only clears the local user.
 * isSupportMethod answers from this class's own methods.
 */
package com.galvafen.sdk.p;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.CoreInnerSDK;
import com.galvafen.sdk.common.GalvaFenCode;
import com.galvafen.sdk.common.http.HttpManager;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.entity.GalvaFenUserModel;
import com.galvafen.sdk.http.CoreServerAPi;
import com.galvafen.sdk.i.IChannel;

import java.lang.reflect.Method;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 默认渠道：游客登录
 */
public class GalvaFenChannelSDK implements IChannel {

    public GalvaFenChannelSDK() {
    }

    @Override
    public void login() {
        HttpManager.create(CoreServerAPi.class)
                .guestLogin(DeviceUtils2.xyAppId(), DeviceUtils2.getUniqueId(), "" + DeviceUtils2.PACKAGE_ID())
                .enqueue(new Callback<JSONObject>() {
                    @Override
                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                        JSONObject body = response.body();
                        // Retrofit gives a null body for non-2xx responses, and a body without
                        // sdkUserID is also treated as a failed login.
                        if (body == null || !body.containsKey("sdkUserID")) {
                            LogUtils.e("guest login failed: " + response.code() + " " + body);
                            CoreInnerSDK.getInstance().onResult(GalvaFenCode.CODE_LOGIN_FAIL, "登录失败");
                            return;
                        }
                        GalvaFenUserModel user = body.toJavaObject(GalvaFenUserModel.class);
                        // The user is stored before the success result goes out, so result
                        // handlers can already read it.
                        CoreInnerSDK.getInstance().setUser(user);
                        CoreInnerSDK.getInstance().onResult(GalvaFenCode.CODE_LOGIN_SUCCESS, body.toJSONString());
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t) {
                        LogUtils.e("guest login failed", t);
                        // Covers network and conversion failures; the message may be null.
                        CoreInnerSDK.getInstance().onResult(GalvaFenCode.CODE_LOGIN_FAIL, t.getMessage());
                    }
                });
    }

    @Override
    public void logout() {
        // No server call is made.
        CoreInnerSDK.getInstance().setUser(null);
        CoreInnerSDK.getInstance().onResult(GalvaFenCode.CODE_LOGINOUT, "logout");
    }

    @Override
    public boolean isSupportMethod(String name) {
        // getDeclaredMethods lists only methods declared on the runtime class, not inherited ones;
        // for an instance of this class, "login", "logout" and "isSupportMethod" give true.
        for (Method method : getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
