/*
 * Checks that TouTiaoHumeProvider, when created, rewrites the channel settings in DeviceUtils2
 * from the hume.channel system property. An eight-part value leaves the cache unchanged. A
 * seven-part value sets the master, channel and package ids and four text ids, and swaps
 * package_id in the stored game entry. The property and cache are restored in finally.
 */
package com.galvafen.bq;

import static org.junit.Assert.assertEquals;

import com.galvafen.bq.p.TouTiaoHumeProvider;
import com.galvafen.sdk.common.utils.DeviceUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TouTiaoHumeProviderTest {

    @Test
    public void sevenPartChannelRewritesConfig() throws Exception {
        // The cache is copied first, so the unchanged check and the final restore both compare
        // against the state before the test.
        Map cache = (Map) DataTouTiaoTest.get(DeviceUtils2.class, null, "CACHE");
        Map saved = new HashMap(cache);
        String entry = DeviceUtils2.getT("galvafen_game_entry", "");
        try {
            System.setProperty("hume.channel", "1_2_3_4_5_6_7_8");
            Robolectric.buildContentProvider(TouTiaoHumeProvider.class).create();
            assertEquals(saved, cache);
            // Parts in order: 9 is the master id, 2001 the channel id, a1, mn, m1 and t1 the four
            // text ids, and 77 the package id.
            System.setProperty("hume.channel", "9_2001_a1_mn_m1_t1_77");
            Robolectric.buildContentProvider(TouTiaoHumeProvider.class).create();
            assertEquals(9, DeviceUtils2.MASTER_ID());
            assertEquals(2001, DeviceUtils2.CHANNEL_ID());
            assertEquals(77, DeviceUtils2.PACKAGE_ID());
            assertEquals("a1 mn m1 t1", DeviceUtils2.A_ID() + " " + DeviceUtils2.MN() + " "
                    + DeviceUtils2.M_ID() + " " + DeviceUtils2.T_ID());
            assertEquals(entry.replace("package_id=3", "package_id=77"),
                    DeviceUtils2.getT("galvafen_game_entry", ""));
        } finally {
            System.clearProperty("hume.channel");
            cache.clear();
            cache.putAll(saved);
        }
    }
}
