/*
 * Bridge from the SDK to the web page. It starts the SDK when the page asks, turns each SDK
 * callback and lifecycle step into a JSON event, and posts it on the main thread to the page's
 * onSdkResult handler. BridgeMessageHandler sets the WebView reference and onDestroy clears it;
 * events sent while it is null are dropped.
 */
package qld.android;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.utils.AndroidUiExecutorUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.i.IGalvaFenSDKCallBack;

import qld.android.utils.OaidHelper;
import qld.jsbridge.BridgeWebView;

/**
 * 壳与 SDK 之间的桥：SDK 回调和生命周期以 onSdkResult 发给页面
 */
public class AndroidCore implements IGalvaFenSDKCallBack {
    /**
     * Double-checked locking; volatile makes sure the published instance is fully constructed.
     */
    private static volatile AndroidCore instance;
    private BridgeWebView webView;

    public static AndroidCore get() {
        if (instance == null) {
            synchronized (AndroidCore.class) {
                if (instance == null) {
                    instance = new AndroidCore();
                }
            }
        }
        return instance;
    }

    public void setWebView(BridgeWebView webView) {
        this.webView = webView;
    }

    /**
     * 页面发来 init 后初始化 SDK
     */
    public void initialBySetting(Activity activity, String setting) {
        // The setting text is only logged. The OAID lookup starts before SDK init, and SDK init
        // gets this object as its callback.
        LogUtils.d("initialBySetting:" + setting);
        OaidHelper.obtainOaId(activity);
        GalvaFenGameSDK.getInstance().init(activity, this);
    }

    private JSONObject event(String name) {
        // An ordered JSONObject keeps insertion order, so "event" is always the first key:
        // onExitResult(1) sends {"event":"onExitResult","code":1}.
        JSONObject json = new JSONObject(true);
        json.put("event", name);
        return json;
    }

    private void send(final JSONObject json) {
        // Serialized on the calling thread, so later changes to the JSON object do not affect what
        // is sent.
        final String data = json.toJSONString();
        LogUtils.d("onSdkResult:" + data);
        // 主线程上立即发送：结束的页面在同一轮里 onStop 后即 onDestroy 清掉 WebView
        AndroidUiExecutorUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                // The field is read when the task runs, not when it is posted, so an event queued
                // before onDestroy is dropped.
                BridgeWebView view = webView;
                if (view != null) {
                    view.callHandler("onSdkResult", data, null);
                }
            }
        });
    }

    @Override
    public void onInitResult(int code, String message) {
        JSONObject json = event("onInitResult");
        json.put("code", code);
        json.put("message", message);
        send(json);
    }

    @Override
    public void onLoginResult(int code, String userId, String token, String userExt, boolean isAdult) {
        JSONObject json = event("onLoginResult");
        json.put("code", code);
        json.put("userId", userId);
        json.put("token", token);
        json.put("userExt", userExt);
        json.put("isAdult", isAdult);
        send(json);
    }

    @Override
    public void onUserAuthResult(int code) {
        JSONObject json = event("onUserAuthResult");
        json.put("code", code);
        send(json);
    }

    @Override
    public void onExitResult(int code) {
        JSONObject json = event("onExitResult");
        json.put("code", code);
        send(json);
    }

    @Override
    public void onPayResult(int code, String orderNo) {
        JSONObject json = event("onPayResult");
        json.put("code", code);
        json.put("orderNo", orderNo);
        send(json);
    }

    @Override
    public void onServerListResult(int code, String serverListInfo, String keyCode) {
        JSONObject json = event("onServerListResult");
        json.put("code", code);
        // serverListInfo and keyCode pass through as strings without being parsed.
        json.put("serverListInfo", serverListInfo);
        json.put("keyCode", keyCode);
        send(json);
    }

    @Override
    public void onLogoutResult(int code, String message) {
        JSONObject json = event("onLogoutResult");
        json.put("code", code);
        json.put("message", message);
        send(json);
    }

    public void onStart() {
        send(event("onStart"));
    }

    public void onResume() {
        send(event("onResume"));
    }

    public void onPause() {
        send(event("onPause"));
    }

    public void onStop() {
        send(event("onStop"));
    }

    public void onDestroy() {
        // Only the reference is cleared; later events are dropped until setWebView is called
        // again.
        webView = null;
    }
}
