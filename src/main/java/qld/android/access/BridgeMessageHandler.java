/*
 * Dispatches each page message by its action. init goes through the host's ResponseActivity, login
 * and logout go to the SDK as ISDK, serverList, clientInfo and support go to the ICoreSDK, and
 * roleData goes to GalvaFenGameData. Only clientInfo and support answer through the callback;
 * other results reach the page as events from AndroidCore.
 */
package qld.android.access;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.gamedata.GalvaFenGameData;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.bean.UserExtraData;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.i.ICoreSDK;
import com.galvafen.sdk.i.ISDK;

import qld.android.AndroidCore;
import qld.android.access.conf.Setting;
import qld.jsbridge.BridgeHandler;
import qld.jsbridge.BridgeWebView;
import qld.jsbridge.CallBackFunction;
import qld.jsbridge.ResponseActivity;

/**
 * 处理页面发来的消息 {"action": ..., "data": ...}
 */
public class BridgeMessageHandler implements BridgeHandler {
    public BridgeMessageHandler(BridgeWebView webView, Activity activity) {
        // Registers the page WebView so AndroidCore can send SDK events back to it.
        AndroidCore.get().setWebView(webView);
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        LogUtils.d("页面消息:" + data);
        try {
            JSONObject message = JSON.parseObject(data);
            String action = message.getString("action");
            // getString returns a nested object as its JSON text, which roleData parses again.
            String dataString = message.getString("data");
            ICoreSDK sdk = GalvaFenGameSDK.getInstance();
            if ("init".equals(action)) {
                // Setting must hold a ResponseActivity before the page sends init; otherwise the
                // resulting exception is only logged.
                Setting.getInstance().getResponseActivity().immediatelyHandle(ResponseActivity.Action.SETTING, dataString);
            } else if ("login".equals(action)) {
                ((ISDK) sdk).login();
            } else if ("logout".equals(action)) {
                ((ISDK) sdk).logout();
            } else if ("serverList".equals(action)) {
                sdk.requestAvailableServer();
            } else if ("clientInfo".equals(action)) {
                function.onCallBack(sdk.getClientInfo());
            } else if ("support".equals(action)) {
                JSONObject support = new JSONObject(true);
                support.put("accountCenter", sdk.hasAccountCenter());
                support.put("logout", sdk.hasLogout());
                support.put("switchLogin", sdk.hasSwitchLogin());
                // Example reply: {"accountCenter":false,"logout":true,"switchLogin":false}.
                function.onCallBack(support.toJSONString());
            } else if ("roleData".equals(action)) {
                GalvaFenGameData.getInstance().addGameDataEvent(JSON.parseObject(dataString, UserExtraData.class));
            } else {
                LogUtils.d("未知的页面消息 action:" + action);
            }
        } catch (Exception e) {
            // Malformed JSON, a null message or a failed cast ends up here, and the page gets no
            // reply.
            LogUtils.e("页面消息处理失败:" + data, e);
        }
    }
}
