/*
 * Robolectric tests for GalvaFenGameSDK against a local test server, covering init, guest login
 * and logout, and TouTiao login tracking. They also cover the cached server list, client info,
 * activity event forwarding and install-state tracking. Callbacks are observed through recorder, a
 * dynamic proxy that appends each call's name and arguments to log, writing the bound activity as
 * act. setUp nulls the static PluginLoader channel and ServerListManager instance so each test
 * fetches them afresh. init returns only when the init answer, META and the install flag are all
 * present.
 */
package com.galvafen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static qld.main.TestSupport.await;
import static qld.main.TestSupport.setStatic;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.AppLog;
import com.galvafen.sdk.common.database.holder.SQLiteDatabaseHolder;
import com.galvafen.sdk.common.manager.EventObjectManager;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.GeneralUtils;
import com.galvafen.sdk.component.PluginLoader;
import com.galvafen.sdk.entity.GalvaFenUserModel;
import com.galvafen.sdk.i.IActivityLifeCycle;
import com.galvafen.sdk.i.ICoreSDK;
import com.galvafen.sdk.i.IGalvaFenSDKCallBack;
import com.galvafen.sdk.i.IGalvaFenTokenListener;
import com.galvafen.sdk.i.ISDK;
import com.galvafen.sdk.manager.ActivityLifeCycleManager;
import com.galvafen.sdk.manager.ServerListManager;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import qld.main.TestSupport;
import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GalvaFenGameSDKTest {

    /**
     * MMKV key for the stored package meta, whose JSON holds ver_code, ver_name and pid.
     */
    private static final String META = "galvafen:apk:meta:info";
    /**
     * Appended to from callbacks that arrive while tests wait and read, hence a copy-on-write
     * list.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final ICoreSDK sdk = GalvaFenGameSDK.getInstance();
    private StandInServer server;
    /**
     * The activity passed to init; recorder logs it as act.
     */
    private Activity bound;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer(false);
        TestSupport.grantPermissions();
        TestSupport.forgetActivities();
        setStatic(PluginLoader.class, "channel", null);
        setStatic(ServerListManager.class, "instance", null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void initRunsTheTaskProjectOnceAndRejectsNulls() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IGalvaFenSDKCallBack callBack = recorder(IGalvaFenSDKCallBack.class);
        // npe returns the exception message, so each null argument is checked against its own
        // message.
        assertEquals("The IGalvaFenSDKCallBack can not be null!", npe(() -> sdk.init(activity, null)));
        assertEquals("The Activity can't be null!", npe(() -> sdk.init(null, callBack)));
        init(activity);
        sdk.init(activity, callBack); // ignored: would fetch and answer again
        // A full second passes, so a second init, had it run, would have answered and fetched
        // before the checks.
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
        assertEquals("[onInitResult[100001, 初始化成功]]", log.toString());
        // Exactly one GET /config/init shows the second init was skipped.
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("GET /config/init?")).count());
        assertTrue(PluginLoader.getChannel().isSupportMethod("login"));
        assertTrue(recorded("\"event_code\":50020000")); // BQ plugin initialised
        assertEquals("{\"ver_code\":1,\"ver_name\":\"1.0\",\"pid\":3}", MMKV.defaultMMKV().getString(META, ""));
    }

    @Test
    public void guestLoginGoesToTheChannelAndLogoutClearsTheUser() throws Exception {
        init(Robolectric.buildActivity(Activity.class).setup().get());
        EventObjectManager.getInstance().register(recorder(IGalvaFenTokenListener.class));
        log.clear();
        ((ISDK) sdk).login();
        // Two callbacks arrive: the user change, then the login result.
        await(() -> log.size() == 2);
        String uid = CoreInnerSDK.getInstance().getUser().getSdkUserID();
        // The guest uid is u plus the first eight characters of the device's unique id; the login
        // body posts app_id, device_id and package_id in that order.
        assertEquals("u" + DeviceUtils2.getUniqueId().substring(0, 8), uid);
        assertTrue(server.bodies().contains("app_id=10086&device_id=" + DeviceUtils2.getUniqueId() + "&package_id=3"));
        assertTrue(log.get(0), log.get(0).startsWith("onUserChanged[{") && log.get(0).contains("\"sdkUserID\":\"" + uid));
        // The login result carries 1, the uid, a 32-character lowercase hex string, an empty
        // object and true.
        assertTrue(log.get(1), log.get(1).matches("onLoginResult\\[1, " + uid + ", [0-9a-f]{32}, \\{\\}, true\\]"));

        log.clear();
        ((ISDK) sdk).logout();
        // No wait is needed here: the user is cleared and both callbacks are logged before logout
        // returns.
        assertNull(CoreInnerSDK.getInstance().getUser());
        assertEquals("[onUserChanged[null], onLogoutResult[1, logout]]", log.toString());
    }

    @Test
    public void aLoginReachesTheTouTiaoLoginTracking() throws Exception {
        init(Robolectric.buildActivity(Activity.class).setup().get());
        // AppLog's id is reset so the match after login can only come from this login.
        AppLog.setUserUniqueID(null);
        log.clear();
        ((ISDK) sdk).login();
        await(() -> log.size() == 1);
        assertEquals(CoreInnerSDK.getInstance().getUser().getSdkUserID(), AppLog.getUserUniqueID());
        assertTrue(recorded("\"event_code\":70000000"));
    }

    @Test
    public void serverListNeedsLoginFiltersEntriesAndCachesFiveMinutes() throws Exception {
        init(Robolectric.buildActivity(Activity.class).setup().get());
        // With no user, the request answers at once with 请先登录 and code 1000025, and makes no
        // server call.
        CoreInnerSDK.getInstance().setUser(null);
        log.clear();
        sdk.requestAvailableServer();
        assertEquals("[onServerListResult[0, 请先登录, 1000025]]", log.toString());
        ((ISDK) sdk).login();
        await(() -> log.size() == 2);
        log.clear();
        sdk.requestAvailableServer();
        await(() -> log.size() == 1);
        sdk.requestAvailableServer(); // from the cache
        setStatic(ServerListManager.class, "instance", null); // a restart: the stored copy
        sdk.requestAvailableServer();
        // Three answers but one GET /server/all; every answer lists 三区 only and omits
        // local_update_time.
        assertEquals(1, requests("GET /server/all?"));
        assertEquals(3, log.size());
        for (String answer : log) {
            assertTrue(answer, answer.startsWith("onServerListResult[1, {") && answer.endsWith("}, 1000026]")
                    && answer.contains("三区") && !answer.contains("二区") && !answer.contains("一区")
                    && !answer.contains("local_update_time"));
        }

        // a stored copy older than 5 minutes is fetched again; a white-listed user keeps type 0
        MMKV.defaultMMKV().putString("key：server：servers",
                "{\"local_update_time\":" + (System.currentTimeMillis() / 1000 - 301) + "}");
        // The stored copy is 301 seconds old, just past the five-minute limit, so a new fetch
        // follows and the request count becomes 2.
        setStatic(ServerListManager.class, "instance", null);
        GalvaFenUserModel white = new GalvaFenUserModel();
        white.setWhiteIP(true);
        // The white-listed user also sees 二区, while 一区 stays hidden for both users.
        CoreInnerSDK.getInstance().setUser(white);
        log.clear();
        sdk.requestAvailableServer();
        await(() -> log.size() == 1);
        assertEquals(2, requests("GET /server/all?"));
        String answer = log.get(0);
        assertTrue(answer, answer.contains("三区") && answer.contains("二区") && !answer.contains("一区"));

        // no answer from the server: the failure codes
        server.shutdown();
        setStatic(ServerListManager.class, "instance", null);
        // The stored copy is emptied as well, so the failure answer comes with nothing cached.
        MMKV.defaultMMKV().putString("key：server：servers", "");
        log.clear();
        sdk.requestAvailableServer();
        await(() -> log.size() == 1);
        assertTrue(log.get(0), log.get(0).startsWith("onServerListResult[0, ") && log.get(0).endsWith(", 1000025]"));
        ((ISDK) sdk).login();
        await(() -> log.size() == 2);
        assertEquals("onLoginResult[0, null, null, null, false]", log.get(1));
    }

    @Test
    public void clientInfoAndDefaultChannelCapabilities() throws Exception {
        init(Robolectric.buildActivity(Activity.class).setup().get());
        // getClientInfo is Base64 of UTF-8 JSON; decoded, it holds version_code, session_id,
        // package_id and os_flag.
        JSONObject info = JSON.parseObject(new String(Base64.getDecoder().decode(sdk.getClientInfo()), "UTF-8"));
        assertEquals(JSON.parseObject("{\"version_code\":1,\"session_id\":\"" + GeneralUtils.getSessionId()
                + "\",\"package_id\":3,\"os_flag\":1}"), info);
        assertEquals(3, sdk.getCurrFlag());
        assertTrue(sdk.hasLogout());
        assertFalse(sdk.hasSwitchLogin());
        assertFalse(sdk.hasAccountCenter());
    }

    @Test
    public void activityEventsReachLifeCycleListenersAndRecordTags() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        init(controller.get());
        Field held = ActivityLifeCycleManager.class.getDeclaredField("wrActivity");
        held.setAccessible(true); // the bound activity is collected, then the SDK binds again: events come once
        ((WeakReference<?>) held.get(ActivityLifeCycleManager.getInstance())).clear();
        ActivityLifeCycleManager.getInstance().init(controller.get());
        // This recorder logs the forwarded results and the lifecycle events in call order.
        ActivityLifeCycleManager.getInstance().register(recorder(IActivityLifeCycle.class));
        log.clear();
        Intent data = new Intent("r");
        sdk.onActivityResult(7, -1, data);
        sdk.onNewIntent(data);
        controller.start().resume().pause().stop().destroy();
        assertEquals("[onActivityResult[act, 7, -1, Intent { act=r }], onNewIntent[act, Intent { act=r }], onStart[act],"
                + " onResume[act], onPause[act], onStop[act], onDestroy[act]]", log.toString());
        // Each tag from 9001 to 9006 shows up as event_code tag × 10000, for example 9003 as
        // 90030000, either in the database or in a sent body.
        for (int tag = 9001; tag <= 9006; tag++) {
            assertTrue("tag " + tag, recorded("\"event_code\":" + tag * 10000));
        }
    }

    @Test
    public void installStateRecordsUpgradeAndReinstall() throws Exception {
        server.shutdown(); // nothing is reported away: the database keeps every event
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            TaskFactory.createCacheTask(activity).run();
            assertTrue(MMKV.defaultMMKV().contains(META));
            assertEquals(0, count("%\"act\":\"Upgrade\"%") + count("%\"act\":\"ReInstall\"%"));
            DeviceUtils2.put("cache_key_version_code", "2");
            TaskFactory.createCacheTask(activity).run(); // same package id: upgrade
            TaskFactory.createCacheTask(activity).run(); // same again: nothing
            assertEquals(1, count("%\"act\":\"Upgrade\"%"));
            DeviceUtils2.put("galvafen_channel", "1005_4");
            TaskFactory.createCacheTask(activity).run(); // same version, other package id: nothing
            DeviceUtils2.put("cache_key_version_code", "3");
            TaskFactory.createCacheTask(activity).run(); // higher version, other package id: reinstall
            assertEquals(1, count("%\"act\":\"ReInstall\"%"));
            assertEquals(1, count("%\"act\":\"Upgrade\"%"));
        } finally {
            // Restored even when an assertion fails, so later tests again see version 1 and
            // package id 3, matching the META checked in the init test.
            DeviceUtils2.put("cache_key_version_code", "1");
            DeviceUtils2.put("galvafen_channel", "1005_3");
        }
    }

    private void init(Activity activity) throws Exception {
        bound = activity;
        sdk.init(activity, recorder(IGalvaFenSDKCallBack.class));
        await(() -> log.contains("onInitResult[100001, 初始化成功]") && MMKV.defaultMMKV().contains(META)
                && MMKV.defaultMMKV().getBoolean("GalvaFenInstallReported", false));
    }

    private long requests(String prefix) {
        return server.requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    /**
     * Counts CollectData rows whose dataMap matches a LIKE pattern; callers supply the %
     * wildcards.
     */
    private int count(String like) {
        try (Cursor c = SQLiteDatabaseHolder.getInstance().getDatabase().rawQuery(
                "SELECT COUNT(*) FROM CollectData WHERE dataMap LIKE ?", new String[]{like})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** In the database, or already reported (sent before it is deleted, so looked up second). */
    private boolean recorded(String text) {
        return count("%" + text + "%") > 0 || server.bodies().toString().contains(text);
    }

    /**
     * Returns the NullPointerException message, or "no exception" when the call completes, so an
     * assertion shows which happened.
     */
    private static String npe(Runnable call) {
        try {
            call.run();
            return "no exception";
        } catch (NullPointerException e) {
            return e.getMessage();
        }
    }

    private <T> T recorder(Class<T> type) {
        // Object methods are answered directly so listener registries can compare and hash the
        // proxy: equals is identity, hashCode is 1 and toString is "recorder". Every other call
        // logs its name and arguments, as in onInitResult[100001, 初始化成功], and returns null, which
        // suits void methods.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? (Object) 1 : "recorder";
            }
            List<Object> args = new ArrayList<>();
            for (Object x : a) {
                args.add(x == bound ? "act" : x);
            }
            log.add(m.getName() + args);
            return null;
        }));
    }
}
