/*
 * Drives the splash through its privacy consent under Robolectric, checking the images shown, the
 * privacy page started, the shell opened last and which device ids get collected. Each test
 * answers the page by building it from the started intent, clicking a button and passing the
 * page's result back. setUp plants a known Android id and empties the SDK's cached copy, so a
 * later read shows whether the id was really collected.
 */
package com.galvafen.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.manager.PrivacyPolicyManager;
import com.galvafen.sdk.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import qld.android.utils.OaidHelper;
import qld.main.R;
import qld.main.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * An array so the lambda in awaitShell, which may only capture effectively final variables,
     * can store the intent it found.
     */
    private final Intent[] started = new Intent[1];

    @Before
    public void setUp() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1d");
        DeviceUtils2.put("cache_key_android_id", "");
    }

    @Test
    public void agreeLeadsFromSplashToShellOnce() throws Exception {
        GalvaFenSplashActivity splash = launch(375);
        assertEquals(R.drawable.xy_splash_flash_screen, shown(splash));
        Intent page = shadowOf(splash).getNextStartedActivity();
        String html = page.getStringExtra("BUNDLE_PRIVACY_POLICY_HTML");
        // The policy HTML lists the network permissions in its permissions section and must not
        // mention the phone-state permission.
        assertTrue(html.contains("权限</h2><p><b>访问网络（INTERNET）</b>：用于登录、加载游戏内容和数据同步。</p>"
                + "<p><b>获取网络状态（ACCESS_NETWORK_STATE）</b>：用于判断网络是否可用。</p><h2>"));
        assertFalse(html.contains("READ_PHONE_STATE"));
        // After 1600 ms the health-advice image has replaced the flash image; a further 5 s starts
        // nothing while the policy is unanswered.
        idle(1600);
        assertEquals(R.drawable.xy_splash_health_advice, shown(splash));
        idle(5000);
        assertNull(shadowOf(splash).getNextStartedActivity());

        choose(splash, page, "xy_btn_agree");
        assertTrue(PrivacyPolicyManager.isAgreePrivacyPolicy(splash));
        awaitShell(splash);
        DeviceUtils2.init(splash);
        // With consent, init reads the id planted in setUp instead of the emptied cache.
        assertEquals("a1d", DeviceUtils2.getAndroidId());

        // a second run goes straight on to the shell
        awaitShell(launch(375));
    }

    @Test
    @Config(qualifiers = "land") // landscape: the design width is 685 dp
    public void disagreeCollectsNoIds() throws Exception {
        GalvaFenSplashActivity splash = launch(685);
        choose(splash, shadowOf(splash).getNextStartedActivity(), "xy_btn_disagree");
        idle(1000); // privacy done, splash images not yet: no shell
        assertNull(shadowOf(splash).getNextStartedActivity());
        awaitShell(splash);
        assertTrue(PrivacyPolicyManager.isShowed(splash));
        assertFalse(PrivacyPolicyManager.isAgreePrivacyPolicy(splash));
        DeviceUtils2.init(splash);
        // Without consent the Android id and the OAID both stay empty.
        assertEquals("", DeviceUtils2.getAndroidId());
        OaidHelper.obtainOaId(splash);
        assertEquals("", DeviceUtils2.getOaid());
    }

    private GalvaFenSplashActivity launch(float widthDp) {
        GalvaFenSplashActivity splash = Robolectric.buildActivity(GalvaFenSplashActivity.class).setup().get();
        DisplayMetrics m = splash.getApplication().getResources().getDisplayMetrics();
        // The application's metrics must make the screen exactly widthDp wide, to 0.001; for
        // example 750 px at density 2.0 is 375 dp.
        assertEquals(m.widthPixels / widthDp, m.density, 0.001);
        return splash;
    }

    private static int shown(GalvaFenSplashActivity splash) {
        return shadowOf(splash.splashView.getDrawable()).getCreatedFromResId();
    }

    /** Runs the splash's time on, then gives its thread time to post what it would. */
    private static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
        // The splash's own thread runs in real time, not on the looper's fake clock, so this sleep
        // lets it post before idle runs what it posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(Activity splash, Intent page, String button) {
        assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
        Activity privacy = Robolectric.buildActivity(MainActivity.class, page).setup().get();
        privacy.findViewById(GalvaFenResourceUtils.getId(privacy, button)).performClick();
        assertTrue(privacy.isFinishing());
        // Delivers the page's result code to the splash as the result of the intent it started.
        shadowOf(splash).receiveResult(page, shadowOf(privacy).getResultCode(), null);
    }

    /** Waits for the splash's thread to start the shell named in meta-data and finish. */
    private void awaitShell(Activity splash) throws Exception {
        // Each getNextStartedActivity call takes the intent off the queue, so the intent is stored
        // when found for the assertions below.
        TestSupport.await(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals("qld.main.MainActivity", started[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
