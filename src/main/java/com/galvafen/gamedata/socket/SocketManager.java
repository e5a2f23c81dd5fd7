/*
 * Holds at most one OkHttp WebSocket to the data URL. send connects on demand, the listener's
 * close and failure callbacks clear the reference so the next send opens a new socket, and close
 * shuts it down. All access to the reference is synchronized on the singleton.
 */
package com.galvafen.gamedata.socket;

import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.http.HttpManager;
import com.galvafen.sdk.common.utils.LogUtils;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 数据 WebSocket：首次发送时连接，失败或关闭后下次发送重连。
 */
public class SocketManager {

    private static SocketManager instance;

    private WebSocket webSocket;

    public static synchronized SocketManager getInstance() {
        if (instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }

    private final WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket ws, Response response) {
            LogUtils.d("WebSocket open");
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            LogUtils.d("WebSocket message:" + text);
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            LogUtils.d("WebSocket closed:" + code);
            forget(ws);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            LogUtils.e("WebSocket failure", t);
            forget(ws);
        }
    };

    private synchronized void forget(WebSocket ws) {
        // The identity check keeps a late callback from an old socket from clearing a newer one
        // opened since.
        if (webSocket == ws) {
            webSocket = null;
        }
    }

    /**
     * @return true when the message was queued (OkHttp holds it until the socket is open)
     */
    public synchronized boolean send(String message) {
        if (webSocket == null) {
            Request request = new Request.Builder().url(Constant.DATA.URL.WEB_SOCKET).build();
            // Connecting is asynchronous, but the socket can be used at once because OkHttp queues
            // messages until it opens.
            webSocket = HttpManager.getClient().newWebSocket(request, listener);
        }
        // OkHttp returns false when the socket has failed or is closing, or when its outgoing
        // queue is full.
        return webSocket.send(message);
    }

    public synchronized void close() {
        if (webSocket != null) {
            // 1000 is the normal-closure status. The reference is cleared at once instead of
            // waiting for onClosed.
            webSocket.close(1000, null);
            webSocket = null;
        }
    }
}
