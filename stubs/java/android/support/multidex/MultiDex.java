package android.support.multidex;

import android.content.Context;

/**
 * Stand-in for the support library's MultiDex.
 */
public class MultiDex {

    // No-op: ART (Android 5.0+) loads every dex file of the APK itself, and the JVM has no dex.
    public static void install(Context context) {
    }
}
