/*
 * Robolectric tests for DataTouTiao covering three things: SDK start-up reaching AppLog and
 * activity callbacks, the rules that decide and store whether it reports, and how tracking calls
 * become AppLog events and counted rows. Results are read from log lines under the galvafen_log
 * tag and by counting CollectData rows through tags. DeviceUtils2's static CACHE map is copied
 * before each test and refilled after it, so values put by one test do not reach the next. Known
 * activities are forgotten at both ends.
 */
package com.galvafen.bq;

import static org.junit.Assert.*;

import android.app.Activity;
import android.database.Cursor;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.galvafen.bq.entity.TrackingPay;
import com.galvafen.bq.entity.TrackingUser;
import com.galvafen.bq.p.DataTouTiao;
import com.galvafen.sdk.CoreInnerSDK;
import com.galvafen.sdk.common.database.holder.SQLiteDatabaseHolder;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.component.BqSdkBridge;
import com.galvafen.sdk.manager.ActivityLifeCycleManager;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import qld.main.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DataTouTiaoTest {
    /**
     * MMKV key under which the report decision is stored once made.
     */
    static final String KEY = "galvafen:install:toutiao:isReport";
    Map cache, saved;

    @Before
    public void save() throws Exception {
        TestSupport.forgetActivities();
        // CACHE is private and static, so it is read by reflection; restore refills this same map
        // object rather than replacing it.
        cache = (Map) get(DeviceUtils2.class, null, "CACHE");
        saved = new HashMap(cache);
    }

    @After
    public void restore() throws Exception {
        TestSupport.forgetActivities();
        cache.clear();
        cache.putAll(saved);
    }

    @Test
    public void sdkInitStartsAppLogAndLifecycleReachesIt() throws Exception {
        // PRIVACY_POLICY_MARK is set and CoreInnerSDK's private wrActivity is pointed at a set-up
        // activity before initBqSdk runs.
        MMKV.defaultMMKV().putBoolean("PRIVACY_POLICY_MARK", true);
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        Field f = CoreInnerSDK.class.getDeclaredField("wrActivity");
        f.setAccessible(true);
        f.set(CoreInnerSDK.getInstance(), new WeakReference<>(c.get()));
        ActivityLifeCycleManager.getInstance().init(c.get());
        BqSdkBridge.getInstance().initBqSdk();
        assertTrue(log().contains("init aid=123456, channel=galvafen"));
        assertEquals(true, get(InitConfig.class, get(AppLog.class, null, "sConfig"), "imeiEnable"));
        // Start-up alone stores no decision under KEY.
        assertFalse(MMKV.defaultMMKV().contains(KEY));
        assertEquals(1, tags(5002));
        // The log is cleared so the pause and resume lines checked next can only come from this
        // cycle.
        ShadowLog.clear();
        c.pause().resume();
        assertTrue(log().contains("DataTouTiao log:onPause"));
        assertTrue(log().contains("DataTouTiao log:onResume"));
    }

    @Test
    public void reportDecisionRules() throws Exception {
        DataTouTiao p = new DataTouTiao();
        MMKV kv = MMKV.defaultMMKV();
        // Ratio 100 with an into-time of 1, far below DeviceUtils2.now(), reports, and the
        // decision is stored as true.
        DeviceUtils2.put("TouTiaoRatio", "100");
        DeviceUtils2.put("TouTiaoIntoTime", "1");
        assertTrue(p.transformConfig(null, null, null).isReport);
        assertTrue(kv.getBoolean(KEY, false));
        DeviceUtils2.put("TouTiaoRatio", "0");
        assertTrue(p.transformConfig(null, null, null).isReport); // stored decision wins
        // Clearing the mmkv_default preferences wipes the stored decision, so the next calls
        // decide afresh.
        RuntimeEnvironment.getApplication().getSharedPreferences("mmkv_default", 0).edit().clear().commit();
        DeviceUtils2.put("TouTiaoIntoTime", "" + (DeviceUtils2.now() + 60));
        assertTrue(p.transformConfig(null, null, null).isReport);
        assertFalse(kv.contains(KEY));
        DeviceUtils2.put("TouTiaoIntoTime", "1");
        // With ratio 0 and a past into-time, init stores false under KEY and records one tag 5000
        // row.
        Activity a = Robolectric.buildActivity(Activity.class).get();
        p.init(a, p.transformConfig(a, null, null));
        assertFalse(kv.getBoolean(KEY, true));
        assertEquals(1, tags(5000));
        // Marking the device as a test device reports again, even with ratio 0 and false stored.
        DeviceUtils2.put("cache_key_is_test_device", "true");
        assertTrue(p.transformConfig(null, null, null).isReport);
    }

    @Test
    public void trackingReachesAppLog() throws Exception {
        DataTouTiao p = new DataTouTiao();
        Activity a = Robolectric.buildActivity(Activity.class).get();
        p.init(a, p.transformConfig(a, DeviceUtils2.getSdkParams(), new JSONObject()));
        // The unique id is reset so the value read after register can only come from
        // setTrackingRegister.
        AppLog.setUserUniqueID(null);
        TrackingUser u = new TrackingUser();
        u.setAccountId("u1");
        p.setTrackingRegister(u);
        assertEquals("u1", AppLog.getUserUniqueID());
        assertTrue(log().contains("onEventV3 register"));
        // Logging in with the account id already set records no 7000 row; switching to u2 updates
        // the AppLog id and records one.
        p.setTrackingLogin(u);
        assertEquals(0, tags(7000));
        u.setAccountId("u2");
        p.setTrackingLogin(u);
        assertEquals("u2", AppLog.getUserUniqueID());
        assertEquals(1, tags(7000));

        TrackingPay pay = new TrackingPay();
        pay.setCurrencyAmount(1999);
        p.setTrackingPay(pay);
        pay.setEnableCallback(1);
        p.setTrackingPay(pay);
        pay.setEnableCallback(0);
        p.setTrackingPay(pay); // the stored rule decides
        // Splitting on the marker gives three pieces, so exactly two of the three purchases
        // reached AppLog, and the amount 1999 is logged as currency_amount 19.
        assertEquals(3, log().split("onEventV3 purchase").length);
        assertTrue(log().contains("\"currency_amount\":19}"));
        String n = "";
        // The counts for tags 8000 to 8005 are joined into one string: counts 3,1,1,1,1,2 give
        // "311112".
        for (int t = 8000; t <= 8005; t++) n += tags(t);
        assertEquals("311112", n);

        p.setTrackingEvent("lv", "{\"n\":2}");
        // Malformed params are not passed on, while the valid event is logged with its JSON.
        p.setTrackingEvent("bad", "{n");
        assertTrue(log().contains("onEventV3 lv {\"n\":2}"));
        assertFalse(log().contains("onEventV3 bad"));
    }

    /**
     * Reads any declared field by reflection; pass null as the object for a static field.
     * TouTiaoHumeProviderTest also uses it.
     */
    static Object get(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Joins every message logged under galvafen_log, one per line, so a test can search everything
     * logged so far.
     */
    static String log() {
        String s = "";
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("galvafen_log")) s += i.msg + "\n";
        return s;
    }

    /**
     * Counts data type 5000 rows whose dataMap holds the tag's event_code: tag 5002 matches
     * "event_code":50020000 anywhere in the row.
     */
    static int tags(int tag) {
        try (Cursor c = SQLiteDatabaseHolder.getInstance().getDatabase().rawQuery(
                "SELECT COUNT(*) FROM CollectData WHERE dataType = 5000 AND dataMap LIKE ?",
                new String[]{"%\"event_code\":" + tag + "0000%"})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
