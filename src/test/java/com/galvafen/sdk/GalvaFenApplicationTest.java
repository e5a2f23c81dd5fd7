/*
 * Drives GalvaFenApplication by hand through attach, create, configuration change and terminate,
 * then checks the effects. The channel and app ids are loaded, and the old galvafen_sp_storage
 * preferences are moved into MMKV and emptied. Each call reaches the listener named in meta-data,
 * and at least one data type 5000 row with event_code 10000000 is stored. The meta-data names two
 * listeners joined by #, and the second does not exist.
 */
package com.galvafen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;

import com.galvafen.sdk.common.database.holder.SQLiteDatabaseHolder;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.i.IApplicationListener;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalvaFenApplicationTest {

    /** The integrating game's listener, named in meta-data. */
    public static class GameListener implements IApplicationListener {
        /**
         * Static, so calls on the instance the application creates by name can be read here; it is
         * cleared before the run.
         */
        static final List<String> calls = new ArrayList<>();

        public void onProxyAttachBaseContext(Context base) { calls.add("attach"); }
        public void onProxyConfigurationChanged(Configuration config) { calls.add("config"); }
        public void onProxyCreate() { calls.add("create"); }
        public void onProxyTerminate() { calls.add("terminate"); }
    }

    @Test
    public void startLoadsConfigImportsOldStoreAndForwardsToListeners() throws Exception {
        Application host = RuntimeEnvironment.getApplication();
        // The proxy-name meta-data is added to the shadowed package info: GameListener and
        // .NoSuchListener, separated by #.
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName())
                .applicationInfo.metaData.putString("GALVAFEN_APPLICATION_PROXY_NAME",
                        GalvaFenApplicationTest.class.getName() + "$GameListener#.NoSuchListener");
        host.getSharedPreferences("galvafen_sp_storage", Context.MODE_PRIVATE).edit()
                .putString("old_key", "old value").commit();
        GameListener.calls.clear();

        GalvaFenApplication app = new GalvaFenApplication();
        // attachBaseContext is protected on ContextWrapper, so it is invoked by reflection before
        // onCreate, in the order the system uses.
        Method attach = android.content.ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, host.getBaseContext());
        app.onCreate();
        app.onConfigurationChanged(new Configuration());
        app.onTerminate();

        // Channel 1005, package 3 and app id 10086 are the values the application loaded during
        // attach and create.
        assertEquals(1005, DeviceUtils2.CHANNEL_ID());
        assertEquals(3, DeviceUtils2.PACKAGE_ID());
        assertEquals("10086", DeviceUtils2.xyAppId());
        assertEquals("old value", MMKV.defaultMMKV().getString("old_key", ""));
        assertTrue(host.getSharedPreferences("galvafen_sp_storage", Context.MODE_PRIVATE).getAll().isEmpty());
        // the second name is missing: the first listener stays and gets every call
        assertEquals("[attach, create, config, terminate]", GameListener.calls.toString());
        try (Cursor c = SQLiteDatabaseHolder.getInstance().getDatabase().rawQuery(
                "SELECT COUNT(*) FROM CollectData WHERE dataType = 5000 AND dataMap LIKE ?",
                new String[]{"%\"event_code\":10000000%"})) {
            c.moveToFirst();
            assertTrue(c.getInt(0) >= 1);
        }
    }
}
