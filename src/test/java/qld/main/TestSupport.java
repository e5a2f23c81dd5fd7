package qld.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.galvafen.sdk.CoreInnerSDK;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.manager.ActivityLifeCycleManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stub.server.StandInServer;

/** What the tests share: the server stand-in, the OS's part, and waiting for the app's work. */
public final class TestSupport {

    /** Starts the stand-in and points the SDK at it. */
    public static StandInServer startServer(boolean offerUpdate) throws Exception {
        StandInServer server = new StandInServer(offerUpdate);
        server.start();
        DeviceUtils2.put("galvafen_server", server.url());
        return server;
    }

    /** Grants what the OS grants at install: the manifest's normal permissions. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
    }

    /** Forgets the activity an earlier test bound (statics outlive a test in one sandbox). */
    public static void forgetActivities() throws Exception {
        setStatic(ActivityLifeCycleManager.class, "mActivityLifeCycleManager", null);
        Field field = CoreInnerSDK.class.getDeclaredField("wrActivity");
        field.setAccessible(true);
        field.set(CoreInnerSDK.getInstance(), null);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper and lets background work go on until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TestSupport() {
    }
}
