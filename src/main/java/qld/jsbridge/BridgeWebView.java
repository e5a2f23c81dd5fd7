/*
 * Hosts a page and exchanges Message objects with its script as JSON. Native calls are escaped
 * into a javascript: URL and loaded on the main thread. The page's queued messages are pulled by
 * loading a fetch script, whose result comes back later as a return URL. While startupMessage is
 * non-null, outgoing messages collect there instead of being dispatched. responseCallbacks links
 * both directions: it holds callbacks awaiting a page reply, keyed by callback id, and the
 * callback awaiting the fetch script's return, keyed by function name.
 */
package qld.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.galvafen.sdk.common.utils.AndroidUiExecutorUtils;
import com.galvafen.sdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏页面 WebView：通过 quleduo:// 协议与页面的 GalvaFenJavascriptBridge 互通消息
 */
public class BridgeWebView extends WebView {
    /**
     * Entries are removed when used, so a second reply carrying the same id finds nothing and is
     * ignored.
     */
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
    /**
     * Receives every page message that is not a reply; with none set, those messages are dropped
     * and their callbacks are never answered.
     */
    private BridgeHandler defaultHandler;
    private ResponseActivity responseActivity;
    // 页面加载完成前的消息先存着，由 BridgeWebViewClient 在 onPageFinished 时发出并置空
    private List<Message> startupMessage = new ArrayList<Message>();
    /**
     * Counter for callback ids; combined with the current time, it keeps two ids made in the same
     * millisecond apart.
     */
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // The whole bridge runs through javascript: URLs, so the page can only answer with script
        // enabled.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public void setResponseActivity(ResponseActivity responseActivity) {
        this.responseActivity = responseActivity;
    }

    /**
     * Forwards the action straight to the host; without a ResponseActivity set, the call does
     * nothing.
     */
    public void handlerCustomerResponse(ResponseActivity.Action action, String data) {
        if (responseActivity != null) {
            responseActivity.immediatelyHandle(action, data);
        }
    }

    public List<Message> getStartupMessage() {
        return startupMessage;
    }

    /**
     * Passing null switches queueMessage to sending at once, so this is how startup buffering
     * ends.
     */
    public void setStartupMessage(List<Message> startupMessage) {
        this.startupMessage = startupMessage;
    }

    /**
     * 调用页面注册的 handler，callBack 不为空时等待页面回应
     */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        Message m = new Message();
        m.setData(data);
        m.setHandlerName(handlerName);
        // Only calls that expect an answer get a callback id; the page replies with it as
        // responseId, which handleQueue looks up. Example: the third such call at time T gets an
        // id formatted from "3", UNDERLINE_STR and T.
        if (callBack != null) {
            String callbackId = String.format(BridgeUtil.CALLBACK_ID_FORMAT,
                    (++uniqueId) + BridgeUtil.UNDERLINE_STR + System.currentTimeMillis());
            responseCallbacks.put(callbackId, callBack);
            m.setCallbackId(callbackId);
        }
        queueMessage(m);
    }

    /**
     * Replies built in handleQueue also pass through here, so they are buffered the same way
     * before startup ends.
     */
    private void queueMessage(Message m) {
        if (startupMessage != null) {
            startupMessage.add(m);
        } else {
            dispatchMessage(m);
        }
    }

    public void dispatchMessage(Message m) {
        // 放进 js 单引号字符串；javascript: 地址会被百分号解码，所以 % 也要转义
        String json = m.toJson()
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029")
                .replace("%", "%25");
        // Example of the escaping: data 50% is sent as 50%25, which the URL decoding turns back
        // into 50% before the script sees it, and a single quote becomes \' so it cannot close the
        // string.
        final String command = String.format(BridgeUtil.JS_HANDLE_MESSAGE_FROM_JAVA, json);
        AndroidUiExecutorUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                loadUrl(command);
            }
        });
    }

    /**
     * 页面有消息排队（quleduo://__QUEUE_MESSAGE__/），取回并逐条处理
     */
    public void flushMessageQueue() {
        // Nothing is returned here; the fetch script's result reaches handleQueue later, through
        // handlerReturnData.
        AndroidUiExecutorUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                loadUrl(BridgeUtil.JS_FETCH_QUEUE_FROM_JAVA, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        handleQueue(data);
                    }
                });
            }
        });
    }

    /**
     * Unparsable text is logged and dropped, and a null list is ignored, so a bad fetch leaves
     * pending callbacks untouched.
     */
    private void handleQueue(String data) {
        List<Message> list;
        try {
            list = Message.toArrayList(data);
        } catch (Exception e) {
            LogUtils.e("消息队列解析失败:" + data, e);
            return;
        }
        if (list == null) {
            return;
        }
        for (Message m : list) {
            String responseId = m.getResponseId();
            // A message with a responseId answers an earlier callHandler; its callback is removed
            // so it fires at most once, and the message is not also passed to defaultHandler.
            if (!TextUtils.isEmpty(responseId)) {
                CallBackFunction function = responseCallbacks.remove(responseId);
                if (function != null) {
                    function.onCallBack(m.getResponseData());
                }
                continue;
            }
            final String callbackId = m.getCallbackId();
            // Each request gets its own responder holding that request's callbackId; when the page
            // sent no id, answering does nothing.
            CallBackFunction responseFunction = new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    if (TextUtils.isEmpty(callbackId)) {
                        return;
                    }
                    Message responseMsg = new Message();
                    responseMsg.setResponseId(callbackId);
                    responseMsg.setResponseData(data);
                    queueMessage(responseMsg);
                }
            };
            if (defaultHandler != null) {
                defaultHandler.handler(m.getData(), responseFunction);
            }
        }
    }

    /**
     * The callback is registered under the function name parsed from the script URL before
     * loading, so the return URL can find it.
     */
    private void loadUrl(String jsUrl, CallBackFunction returnCallback) {
        responseCallbacks.put(BridgeUtil.parseFunctionName(jsUrl), returnCallback);
        loadUrl(jsUrl);
    }

    /**
     * quleduo://return/<函数名>/<数据>：交给等待该函数返回的回调
     */
    public void handlerReturnData(String url) {
        // The name parsed here has to match the one parseFunctionName produced in loadUrl; an
        // unknown or already used name is ignored.
        String functionName = BridgeUtil.getFunctionFromReturnUrl(url);
        CallBackFunction function = responseCallbacks.remove(functionName);
        if (function != null) {
            function.onCallBack(BridgeUtil.getDataFromReturnUrl(url));
        }
    }
}
