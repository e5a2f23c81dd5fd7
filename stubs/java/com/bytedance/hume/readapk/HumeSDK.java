package com.bytedance.hume.readapk;

import android.content.Context;

/**
 * Stand-in for the ad platform's sub-package channel reader: the channel comes from the system
 * property "hume.channel" ("" when unset) instead of the APK signature block.
 */
public class HumeSDK {

    public static String getChannel(Context context) {
        return System.getProperty("hume.channel", "");
    }
}
