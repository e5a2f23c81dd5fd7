/*
 * Robolectric tests for GalvaFenGameData. They check how each kind of event is stored in
 * CollectDataStore with its data type, and how init syncs time and records the install once. They
 * also check how the four report classes send to a local test server and delete what was sent.
 * Stored rows are found with of, by data type plus a substring of the dataMap JSON. Sent bodies
 * are found with sent, which pairs each POST with its body by order.
 */
package com.galvafen.gamedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.gamedata.database.CollectDataStore;
import com.galvafen.gamedata.database.table.CollectData;
import com.galvafen.gamedata.model.ADStatus;
import com.galvafen.gamedata.model.ConfigParams;
import com.galvafen.gamedata.model.MonitorType;
import com.galvafen.gamedata.report.addition.AdditionReport;
import com.galvafen.gamedata.report.generous.GenerousReport;
import com.galvafen.gamedata.report.socket.SocketReport;
import com.galvafen.gamedata.report.timely.TimelyReport;
import com.galvafen.gamedata.socket.SocketManager;
import com.galvafen.gamedata.utils.ConfigLoader;
import com.galvafen.gamedata.utils.GameDataConfig;
import com.galvafen.sdk.common.bean.UserExtraData;
import com.galvafen.sdk.common.encryption.Base64;
import com.galvafen.sdk.common.utils.GalvaFenNativeUtils;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qld.main.TestSupport;
import stub.server.StandInServer;

/** Each test holds CollectDataStore's lock: GameInitializer's loop (one per process) waits at queryAll. */
@RunWith(RobolectricTestRunner.class)
public class GalvaFenGameDataTest {

    /**
     * Pointing galvafen_server here makes sends fail, which the generous and addition tests use to
     * show that failed rows are kept.
     */
    private static final String CLOSED = "http://127.0.0.1:1";
    private final GalvaFenGameData gd = GalvaFenGameData.getInstance();
    private final CollectDataStore store = CollectDataStore.getInstance();

    @Test
    public void eventsAreStoredWithTheirDataType() throws Exception {
        synchronized (store) {
            Thread.sleep(300); // a loop round under way ends
            gd.addTag(9001, true);
            gd.addTag(MonitorType.MonitorTypeTradeStart, 7, "pay");
            UserExtraData role = new UserExtraData();
            // The open-1 event ends up as a 1001 row whose certificate is the AES-encoded id in
            // Base64; the 1000 row found carries no certificate.
            role.setDataType(3);
            role.setOpenId("open-1");
            gd.addGameDataEvent(role);
            role.setDataType(2);
            role.setOpenId(null);
            gd.addGameDataEvent(role);
            // Of the three uploadGameInfo calls, only the one with k 3 is stored, so an empty
            // first or null second name stores nothing.
            gd.uploadGameInfo("", "Buy", Collections.singletonMap("k", 1));
            gd.uploadGameInfo("Shop", null, Collections.singletonMap("k", 2));
            gd.uploadGameInfo("Shop", "Buy", Collections.singletonMap("k", 3));
            gd.addPoster(1, ADStatus.CLICK, "ad1", "s1", "srv", "u1");
            gd.addError("boom");
            gd.addUpdateEvent("2.0");
            gd.addUpgradeEvent("1.0");
            gd.addReinstallEvent();
            gd.socketLog(Collections.singletonMap("op_type", 5));
            gd.wsSend(8);

            JSONObject tag = of(5000, "90010000").get(0);
            assertEquals("页面创建", tag.getString("event_des"));
            assertEquals(1, tag.getIntValue("event_show"));
            JSONObject trade = of(5000, "20010007").get(0);
            assertEquals(2, trade.getIntValue("event_show"));
            assertEquals(2001, trade.getIntValue("event_type"));
            JSONObject withOpenId = of(1001, "open-1").get(0);
            assertEquals(Base64.encode(GalvaFenNativeUtils.encodeByAES("open-1".getBytes())),
                    withOpenId.getString("certificate"));
            assertFalse(of(1000, "").get(0).containsKey("certificate"));
            assertEquals(1, of(1020, "").size());
            assertEquals(1, of(1020, "\"k\":3").size());
            assertEquals("3", of(1030, "ad1").get(0).getString("action_type"));
            assertEquals("boom", of(1040, "").get(0).getString("exception_info"));
            assertEquals("2.0", of(1014, "").get(0).getString("nvn"));
            assertEquals(1, of(1013, "Upgrade").size());
            assertEquals(1, of(1011, "ReInstall").size());
            assertEquals(1, of(6000, "\"op_type\":5").size());
            assertEquals("10086", of(6010, "\"op_type\":8").get(0).getString("app_id"));
        }
    }

    @Test
    public void initSyncsTimeStoresIpRecordsInstallOnceStartsLoop() throws Exception {
        StandInServer server = TestSupport.startServer(false);
        try {
            synchronized (store) {
                Thread.sleep(300);
                // Init runs against the local server; the checks wait until one data type 5000 row
                // containing 11020000 is stored.
                gd.init(Robolectric.buildActivity(Activity.class).setup().get(), new ConfigParams());
                TestSupport.await(() -> of(5000, "11020000").size() == 1);
                GameDataConfig config = GameDataConfig.getInstance();
                assertEquals("127.0.0.1", config.getString(GameDataConfig.ipAddressKey, ""));
                long offset = config.getLong(GameDataConfig.timeOffsetKey, Long.MIN_VALUE);
                // The server runs on the same machine, so the stored offset stays within 2 of
                // zero, and gd.now() minus the offset stays within 1 of DeviceUtils2.now().
                assertTrue("offset " + offset, Math.abs(offset) <= 2);
                assertTrue(Math.abs(gd.now() - offset - DeviceUtils2.now()) <= 1);
                assertEquals(1, of(1010, "Install").size());
                assertEquals(1, of(5000, "11040000").size());
                assertEquals(1, of(5000, "11050000").size());
                // a new activity runs the start-up again, but the install stays recorded once
                gd.init(Robolectric.buildActivity(Activity.class).setup().get(), new ConfigParams());
                TestSupport.await(() -> of(5000, "11020000").size() == 2);
                assertEquals(1, of(1010, "").size());
            }
            // Once the lock is released, the loop can read the store and post to
            // /report/extraData, which the test waits for.
            TestSupport.await(() -> server.requests().contains("POST /report/extraData"));
        } finally {
            stop(server);
        }
    }

    @Test
    public void reportsSendEachKindAndDeleteWhatWasSent() throws Exception {
        StandInServer server = TestSupport.startServer(false);
        try {
            synchronized (store) {
                Thread.sleep(300);
                SocketManager.getInstance().close();
                DeviceUtils2.setOaid("oaid-1");
                gd.addInstallEvent();
                gd.addError("boom");
                gd.wsSend("{\"k\":1}");
                gd.onStart();
                gd.onStop();
                // Each report class gets the full store; AdditionReport is called ten times
                // because it sends only on every tenth call, as the last test shows.
                new GenerousReport().report(store.queryAll());
                new TimelyReport().report(store.queryAll());
                new SocketReport().report(store.queryAll());
                AdditionReport addition = new AdditionReport();
                for (int i = 0; i < 10; i++) {
                    addition.report(store.queryAll());
                }
                // The install goes to /mo.json, the error with event 90020000 to
                // /report/extraData, and the op_type 10000 log to the additional endpoint; the
                // timely body holds neither the 1010 install nor any 60xx socket row.
                assertTrue(sent(server, "/mo.json").get(0).contains("\"act\":\"Install\""));
                String timely = sent(server, "/report/extraData").get(0);
                assertTrue(timely.contains("boom") && timely.contains("\"event_code\":90020000"));
                assertFalse(timely.contains("\"data_type\":1010") || timely.contains("\"data_type\":60"));
                assertTrue(sent(server, "/wss/online/additional").get(0).contains("\"op_type\":10000"));
                // An empty store after the four reports shows that every row sent was deleted.
                assertTrue(store.queryAll().isEmpty());
                // The websocket messages arrive asynchronously, hence the wait for all three.
                TestSupport.await(() -> server.wsMessages().size() == 3);
                String ws = server.wsMessages().toString();
                assertTrue(ws, ws.contains("\"op_type\":30000") && ws.contains("\"op_type\":20000")
                        && ws.contains("\"k\":1"));
            }
        } finally {
            SocketManager.getInstance().close();
            stop(server);
        }
    }

    @Test
    public void generousHoldBackRuleAndFailedSendKeeps() throws Exception {
        StandInServer server = TestSupport.startServer(false);
        try {
            synchronized (store) {
                Thread.sleep(300);
                gd.addInstallEvent();
                GenerousReport held = new GenerousReport();
                // While no OAID is set, with MASTER_ID 25 and SDK_INT 35, the install is held back
                // for five calls.
                for (int i = 0; i < 5; i++) {
                    held.report(store.queryAll());
                }
                assertEquals(0, sent(server, "/mo.json").size());
                held.report(store.queryAll()); // sixth try: sent without OAID
                assertEquals(1, sent(server, "/mo.json").size());
                assertEquals(0, of(1010, "").size());
                // any one condition off: sent at once
                for (int i = 0; i < 3; i++) {
                    // Each round re-arms the install and turns off exactly one hold condition: i 0
                    // sets an OAID, i 1 sets MASTER_ID 26, i 2 sets SDK_INT 27. Each send goes out
                    // on the first call, so the /mo.json count goes 2, 3, 4.
                    install();
                    DeviceUtils2.setOaid(i == 0 ? "oaid-1" : "");
                    DeviceUtils2.put("MASTER_ID", i == 1 ? "26" : "25");
                    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", i == 2 ? 27 : 35);
                    new GenerousReport().report(store.queryAll());
                    assertEquals(2 + i, sent(server, "/mo.json").size());
                }
                install();
                // With the closed address the send fails and the 1010 row stays in the store.
                DeviceUtils2.put("galvafen_server", CLOSED);
                new GenerousReport().report(store.queryAll());
                assertEquals(1, of(1010, "").size());
            }
        } finally {
            // SDK_INT and MASTER_ID are static state seen by later tests, so they go back to 35
            // and 25 even when an assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
            DeviceUtils2.put("MASTER_ID", "25");
            stop(server);
        }
    }

    @Test
    public void additionEveryTenthCallRenewsTimestampKeepsFailed() throws Exception {
        StandInServer server = TestSupport.startServer(false);
        try {
            synchronized (store) {
                Thread.sleep(300);
                ConfigLoader.getInstance().load();
                // A large offset of 100000 makes renewed timestamps easy to tell from the stored
                // timestamp 7.
                GameDataConfig.getInstance().put(GameDataConfig.timeOffsetKey, 100000L);
                gd.addTag(1000); // stores a socket log with op_type 10000
                gd.socketLog(JSON.parseObject("{\"op_type\":5,\"timestamp\":7}"));
                int logs = of(6000, "").size();
                AdditionReport addition = new AdditionReport();
                // The first ten calls end with a failed send to the closed address, so the number
                // of 6000 rows is unchanged.
                DeviceUtils2.put("galvafen_server", CLOSED);
                for (int i = 0; i < 10; i++) {
                    addition.report(store.queryAll());
                }
                assertEquals(logs, of(6000, "").size());
                DeviceUtils2.put("galvafen_server", server.url());
                // The call counter carries over the address change: calls 11 to 19 send nothing,
                // and call 20 sends every log.
                for (int i = 0; i < 9; i++) {
                    addition.report(store.queryAll());
                }
                assertEquals(0, sent(server, "/wss/online/additional").size());
                addition.report(store.queryAll());
                List<Object> records = JSON.parseObject(sent(server, "/wss/online/additional").get(0))
                        .getJSONArray("additional_records");
                assertEquals(logs, records.size());
                // op_type 10000 logs are re-stamped with the offset, so their ts is at least now +
                // 99999, allowing a second of slack; the others keep their small stored values.
                for (Object r : records) {
                    JSONObject log = (JSONObject) r;
                    long ts = log.getLongValue("timestamp");
                    assertTrue(log.toString(), log.getIntValue("op_type") == 10000
                            ? ts >= DeviceUtils2.now() + 99999 : ts < 100000);
                }
                assertEquals(0, of(6000, "").size());
            }
        } finally {
            GameDataConfig.getInstance().remove(GameDataConfig.timeOffsetKey);
            stop(server);
        }
    }

    /**
     * Points galvafen_server at the closed address before shutting down, so later sends do not
     * target this server's port.
     */
    private static void stop(StandInServer server) throws Exception {
        DeviceUtils2.put("galvafen_server", CLOSED);
        server.shutdown();
    }

    /**
     * Clears the GalvaFenInstallReported flag so that addInstallEvent stores the install again.
     */
    private void install() {
        MMKV.defaultMMKV().putBoolean("GalvaFenInstallReported", false);
        gd.addInstallEvent();
    }

    /**
     * Text "" matches every row of the type; each match is parsed from its dataMap JSON.
     */
    private List<JSONObject> of(int type, String text) {
        List<JSONObject> found = new ArrayList<>();
        for (CollectData d : store.queryAll()) {
            if (d.getDataType() == type && d.getDataMap().contains(text)) {
                found.add(JSON.parseObject(d.getDataMap()));
            }
        }
        return found;
    }

    /**
     * bodies holds only POST bodies in arrival order, so the index advances on every POST whatever
     * its path. Example: GET /a, POST /x, POST /mo.json gives /mo.json body index 1.
     */
    private static List<String> sent(StandInServer server, String path) {
        List<String> bodies = new ArrayList<>();
        int post = 0;
        for (String request : new ArrayList<>(server.requests())) {
            if (request.startsWith("POST ")) {
                if (request.equals("POST " + path)) {
                    bodies.add(server.bodies().get(post));
                }
                post++;
            }
        }
        return bodies;
    }
}
