package qld.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.galvafen.bq.p.TouTiaoHumeProvider;
import com.galvafen.sdk.GalvaFenSplashActivity;
import com.galvafen.sdk.common.utils.DeviceUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Hosted by Robolectric for Start: plays the host's part (what Android does at start) and the
 * user's (the privacy choice, then the commands read from stdin), and prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = StartApp.RecordingWebView.class)
public class StartApp {

    /**
     * Resource id names of shell views whose state report() tracks; each line is printed only when
     * that view's state string changes.
     */
    private static final String[] SHELL_VIEWS =
            {"bwv_main", "qld_main_skv", "qld_main_skv_label", "pay_webview", "close_pay_web"};
    /**
     * Start of the script the app runs to hand a bridge message to the page; printNewLoads matches
     * it after "javascript:", and decodeMessage cuts it off to reach the quoted payload.
     */
    private static final String HANDLE_MESSAGE = "GalvaFenJavascriptBridge._handleMessageFromNative('";

    /** The apps the start's device has: one stand-in handler for these schemes. */
    private static final String[] DEVICE_APP_SCHEMES = {"weixin", "alipays", "alipay", "wtloginmqq", "tel", "market"};

    /** Robolectric's ShadowWebView keeps only the last load: this one also records every load. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Each entry is {WebView, URL or "javascript:"/"data:"-prefixed text, headers or null}.
         * The list is static, so the shadows of all WebViews share one list. Iterating a
         * synchronizedList needs its lock, so readers copy it through snapshotLoads.
         */
        static final List<Object[]> LOADS = Collections.synchronizedList(new ArrayList<Object[]>());

        /**
         * Robolectric injects the WebView this shadow stands for; it is stored first in each entry
         * so printNewLoads can name the game or pay view.
         */
        @RealObject
        WebView view;

        /** A real WebView keeps the pages it loads in its history: this one does too. */
        @Implementation
        protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
            // The load is recorded, then passed on so ShadowWebView still keeps its own last-load
            // state.
            LOADS.add(new Object[]{view, url, additionalHttpHeaders});
            super.loadUrl(url, additionalHttpHeaders);
            // A javascript: URL runs a script in the current page rather than navigating, so it is
            // kept out of the history.
            if (!url.startsWith("javascript:")) {
                pushEntryToHistory(url);
            }
        }

        /**
         * The script is recorded with a "javascript:" prefix, so printNewLoads treats it like a
         * javascript: URL and can also spot bridge messages sent this way.
         */
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            LOADS.add(new Object[]{view, "javascript:" + script, null});
            super.evaluateJavascript(script, resultCallback);
        }

        @Implementation
        protected void loadData(String data, String mimeType, String encoding) {
            // Only the content is recorded, under "data:"; the mime type and encoding are left
            // out.
            LOADS.add(new Object[]{view, "data:" + data, null});
            super.loadData(data, mimeType, encoding);
        }

        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
                                           String historyUrl) {
            // The base and history URLs are not recorded, only the content, as in loadData.
            LOADS.add(new Object[]{view, "data:" + data, null});
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    private Application app;
    /**
     * Built from the "start.args" property split on spaces; with no arguments it is a single empty
     * string, so every contains check is false.
     */
    private List<String> args;
    /**
     * Number of LOADS entries already printed; printNewLoads starts from this index.
     */
    private int seenLoads;
    /**
     * ShadowToast's count is cumulative, so report() compares against the count it last saw.
     */
    private int seenToasts;
    /**
     * Every dialog ever announced, so each is announced once; openDialogs holds those announced
     * and not yet reported closed.
     */
    private final List<Dialog> seenDialogs = new ArrayList<>();
    private final List<Dialog> openDialogs = new ArrayList<>();
    /**
     * Last printed state per SHELL_VIEWS name.
     */
    private final Map<String, String> viewStates = new HashMap<>();
    private ActivityController<? extends Activity> shellController;
    private Activity shell;
    private WebView game;
    private WebView pay;
    /**
     * First real URL the game view loaded; "loaded" and "fail" pass it as the page URL, and it
     * stays null if the game view loaded none.
     */
    private String entryUrl;
    /**
     * Counter that makes each callbackId built by send distinct.
     */
    private int callbackSeq;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        args = Arrays.asList(System.getProperty("start.args", "").split(" "));

        // the host's part: Android creates the manifest's providers at start and grants the normal
        // permissions the manifest asks for at install
        Robolectric.buildContentProvider(TouTiaoHumeProvider.class).create();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.REQUEST_INSTALL_PACKAGES,
                Manifest.permission.POST_NOTIFICATIONS);
        DeviceUtils2.put("galvafen_server", System.getProperty("start.server"));
        // a device starts only the activities it has: an intent that none resolves fails
        shadowOf(app).checkActivities(true);
        // One fake activity, in a package the app does not have, stands in for every outside app.
        // With checkActivities on, a VIEW intent for weixin:, tel: and the others resolves to it
        // instead of failing; other schemes still have no handler.
        ComponentName deviceApps = new ComponentName("device.apps", "device.apps.SchemeHandler");
        IntentFilter schemes = new IntentFilter(Intent.ACTION_VIEW);
        schemes.addCategory(Intent.CATEGORY_DEFAULT);
        schemes.addCategory(Intent.CATEGORY_BROWSABLE);
        for (String scheme : DEVICE_APP_SCHEMES) {
            schemes.addDataScheme(scheme);
        }
        // The component is registered first, then the filter is attached to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(deviceApps);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(deviceApps, schemes);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, GalvaFenSplashActivity.class);
        // setup() takes the splash through create, start, resume and visible, as a launcher tap
        // would.
        ActivityController<GalvaFenSplashActivity> splashController =
                Robolectric.buildActivity(GalvaFenSplashActivity.class, launch).setup();
        Activity splash = splashController.get();
        System.out.println("[start] launched " + GalvaFenSplashActivity.class.getName());

        Intent next = awaitStartedActivity();
        // When the splash's first started activity is this class, it is handled as the privacy
        // page: it is built, a choice is pressed, and its result goes back to the splash.
        // Otherwise that activity is taken straight as the shell.
        if (next.getComponent().getClassName().equals("com.galvafen.sdk.view.MainActivity")) {
            // Android pauses the old activity before the new one is created; the same order is
            // kept here.
            splashController.pause();
            ActivityController<? extends Activity> privacyController = build(next);
            Activity privacy = privacyController.get();
            // Prints anything the privacy page loaded while it was being built.
            printNewLoads();
            String button = args.contains("disagree") ? "xy_btn_disagree" : "xy_btn_agree";
            TextView view = privacy.findViewById(id(button));
            System.out.println("[start] privacy page: pressing " + button + " \"" + view.getText() + "\"");
            view.performClick();
            // Gives the click's posted work and background threads about 500 ms before the result
            // is read.
            settle();
            int resultCode = shadowOf(privacy).getResultCode();
            System.out.println("[privacy page] result " + (resultCode == Activity.RESULT_OK ? "RESULT_OK" : resultCode)
                    + (privacy.isFinishing() ? ", finishing" : ""));
            privacyController.pause();
            // receiveResult finds the request code the splash used when it started `next`, then
            // calls its onActivityResult with the page's code and intent. The splash is resumed
            // only after this, matching Android's order.
            shadowOf(splash).receiveResult(next, resultCode, shadowOf(privacy).getResultIntent());
            splashController.resume();
            // The privacy page is torn down only if it called finish; otherwise it stays paused.
            if (privacy.isFinishing()) {
                privacyController.stop().destroy();
            }
            // The splash, now told the choice, is expected to start the next activity; if none
            // starts within 60 s, the run ends with an AssertionError.
            next = awaitStartedActivity();
        }

        // Old activity paused, new one created and resumed, then the old one stopped; it is
        // destroyed only if it finished itself.
        splashController.pause();
        shellController = build(next);
        splashController.stop();
        if (splash.isFinishing()) {
            splashController.destroy();
        }
        shell = shellController.get();
        // The two WebViews are targets of later commands; findViewById gives null if the shell has
        // no such id.
        game = shell.findViewById(id("bwv_main"));
        pay = shell.findViewById(id("pay_webview"));
        System.out.println("[start] showing " + shell.getClass().getName());
        // The first report prints everything the app did since launch.
        report();
        // The first game-view entry that is neither a script nor data becomes entryUrl; later
        // loads do not replace it.
        for (Object[] load : snapshotLoads()) {
            String url = (String) load[1];
            if (load[0] == game && entryUrl == null && !url.startsWith("javascript:") && !url.startsWith("data:")) {
                entryUrl = url;
            }
        }
        System.out.println("[start] commands: loaded | send <json> | go <url> | paygo <url> | click <id name> | fail"
                + " | back | intent <uri> | wait <seconds> | quit");

        // Read as UTF-8, so JSON given to send may hold any Unicode text.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // The loop ends at end of input, at "quit", or once the shell finishes.
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            // Each command gets about 500 ms to take effect before its report.
            command(line);
            settle();
            report();
            // A command such as back may finish the shell; it is then taken through pause, stop
            // and destroy, and the session ends.
            if (shell.isFinishing()) {
                shellController.pause().stop().destroy();
                System.out.println("[start] " + shell.getClass().getName() + " finished");
                report();
                break;
            }
        }
        System.out.println("[start] bye");
    }

    /**
     * Splits off the first word as the command. For example, "send {"a":1}" gives name "send" and
     * rest {"a":1}.
     */
    private void command(String line) throws Exception {
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        String rest = space < 0 ? "" : line.substring(space + 1).trim();
        // Read on each command, so a client the app sets later is the one used.
        WebViewClient client = shadowOf(game).getWebViewClient();
        switch (name) {
            case "loaded":
                client.onPageFinished(game, entryUrl);
                break;
            case "fail":
                // Simulates a failed host lookup with the older int-code onReceivedError overload.
                client.onReceivedError(game, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", entryUrl);
                break;
            case "send":
                send(client, rest);
                break;
            case "go":
                go(game, client, rest);
                break;
            case "paygo":
                go(pay, shadowOf(pay).getWebViewClient(), rest);
                break;
            case "click": {
                // An unknown name gives id 0, which counts as no view. A view in the showing
                // dialog wins over one in the shell, as a tap on the top window would.
                int viewId = id(rest);
                Dialog dialog = showingDialog();
                View view = viewId == 0 ? null
                        : dialog != null && dialog.findViewById(viewId) != null ? dialog.findViewById(viewId)
                        : shell.findViewById(viewId);
                if (view == null) {
                    System.out.println("[start] no view with id " + rest + " on screen");
                } else {
                    view.performClick();
                }
                break;
            }
            case "back": {
                // as the window does: down then up, tracked, to the dialog on top or the activity
                Dialog dialog = showingDialog();
                // The shared DispatcherState tracks the down event, so the up arrives as a
                // tracked, uncancelled back press; Activity and Dialog act on back only then.
                KeyEvent.Callback target = dialog != null ? dialog : shell;
                KeyEvent.DispatcherState state = new KeyEvent.DispatcherState();
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(target, state, target);
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(target, state, target);
                break;
            }
            case "intent":
                // Delivered to the running shell through onNewIntent, as a link opened while the
                // app is running.
                shellController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(rest)));
                break;
            case "wait":
                // Whole tenths of a second, rounded. For example, "wait 1.5" gives 15 steps of 100
                // ms, and "wait 0.04" rounds to 0 steps. The argument must parse as a number.
                for (long i = Math.round(Double.parseDouble(rest) * 10); i > 0; i--) {
                    step();
                }
                break;
            default:
                System.out.println("[start] unknown command: " + name);
        }
    }

    /** The page's side of the bridge: it queues the message, then answers the app's _fetchQueue. */
    private void send(WebViewClient client, String json) throws Exception {
        // Marks the list size, so only loads made in answer to this message are searched.
        int mark = RecordingWebView.LOADS.size();
        // The page signals a queued message by navigating to this URL; idle() then runs what the
        // app posted, so its _fetchQueue script gets recorded.
        client.shouldOverrideUrlLoading(game, "quleduo://__QUEUE_MESSAGE__/");
        shadowOf(Looper.getMainLooper()).idle();
        boolean asked = false;
        List<Object[]> loads = snapshotLoads();
        for (Object[] load : loads.subList(mark, loads.size())) {
            // The queue is handed over only if the app asked the game view for it.
            asked |= load[0] == game && ((String) load[1]).contains("GalvaFenJavascriptBridge._fetchQueue()");
        }
        if (!asked) {
            System.out.println("[start] the app did not ask the page for its queue");
            return;
        }
        // An ordered object prints "data" before "callbackId". The JSON text is sent as a string
        // value, e.g. {"data":"{\"a\":1}","callbackId":"cb_1_…"}.
        JSONObject message = new JSONObject(true);
        message.put("data", json);
        message.put("callbackId", "cb_" + (++callbackSeq) + "_" + System.currentTimeMillis());
        JSONArray queue = new JSONArray();
        queue.add(message);
        System.out.println("[page] queue " + queue.toJSONString());
        // The page answers _fetchQueue by navigating to this URL with the queue URL-encoded.
        client.shouldOverrideUrlLoading(game,
                "quleduo://return/_fetchQueue/" + URLEncoder.encode(queue.toJSONString(), "UTF-8"));
    }

    /** A page navigates: its client may take the URL, else the WebView loads it. */
    private void go(WebView view, WebViewClient client, String url) {
        // A true return means the client took the URL itself (for example by starting another
        // activity), so nothing is loaded.
        if (!client.shouldOverrideUrlLoading(view, url)) {
            view.loadUrl(url);
        }
    }

    /**
     * The class comes from the intent's explicit component and is built with that same intent, so
     * getIntent() inside it returns what the app started; setup() takes it to resumed.
     */
    private ActivityController<? extends Activity> build(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Polls up to 600 steps of 100 ms, about 60 s. The first started intent is taken off the
     * shadow's queue and returned.
     */
    private Intent awaitStartedActivity() throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                System.out.println("[activity started] " + describe(intent));
                return intent;
            }
            step();
        }
        throw new AssertionError("no activity was started within 60 s");
    }

    /** 100 ms on the main looper's clock and as much real time for background threads. */
    private void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        Thread.sleep(100);
    }

    /**
     * Five steps, about 500 ms on both clocks.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            step();
        }
    }

    private int id(String name) {
        // Gives 0 when the app has no id of that name; click treats 0 as no view.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private Dialog showingDialog() {
        // Only the latest dialog counts, and only while it shows; an older dialog still showing
        // under it is not found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private List<Object[]> snapshotLoads() {
        synchronized (RecordingWebView.LOADS) {
            return new ArrayList<>(RecordingWebView.LOADS);
        }
    }

    /** Prints what the app did since the last report. */
    private void report() {
        printNewLoads();

        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("[activity started] " + describe(intent));
        }

        int toasts = ShadowToast.shownToastCount();
        if (toasts > seenToasts) {
            // Only the latest text is available; for example, three new toasts print that text
            // followed by "(latest of 3)".
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast()
                    + (toasts - seenToasts > 1 ? " (latest of " + (toasts - seenToasts) + ")" : ""));
            seenToasts = toasts;
        }

        // getShownDialogs lists every dialog shown in the run. A new one is announced once with
        // its visible texts, and a dialog no longer showing is reported closed once, so one shown
        // and dismissed between reports prints both lines.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!seenDialogs.contains(dialog)) {
                seenDialogs.add(dialog);
                openDialogs.add(dialog);
                System.out.println("[dialog] shown: " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
            }
            if (!dialog.isShowing() && openDialogs.remove(dialog)) {
                System.out.println("[dialog] closed");
            }
        }

        // The state is removed, visible, invisible or gone, plus quoted text for text views that
        // are not buttons, e.g. visible "Loading". Map.put returns null the first time, so every
        // view is printed once.
        for (String name : SHELL_VIEWS) {
            View view = shell.findViewById(id(name));
            String state = view == null ? "removed"
                    : view.getVisibility() == View.VISIBLE ? "visible"
                    : view.getVisibility() == View.INVISIBLE ? "invisible" : "gone";
            if (view instanceof TextView && !(view instanceof Button)) {
                state += " \"" + ((TextView) view).getText() + "\"";
            }
            if (!state.equals(viewStates.put(name, state))) {
                System.out.println("[view] " + name + " " + state);
            }
        }
    }

    private void printNewLoads() {
        List<Object[]> loads = snapshotLoads();
        for (Object[] load : loads.subList(seenLoads, loads.size())) {
            WebView view = (WebView) load[0];
            // The view is named by its resource entry name, or "webview" when it has no id.
            String who = view.getId() == View.NO_ID ? "webview" : app.getResources().getResourceEntryName(view.getId());
            String url = (String) load[1];
            if (url.startsWith("javascript:" + HANDLE_MESSAGE)) {
                System.out.println("[" + who + " js] message to page " + decodeMessage(url));
            } else if (url.startsWith("javascript:")) {
                System.out.println("[" + who + " js] " + shorten(url.substring("javascript:".length())));
            } else if (url.startsWith("data:")) {
                System.out.println("[" + who + "] shows data " + shorten(url.substring("data:".length())));
            } else {
                Object headers = load[2];
                System.out.println("[" + who + "] loads " + url + (headers == null ? "" : " headers " + headers));
            }
        }
        // The index moves to the snapshot's end, so the next call starts after what was just
        // printed.
        seenLoads = loads.size();
    }

    /** javascript:...('<json>'): the WebView percent-decodes the URL, then JS reads the quoted string. */
    private String decodeMessage(String url) {
        // The payload lies between the call's prefix and the last "')".
        String quoted = url.substring(("javascript:" + HANDLE_MESSAGE).length(), url.lastIndexOf("')"));
        String text;
        try {
            // A literal + is turned into %2B first, so URLDecoder keeps it as + instead of making
            // it a space.
            text = URLDecoder.decode(quoted.replace("+", "%2B"), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\' || i + 1 == text.length()) {
                json.append(c);
                continue;
            }
            char e = text.charAt(++i);
            if (e == 'n') {
                json.append('\n');
            } else if (e == 'r') {
                json.append('\r');
            } else if (e == 't') {
                json.append('\t');
            } else if (e == 'u') {
                json.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                json.append(e);
            }
        }
        try {
            JSONObject message = JSON.parseObject(json.toString(), Feature.OrderedField);
            for (String key : new String[]{"data", "responseData"}) {
                String value = message.getString(key);
                // A data or responseData value that holds JSON text is parsed in place, so it
                // prints nested instead of as an escaped string.
                if (value != null && (value.startsWith("{") || value.startsWith("["))) {
                    message.put(key, JSON.parse(value, Feature.OrderedField));
                }
            }
            return message.toJSONString();
        } catch (JSONException e) {
            // Text that is not a JSON object is printed as unescaped.
            return json.toString();
        }
    }

    /**
     * Joins whatever the intent has. For example: action android.intent.action.VIEW data tel:1
     * component device.apps.SchemeHandler.
     */
    private String describe(Intent intent) {
        StringBuilder text = new StringBuilder();
        if (intent.getAction() != null) {
            text.append("action ").append(intent.getAction()).append(' ');
        }
        if (intent.getData() != null) {
            text.append("data ").append(intent.getData()).append(' ');
        }
        if (intent.getComponent() != null) {
            text.append("component ").append(intent.getComponent().getClassName());
        }
        return text.toString().trim();
    }

    /**
     * Walks the view tree depth first, skips any subtree that is not visible, and joins non-empty
     * texts with " | ", each prefixed by its id name when it has one, e.g. [title] Notice | [ok]
     * OK.
     */
    private StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "");
            if (view.getId() != View.NO_ID) {
                out.append('[').append(app.getResources().getResourceEntryName(view.getId())).append("] ");
            }
            out.append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static String shorten(String text) {
        // Texts over 160 chars keep their first 160 and note the full length.
        return text.length() <= 160 ? text : text.substring(0, 160) + "… (" + text.length() + " chars)";
    }
}
