/*
 * Checks the SDK's silent update under Robolectric: a full init against the local test server must
 * fetch a newer package in ranged bursts, show and then cancel a progress notification, and commit
 * one install session. The network task on its own must not download when offline or when the
 * remote version is not newer. The Progress shadow records each posted notification's progress
 * into a shared static list, which the first test clears and reads after the install-commit
 * broadcast.
 */
package com.galvafen.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.entity.VariableSetting;
import com.galvafen.sdk.i.IGalvaFenSDKCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.*;

import qld.main.TestSupport;
import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SilentUpdateTest.Progress.class)
public class SilentUpdateTest {
    /** Records the progress of each notification posted. */
    @Implements(NotificationManager.class)
    public static class Progress extends ShadowNotificationManager {
        /**
         * Static so the test reads it without reaching the shadow instance; a Vector so posts made
         * while the test thread polls are synchronized.
         */
        static final List<Integer> POSTED = new Vector<>();

        @Implementation
        protected void notify(int id, Notification n) {
            // getInt gives 0 when no progress extra is set, so a notification without progress is
            // recorded as 0.
            POSTED.add(n.extras.getInt(Notification.EXTRA_PROGRESS));
            super.notify(id, n);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    /**
     * True once any broadcast the application has sent carries the install-commit action.
     */
    private boolean committed() {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.galvafen.sdk.INSTALL_COMMIT".equals(i.getAction())) return true;
        }
        return false;
    }

    @Test
    public void initDownloadsNewerPackageInRangesAndInstallsIt() throws Exception {
        TestSupport.forgetActivities();
        TestSupport.grantPermissions();
        Progress.POSTED.clear();
        StandInServer server = TestSupport.startServer(true);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> init = new ArrayList<>();
        // A dynamic proxy records the name of each callback method called, so the wait only needs
        // init to have answered somehow.
        GalvaFenGameSDK.getInstance().init(game, (IGalvaFenSDKCallBack) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IGalvaFenSDKCallBack.class},
                (p, m, a) -> init.add(m.getName())));
        TestSupport.await(() -> committed() && !init.isEmpty());
        // shown at 0, progress up to 100, then cancelled
        assertEquals(0, (int) Progress.POSTED.get(0));
        assertEquals(100, (int) Progress.POSTED.get(Progress.POSTED.size() - 1));
        // Null here means the notification with this id is no longer posted.
        assertNull(shadowOf(nm).getNotification(1000026));
        assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
        // 3 bursts, one Range request each
        assertEquals(3, Collections.frequency(server.requests(), "GET /apk/update.apk"));
        server.shutdown();
    }

    @Test
    public void nothingDownloadsWithoutNetworkOrNewerPackage() throws Exception {
        TestSupport.grantPermissions();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Field f = CoreInnerSDK.class.getDeclaredField("wrActivity");
        f.setAccessible(true);
        // Puts the activity into the SDK's private weak reference by reflection, so the network
        // task finds one without init having run.
        f.set(CoreInnerSDK.getInstance(), new WeakReference<>(game));
        VariableSetting s = VariableSetting.defaultSetting();
        s.setApkUrl("http://127.0.0.1/apk/update.apk");
        s.setApkLength(100);
        s.setApkVerCode(2);
        CoreInnerSDK.getInstance().setRemoteSetting(s);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo net = cm.getActiveNetworkInfo();
        assertTrue(net.isConnected());
        shadowOf(cm).setActiveNetworkInfo(null);
        // run() executes the task on the test thread, so its decision is made before the next
        // line.
        TaskFactory.createNetworkTask(game).run();
        shadowOf(cm).setActiveNetworkInfo(net);
        // Changed on the object already given to setRemoteSetting, making the remote code equal to
        // the installed one rather than newer.
        s.setApkVerCode(DeviceUtils2.getAppVersionCode());
        TaskFactory.createNetworkTask(game).run();
        assertNull(shadowOf(nm).getNotification(1000026));
    }
}
