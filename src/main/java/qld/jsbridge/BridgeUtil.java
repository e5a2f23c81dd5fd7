/*
 * String helpers for a JavaScript bridge. They build javascript: URLs that call the page bridge,
 * split return URLs into a function name and data, and inject script into a WebView.
 */
package qld.jsbridge;

import android.webkit.WebView;

import com.galvafen.sdk.common.utils.IOUtils;
import com.galvafen.sdk.common.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class BridgeUtil {
    public final static String YY_OVERRIDE_SCHEMA = "quleduo://";
    public final static String YY_RETURN_DATA = YY_OVERRIDE_SCHEMA + "return/";
    public final static String EMPTY_STR = "";
    public final static String UNDERLINE_STR = "_";
    public final static String SPLIT_MARK = "/";
    /**
     * Formats a callback id; for example "7" becomes JAVA_CB_7.
     */
    public final static String CALLBACK_ID_FORMAT = "JAVA_CB_%s";
    public final static String JAVASCRIPT_STR = "javascript:";
    public final static String JS_BRIDGE_PREFIX = JAVASCRIPT_STR + "GalvaFenJavascriptBridge.";
    /**
     * The message is placed inside single quotes in the JavaScript call.
     */
    public final static String JS_HANDLE_MESSAGE_FROM_JAVA = JS_BRIDGE_PREFIX + "_handleMessageFromNative('%s');";
    public final static String JS_FETCH_QUEUE_FROM_JAVA = JS_BRIDGE_PREFIX + "_fetchQueue();";

    /**
     * javascript:GalvaFenJavascriptBridge._fetchQueue(); -> _fetchQueue
     */
    public static String parseFunctionName(String jsUrl) {
        // Strips the bridge prefix and the trailing call with its arguments.
        return jsUrl.replace(JS_BRIDGE_PREFIX, EMPTY_STR).replaceAll("\\(.*\\);", EMPTY_STR);
    }

    /**
     * quleduo://return/_fetchQueue/[...] -> _fetchQueue
     */
    public static String getFunctionFromReturnUrl(String url) {
        // replace removes every occurrence of the return prefix, not only a leading one.
        String temp = url.replace(YY_RETURN_DATA, EMPTY_STR);
        int split = temp.indexOf(SPLIT_MARK);
        // Without a slash the whole remainder is the function name.
        return split < 0 ? temp : temp.substring(0, split);
    }

    /**
     * quleduo://return/_fetchQueue/[...] -> [...]
     */
    public static String getDataFromReturnUrl(String url) {
        String temp = url.replace(YY_RETURN_DATA, EMPTY_STR);
        int split = temp.indexOf(SPLIT_MARK);
        // Only the first slash splits, so the data keeps any later slashes:
        // return/_fetchQueue/["a/b"] gives ["a/b"]. With no slash the data is null.
        return split < 0 ? null : temp.substring(split + 1);
    }

    /**
     * 把 assets 中的 js 注入页面（整行注释去掉，各行连成一行）
     */
    public static void webViewLoadLocalJs(WebView view, String assetPath) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(view.getContext().getAssets().open(assetPath), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without newlines, so whole-line comments are dropped; otherwise
                // each would swallow the script after it.
                if (!line.matches("^\\s*//.*")) {
                    sb.append(line);
                }
            }
        } catch (IOException e) {
            LogUtils.e("读取 " + assetPath + " 失败", e);
            // On a read failure nothing is injected.
            return;
        } finally {
            IOUtils.close(reader);
        }
        view.loadUrl(JAVASCRIPT_STR + sb);
    }

    /**
     * 让页面的 window.open(url) 在当前页跳转，支付与应用链接由 shouldOverrideUrlLoading 接手
     */
    public static void webViewOverrideFunction(WebView view) {
        // Applies only to the page that is loaded now; a new page load needs it again.
        view.loadUrl(JAVASCRIPT_STR + "window.open=function(url){window.location.href=url;};");
    }
}
