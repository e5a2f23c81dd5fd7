/*
 * Routes navigation in the bridge web view. Payment pages and payment-app links go to a separate
 * pay web view. Bridge-scheme URLs become return-data handling or a message-queue flush, other
 * non-HTTP URLs are reported as SKIP, and HTTP(S) falls through to default loading. After each
 * page finishes, the client writes the device's unique id into localStorage, dispatches queued
 * startup messages once and reports COMPLETE. Load errors are reported as ERROR, and all results
 * reach the activity through BridgeWebView.handlerCustomerResponse.
 */
package qld.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import qld.android.utils.UrlUtils;

public class BridgeWebViewClient extends WebViewClient {
    private BridgeWebView webView;
    private WebView payWebView;
    /**
     * The constructor replaces this default, and the value is sent as the Referer header when a
     * payment page loads.
     */
    private String requestReferer = "http://app.example";
    public BridgeWebViewClient(BridgeWebView webView, WebView payWebView, Button shutPayPage, String requestReferer, Activity activity) {
        this.webView = webView;
        this.payWebView = payWebView;
        this.requestReferer = requestReferer;
    }

    /**
     * The id is embedded as a JavaScript string literal; from KitKat on it is run with
     * evaluateJavascript, while older versions run the same statement through a javascript: URL
     * load.
     */
    private void writeDeviceId(Context context) {
        String uniqueId = DeviceUtils2.getUniqueId();
        String callbackJs = "window.localStorage.setItem('galvafen:uuid','" + uniqueId + "');";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(callbackJs, null);
        } else {
            String js = "javascript:localStorage.setItem('galvafen:uuid','" + uniqueId + "');";
            webView.loadUrl(js);
        }
    }

    /**
     * Hook for subclasses: returning true claims an HTTP(S) URL before default handling, and this
     * base version never does.
     */
    protected boolean onCustomShouldOverrideUrlLoading(String url) {
        return false;
    }

    protected void onCustomPageFinished(WebView webView, String url) {
        this.webView.handlerCustomerResponse(ResponseActivity.Action.COMPLETE, url);
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        super.onPageFinished(webView, s);
        LogUtils.d("onPageFinished:" + s);
        writeDeviceId(this.webView.getContext());

        // Startup messages are dispatched in list order and the list is then cleared, so they go
        // out on the first finished page only.
        if (this.webView.getStartupMessage() != null) {
            for (Message m : this.webView.getStartupMessage()) {
                this.webView.dispatchMessage(m);
            }
            this.webView.setStartupMessage(null);
        }

        // Runs last, so the page already has its device id and startup messages when COMPLETE is
        // reported.
        onCustomPageFinished(webView, s);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        this.webView.handlerCustomerResponse(ResponseActivity.Action.ERROR, failingUrl);
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request-based overload forwards to the string overload so both API levels share one
        // routing path.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

     @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        LogUtils.d("game shouldOverrideUrlLoading url:" + url);
        // Checked before decoding, so payment URLs reach the pay view in their encoded form with
        // the configured Referer.
        if (UrlUtils.isPayUrl(url)) {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", requestReferer);
            payWebView.loadUrl(url, extraHeaders);
            return true;
        }

        if (UrlUtils.isAppJumpUrl(url)) {
            payWebView.loadUrl(url);
            return true;
        }

        // If UTF-8 decoding throws, the raw URL is kept and routing continues with it.
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The return prefix is longer than the general bridge prefix and also matches it, so it
        // must be tested first.
        if (url.startsWith("quleduo://return/")) {
            this.webView.handlerReturnData(url);
            return true;
        } else if (url.startsWith("quleduo://")) {
            this.webView.flushMessageQueue();
            return true;
        } else {
            // Any other scheme is handed to the activity as SKIP and is never loaded in this view.
            if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                this.webView.handlerCustomerResponse(ResponseActivity.Action.SKIP, url);
                return true;
            }
        }
        // Only HTTP(S) URLs reach this point.
        return onCustomShouldOverrideUrlLoading(url) || super.shouldOverrideUrlLoading(webView, url);
    }
}
