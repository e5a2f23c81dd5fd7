/*
 * Hosts an H5 game in a BridgeWebView and launches it with a BridgeWebViewClient. onCreate binds
 * the views and a pay web view, initialises the device and lifecycle helpers, and loads the
 * configured game entry when a network is available. The client reports page events to
 * HandleResponseActivity, which shows errors, reveals the game and injects the bridge script,
 * applies settings, or launches external apps for SKIP URLs. Payment pages load in the pay web
 * view, whose own client opens payment-app links. Lifecycle callbacks go to AndroidCore, and a QQ
 * login return arriving in onNewIntent is reloaded with the saved redirect parameters.
 */
package qld.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.SpriteFactory;
import com.github.ybq.android.spinkit.Style;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.manager.ActivityLifeCycleManager;

import qld.android.AndroidCore;
import qld.android.access.BridgeMessageHandler;
import qld.android.access.conf.Setting;
import qld.android.utils.UrlUtils;
import qld.jsbridge.BridgeUtil;
import qld.jsbridge.BridgeWebView;
import qld.jsbridge.BridgeWebViewClient;
import qld.jsbridge.ResponseActivity;

public class MainActivity extends Activity {

    /**
     * Exit status passed to System.exit by the exit dialog's confirm button.
     */
    final static int PASSED = 0;
    TextView skvLabel;
    SpinKitView skvMain;
    String gameLoc;
    /**
     * Static, so the value saved by handleSkipActivity when the login app is launched is still
     * there when the callback arrives in onNewIntent; it stays empty until then.
     */
    static String REDIRECT_URI = "";
    BridgeWebView webView;
    private WebView payWeb;
    private Button shutPayPage;

    /**
     * Must run after the views are bound; the default handler and response activity are set before
     * loadUrl so the first page's events reach this activity.
     */
    private void h5PageBoot() {

        this.webView.setDefaultHandler(new BridgeMessageHandler(this.webView, this));
        this.webView.setResponseActivity(new HandleResponseActivity());

        /*
         web页面 js文件加载
        */
        gameLoc = DeviceUtils2.getT("galvafen_game_entry", "");
        LogUtils.d("loading url:" + gameLoc);

        // An empty entry means there is no game to load, so the user is offered the exit dialog.
        if (gameLoc.isEmpty()) {
            showExitDialog();
        }

        // gameLoc also serves as the Referer the client sends with payment pages.
        this.webView.setWebViewClient(new BridgeWebViewClient(this.webView, payWeb, shutPayPage, gameLoc, this));
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are a per-WebView switch added in Lollipop; earlier versions rely on
        // the global accept flag alone.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(this.webView, true);
        }
        this.webView.loadUrl(gameLoc);

        // Setting gets its own HandleResponseActivity instance, and both instances call back into
        // this activity.
        Setting.getInstance().setResponseActivity(new HandleResponseActivity());
    }

    private void handleErrorDialog() {
        Toast.makeText(this, GalvaFenResourceUtils.getString(this, "qld_load_error"), Toast.LENGTH_LONG).show();
    }

    private void initial() {
        showWaitLoading();
        
        // Without a network the spinner keeps its no-network label and the game is not loaded;
        // nothing here retries.
        if (!isNetworkConnected(this)) {
            skvLabel.setText(GalvaFenResourceUtils.getString(this, "qld_no_network"));
            return;
        }
        h5PageBoot();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(GalvaFenResourceUtils.getLayout(this, "activity_jsbridge_main"));

        this.skvMain = this.findViewById(GalvaFenResourceUtils.getId(this, "qld_main_skv"));
        this.skvLabel = this.findViewById(GalvaFenResourceUtils.getId(this, "qld_main_skv_label"));
        this.webView = this.findViewById(GalvaFenResourceUtils.getId(this, "bwv_main"));
        this.payWeb = this.findViewById(GalvaFenResourceUtils.getId(this, "pay_webview"));
        this.shutPayPage = this.findViewById(GalvaFenResourceUtils.getId(this, "close_pay_web"));
        // Closing replaces the pay page with placeholder text so the old payment page is not shown
        // again, then hides the view and the button.
        this.shutPayPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payWeb.loadData("loading....", "text/html", "utf-8");
                payWeb.setVisibility(View.GONE);
                shutPayPage.setVisibility(View.GONE);
            }
        });
        payWeb.setWebViewClient(payWebClient);
        payWeb.getSettings().setJavaScriptEnabled(true);

        // Initialised before initial(), because h5PageBoot reads the game entry through
        // DeviceUtils2.
        DeviceUtils2.init(this);
        ActivityLifeCycleManager.getInstance().init(this);
        initial();
    }

    @Override
    protected void onDestroy() {
        LogUtils.d("H5Shell onDestroy");
        AndroidCore.get().onDestroy();
        if (webView != null) {
            // The view is blanked, its history cleared and it is detached from its parent before
            // destroy(); the field is then nulled so onKeyDown and qqAuthCallBack skip it.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private void onWebViewBackLogic() {
        WebBackForwardList webBackForwardList = webView.copyBackForwardList();
        if (webBackForwardList == null || webBackForwardList.getSize() == 0) {
            return;
        }

        // The previous history item is compared by URL with the current one to decide between
        // leaving and going back.
        int currentIndex = webBackForwardList.getCurrentIndex();
        WebHistoryItem currentItem = webBackForwardList.getItemAtIndex(currentIndex);
        WebHistoryItem backItem = webBackForwardList.getItemAtIndex(currentIndex - 1);

        if (currentItem == null || backItem == null) {
            return;
        }
        // For example, history [entry, entry] at the last index shows the exit dialog, while
        // [entry, payment page] goes back to the entry with a notice that the game will restart.
        if (currentItem.getUrl().equals(backItem.getUrl())) {
            showExitDialog();
        } else {
            Toast.makeText(this, "即将重新进入游戏", Toast.LENGTH_LONG).show();
            webView.goBack();
        }
    }

    /**
     * Not cancelable, so the dialog closes only through its buttons: cancel dismisses it and
     * confirm ends the process.
     */
    private void showExitDialog() {
        final Dialog mExitDialog = new Dialog(this, GalvaFenResourceUtils.getStyle(this, "xy_dialog_transparent"));
        mExitDialog.setCancelable(false);
        View dialogView = LayoutInflater.from(this).inflate(GalvaFenResourceUtils.getLayout(this, "xy_dialog_exit_view"), null);
        dialogView.findViewById(GalvaFenResourceUtils.getId(this, "xy_btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExitDialog.dismiss();
            }
        });
        dialogView.findViewById(GalvaFenResourceUtils.getId(this, "xy_btn_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.exit(PASSED);
            }
        });

        mExitDialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mExitDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back uses the custom logic only while the web view has history; otherwise the default
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                onWebViewBackLogic();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);

        Uri data = intent.getData();
        if (data == null) {
            return;
        }

        String dataStr = data.toString();
        LogUtils.d("onNewIntent:" + dataStr);
        // Only the QQ login jump-back URL is acted on; any other incoming data is just logged.
        if (dataStr.startsWith("https://ssl.ptlogin2.qq.com/jump")) {
            qqAuthCallBack(dataStr);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.d("H5Shell onPause");
        AndroidCore.get().onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.d("H5Shell onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d("H5Shell onResume");
        AndroidCore.get().onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.d("H5Shell onStart");
        AndroidCore.get().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d("H5Shell onStop");
        AndroidCore.get().onStop();
    }

    void qqAuthCallBack(String callBackUrl) {
        if (webView != null) {
            // Appends the pt_report parameters captured in handleSkipActivity; if none were
            // captured, the URL ends in a bare '&'.
            String loadUrl = callBackUrl + "&" + REDIRECT_URI;
            webView.loadUrl(loadUrl);
        }
    }

    void showWaitLoading() {
        if (skvMain != null && skvLabel != null) {
            Sprite circle = SpriteFactory.create(Style.values()[2]);
            skvMain.setIndeterminateDrawable(circle);
            skvLabel.setText(GalvaFenResourceUtils.getString(this, "qld_game_loading"));
        }
    }

    void dismissWaitLoading() {
        if (skvMain != null && skvLabel != null) {
            skvMain.setVisibility(View.GONE);
            skvLabel.setVisibility(View.GONE);
        }
    }

    void handleLoadCompleted(String url) {
        LogUtils.d("页面加载完成:" + url);
        // Only pages whose URL starts with the game entry count, so finished payment or other
        // pages do not inject the bridge.
        if (!url.startsWith(gameLoc)) {
            return;
        }
        LogUtils.d("游戏页面加载完成");
        // The bridge script and function overrides are applied before the view is made visible.
        BridgeUtil.webViewLoadLocalJs(webView, "GalvaFenJavascriptBridge.js");
        BridgeUtil.webViewOverrideFunction(webView);
        dismissWaitLoading();
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    void handleSetting(String url) {
        AndroidCore.get().initialBySetting(this, url);
    }

    void handleSkipActivity(String url) {

        // For the QQ login launch URL, everything from "pt_report=" to the end is saved for
        // qqAuthCallBack. For example, "...&pt_report=1&x=2" stores "pt_report=1&x=2", and a URL
        // without the parameter stores an empty string.
        if (url.startsWith("wtloginmqq://")) {
            url = url.replace("googlechrome://", "quleduo://");
            int report = url.indexOf("pt_report=");
            REDIRECT_URI = report < 0 ? "" : url.substring(report);
            REDIRECT_URI = REDIRECT_URI.replace("quleduo://", "");
            LogUtils.d("QQ授权 REDIRECT_URI：" + REDIRECT_URI);
        }

        // 支付宝
        if (url.startsWith("alipays://")) {
            // Quotes and their neighbouring '=' and '&' are percent-encoded so Uri.parse keeps the
            // payload intact, e.g. a="b"&c becomes a%3D%22b%22%26c.
            url = url.replace("=\"", "%3D%22");
            url = url.replace("\"&", "%22%26");
            url = url.replace("\"", "%22");
        }

        try{
            LogUtils.d("Uri:" + url);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // BROWSABLE plus a null component and selector limit the launch to activities that
            // accept browser links, whatever the URL contains.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            startActivity(intent);
        }catch (ActivityNotFoundException activityNotFound){
            Toast.makeText(this, "未找到相关应用", Toast.LENGTH_LONG).show();
            activityNotFound.printStackTrace();
        }
    }

    /**
     * Dispatches bridge actions to the activity's handlers; data is the URL or payload that comes
     * with the action.
     */
    class HandleResponseActivity implements ResponseActivity {

        @Override
        public void immediatelyHandle(final Action cmd, final String data) {
            switch (cmd) {
                case SKIP:
                    handleSkipActivity(data);
                    break;
                case ERROR:
                    handleErrorDialog();
                    break;
                case COMPLETE:
                    handleLoadCompleted(data);
                    break;
                case SETTING:
                    handleSetting(data);
                    break;
                default:
                    LogUtils.d("immediatelyHandle unknown cmd : " + cmd);
            }
        }
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise it returns
     * the active network's availability.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Client for the pay web view: payment-app links are opened as ACTION_VIEW intents, and every
     * other URL is loaded in the pay view itself.
     */
    private WebViewClient payWebClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            LogUtils.d("payweb load:" + url);
            if (UrlUtils.isAppJumpUrl(url)) {
                try {
                    // Only Alipay links reveal the pay view and its close button before the app is
                    // launched; WeChat links launch without showing them.
                    if (UrlUtils.isAliPayJumpUrl(url)) {
                        showPayWeb();
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "未找到相关应用", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                return true;
            }
            
            // Loading the URL explicitly and returning true keeps navigation inside the pay view
            // instead of an external browser.
            view.loadUrl(url);
            return true;
        }

        private void showPayWeb() {
            payWeb.setVisibility(View.VISIBLE);
            shutPayPage.setVisibility(View.VISIBLE);
        }
    };
}
