/*
 * Tests the shell activity that hosts the game in a bridged WebView: what it loads and shows, how
 * page and SDK exchange messages, where payment and app links go, the back key, and the lifecycle
 * events passed to the page. The Loads shadow keeps every URL given to loadUrl. toPage decodes the
 * javascript: URLs that carry messages, events and last pick SDK events from those, and page and
 * send act as the page in the queue-fetch handshake. open must run first, since it sets the fields
 * these helpers use.
 */
package qld.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.database.holder.SQLiteDatabaseHolder;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import qld.jsbridge.BridgeWebView;
import qld.jsbridge.Message;
import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.Loads.class)
public class MainActivityTest {
    static final String ENTRY = "https://game.vendor-one.example/h5/index.html?package_id=3";
    /**
     * Prefix of each load that hands one message to the page as a quoted JS string; toPage cuts it
     * off along with the three closing characters.
     */
    static final String TO_PAGE = "javascript:GalvaFenJavascriptBridge._handleMessageFromNative('";

    /** ShadowWebView keeps only the last URL: this one keeps all. */
    @Implements(WebView.class)
    public static class Loads extends ShadowWebView {
        /**
         * One list per shadow, so each WebView built by open starts with an empty one.
         */
        final List<String> urls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            urls.add(url);
            super.loadUrl(url, headers);
        }
    }

    List<String> loads() {
        return ((Loads) Shadow.extract(game)).urls;
    }

    /** What the page got, read as WebView (%-decodes) then JS (unquotes) read it. */
    List<Message> toPage() {
        List<Message> out = new ArrayList<>();
        for (String url : loads()) {
            if (url.startsWith(TO_PAGE)) {
                // Uri.decode undoes the percent-encoding that the WebView undoes before running
                // the script.
                String s = Uri.decode(url.substring(TO_PAGE.length(), url.length() - 3));
                // Escaped backslashes are removed first, so in \\' the quote counts as bare; any
                // bare quote or newline left would end or break the single-quoted string.
                assertFalse(s.replace("\\\\", "").replace("\\'", "").matches("(?s).*['\n].*")); // ends the JS string
                // Wrapping s in double quotes and reading it as a one-element JSON array unescapes
                // it as JS would (for example {\"a\":1} becomes {"a":1}) before it is read as a
                // Message.
                out.add(JSON.parseObject(JSON.parseArray("[\"" + s + "\"]").getString(0), Message.class));
            }
        }
        return out;
    }

    /** The page queues messages, the app asks for the queue, the page hands it over. */
    void page(String... queue) throws Exception {
        int n = loads().size();
        // The page's signal that messages are queued; the shell must answer by loading the
        // fetch-queue script.
        client.shouldOverrideUrlLoading(game, "quleduo://__QUEUE_MESSAGE__/");
        assertEquals("javascript:GalvaFenJavascriptBridge._fetchQueue();", loads().get(n));
        // The page returns its queue as a URL-encoded JSON array after the return path.
        client.shouldOverrideUrlLoading(game, "quleduo://return/_fetchQueue/"
                + URLEncoder.encode("[" + String.join(",", queue) + "]", "UTF-8"));
        idle();
    }

    ActivityController<MainActivity> shell;
    MainActivity a;
    BridgeWebView game;
    WebViewClient client;

    void open() {
        shell = Robolectric.buildActivity(MainActivity.class).setup();
        a = shell.get();
        game = a.findViewById(R.id.bwv_main);
        client = shadowOf(game).getWebViewClient();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String events() {
        String names = "";
        for (Message m : toPage()) {
            // Messages with a handler name are SDK events and add their event name and a space;
            // answers to callbacks add nothing.
            names += m.getHandlerName() == null ? "" : JSON.parseObject(m.getData()).get("event") + " ";
        }
        return names;
    }

    JSONObject last(String event) {
        JSONObject found = null;
        for (Message m : toPage()) {
            // A substring match that keeps the latest hit, so the newest message mentioning the
            // event wins.
            found = m.getData() != null && m.getData().contains(event) ? JSON.parseObject(m.getData()) : found;
        }
        return found;
    }

    /** The page sends {"action":..,"data":..} with a callbackId; returns the answer or null. */
    String send(String action, String data) throws Exception {
        int sent = toPage().size();
        // The message's data is a JSON string that itself holds the action object, as the page
        // sends it.
        page("{\"callbackId\":\"cb\",\"data\":"
                + JSON.toJSONString("{\"action\":\"" + action + "\",\"data\":" + data + "}") + "}");
        List<Message> all = toPage();
        // Only the first new message counts, and only when it answers callbackId cb; anything else
        // gives null.
        return all.size() > sent && "cb".equals(all.get(sent).getResponseId()) ? all.get(sent).getResponseData() : null;
    }

    @Test
    public void loadsTheGameOrSaysWhyNot() {
        open();
        TextView label = a.findViewById(R.id.qld_main_skv_label);
        assertEquals(a.getString(R.string.qld_game_loading), label.getText().toString());
        assertEquals("[" + ENTRY + "]", loads().toString());
        // Until the page finishes, only the entry URL is loaded and the game view stays invisible
        // behind the loading label.
        assertEquals(View.INVISIBLE, game.getVisibility());

        client.onPageFinished(game, ENTRY);
        // On finish the shell runs a setItem call carrying the device's unique id.
        assertTrue(shadowOf(game).getLastEvaluatedJavascript()
                .contains("setItem('galvafen:uuid','" + DeviceUtils2.getUniqueId() + "')"));
        assertEquals("onStart onResume ", events());
        String js = loads().toString();
        assertTrue(js.contains("_fetchQueue: function") && js.contains("window.open=function(url){window.location.href=url;}"));
        assertEquals(View.GONE, a.findViewById(R.id.qld_main_skv).getVisibility());
        assertEquals(View.GONE, label.getVisibility());
        assertEquals(View.VISIBLE, game.getVisibility());
        // An error after loading only shows a toast, not a dialog.
        client.onReceivedError(game, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR", ENTRY);
        assertEquals(a.getString(R.string.qld_load_error), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // With an empty stored entry, the next open shows a dialog instead of loading.
        DeviceUtils2.put("galvafen_game_entry", "");
        open();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Offline at open: the label names the missing network and nothing is loaded.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open();
        label = a.findViewById(R.id.qld_main_skv_label);
        assertEquals(a.getString(R.string.qld_no_network), label.getText().toString());
        assertTrue(loads().isEmpty());
    }

    @Test
    public void pageMessagesReachTheSdkAndItsAnswersComeBack() throws Exception {
        StandInServer server = TestSupport.startServer(false);
        try {
            TestSupport.grantPermissions();
            TestSupport.forgetActivities();
            // Sets the privacy mark directly, so init runs as it would after consent.
            MMKV.defaultMMKV().putBoolean("PRIVACY_POLICY_MARK", true);
            open();
            client.onPageFinished(game, ENTRY);
            // init answers through an onInitResult event, not through the callback.
            assertNull(send("init", "{}"));
            TestSupport.await(() -> last("onInitResult") != null && server.requests().toString().contains("clientip"));
            assertEquals(100001, last("onInitResult").getIntValue("code"));
            assertFalse(DeviceUtils2.getOaid().isEmpty());
            send("login", "0");
            TestSupport.await(() -> last("onLoginResult") != null);
            assertEquals(1, last("onLoginResult").getIntValue("code"));
            send("serverList", "0");
            TestSupport.await(() -> last("onServerListResult") != null);
            assertTrue(last("onServerListResult").toString().contains("三区"));
            send("logout", "0");
            TestSupport.await(() -> last("onLogoutResult") != null);

            assertEquals("{\"accountCenter\":false,\"logout\":true,\"switchLogin\":false}", send("support", "0"));
            int count = loads().size();
            assertNull(send("fly", "0"));
            // An unknown action gets no answer and loads nothing but the queue fetch.
            assertEquals(count + 1, loads().size()); // only the queue fetch

            server.shutdown(); // the report loop now keeps what it cannot send
            send("roleData", "{\"dataType\":2,\"roleID\":\"r9\"}");
            try (Cursor c = SQLiteDatabaseHolder.getInstance().getDatabase().rawQuery(
                    "SELECT dataMap FROM CollectData WHERE dataType = 1000 ORDER BY id DESC", null)) {
                assertTrue(c.moveToFirst());
                // The role data is kept as a row with dataType 1000, with its roleID stored as
                // rid.
                assertEquals("r9", JSON.parseObject(c.getString(0)).get("rid"));
            }
        } finally {
            // Shuts the server down even when an assertion fails before the earlier shutdown.
            server.shutdown();
        }
    }

    @Test
    public void bridgeHoldsMessagesUntilLoadedAndAnswersById() throws Exception {
        open();
        List<String> got = new ArrayList<>();
        // Holds a single quote, %25, double quotes, a backslash, a slash and a newline, each of
        // which must survive JS quoting and the WebView's percent-decoding.
        String odd = "it's 100%25 \"ok\" \\ /\n";
        game.callHandler("ask", odd, got::add);
        // Sent before the page finished, the message is held: only the entry URL has been loaded.
        assertEquals(1, loads().size());
        client.onPageFinished(game, ENTRY);
        assertNull(game.getStartupMessage());
        Message ask = toPage().get(2); // after onStart, onResume
        assertEquals(odd, ask.getData());
        String answer = "{\"responseId\":\"" + ask.getCallbackId() + "\",\"responseData\":";
        // Two answers carry the same callbackId; the handler runs only for the first.
        page(answer + "\"yes\"}", answer + "\"again\"}");
        assertEquals("[yes]", got.toString());
        assertEquals(GalvaFenGameSDK.getInstance().getClientInfo(), send("clientInfo", "0"));
    }

    @Test
    public void payPagesOpenInThePayViewAndPayLinksStartTheApps() {
        open();
        WebView pay = a.findViewById(R.id.pay_webview);
        // Each payment page is taken from the game view and loaded in the pay view with ENTRY as
        // its Referer.
        for (String url : new String[]{"https://wx.tenpay.com/p", "https://m.alipay.com/p", "https://payment.5upay.com/p"}) {
            assertTrue(client.shouldOverrideUrlLoading(game, url));
            assertEquals(url, shadowOf(pay).getLastLoadedUrl());
            assertEquals(ENTRY, shadowOf(pay).getLastAdditionalHttpHeaders().get("Referer"));
        }
        View close = a.findViewById(R.id.close_pay_web);
        for (String url : new String[]{"weixin://wap/pay?id=4", "alipays://platformapi/startApp?id=5"}) {
            assertEquals(View.GONE, pay.getVisibility());
            // App-scheme links in the pay view start ACTION_VIEW intents; the view stays hidden
            // through the pages and the first link, then shows with its close button after the
            // second.
            assertTrue(shadowOf(pay).getWebViewClient().shouldOverrideUrlLoading(pay, url));
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
        }
        assertEquals(View.VISIBLE, pay.getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals(View.GONE, pay.getVisibility());
        assertEquals(View.GONE, close.getVisibility());
    }

    @Test
    public void otherSchemesStartAppsAndTheQqLoginComesBack() {
        open();
        assertTrue(client.shouldOverrideUrlLoading(game, "wtloginmqq://q?p=1")); // no report: the app still opens
        assertEquals("wtloginmqq://q?p=1", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(game,
                "wtloginmqq://q?p=https%3A%2F%2Fq.example%2F%3Fpt_report%3D1%26u%3Dgooglechrome%3A%2F%2Fg"));
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The encoded p is decoded, and the browser scheme in u is replaced by quleduo.
        assertEquals("wtloginmqq://q?p=https://q.example/?pt_report=1&u=quleduo://g", started.getDataString());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));

        // checkActivities(true) makes starting an unresolvable intent fail, so the shell shows its
        // not-found toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(game, "mqqwpa://im/chat?uin=1"));
        assertEquals("未找到相关应用", ShadowToast.getTextOfLatestToast());

        shell.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://ssl.ptlogin2.qq.com/jump?ok=1")));
        // A login jump arriving through onNewIntent is loaded in the game with pt_report=1&u=g
        // appended.
        assertEquals("https://ssl.ptlogin2.qq.com/jump?ok=1&pt_report=1&u=g", shadowOf(game).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInTheGameOrAsksToExit() {
        open();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(game).pushEntryToHistory(ENTRY);
        shadowOf(game).pushEntryToHistory(ENTRY + "#hall");
        // From the hall entry, back shows a toast and returns the game to ENTRY.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("即将重新进入游戏", ShadowToast.getTextOfLatestToast());
        assertEquals(ENTRY, game.getUrl());

        shadowOf(game).pushEntryToHistory(ENTRY);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // By now goBack has been called once, and back at ENTRY shows the exit dialog.
        assertEquals(1, shadowOf(game).getGoBackInvocations());
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.xy_btn_cancel).performClick();
        assertFalse(exit.isShowing());
    }

    @Test
    public void theShellsLifecycleReachesThePage() {
        open();
        client.onPageFinished(game, ENTRY);
        shell.pause().stop().restart().resume();
        idle();
        shell.pause().stop().destroy(); // a finishing shell: all in one turn
        // Each lifecycle step after the page finished reaches the page once, in order.
        assertEquals("onStart onResume onPause onStop onStart onResume onPause onStop ", events());
    }
}
