/*
 * Resolves resource ids by name against the running app's own package, so resources packaged into
 * the app are found without generated R constants; every lookup goes through getIdentifier.
 */
package com.galvafen.sdk.common.utils;

import android.content.Context;

/**
 * 按名称查找本应用的资源
 */
public class GalvaFenResourceUtils {

    /**
     * Returns 0 when no layout has that name; the other id getters behave the same way.
     */
    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static String getString(Context context, String name) {
        // A missing string name resolves to id 0, and getString then throws
        // Resources.NotFoundException instead of returning null.
        return context.getResources().getString(getIdentifier(context, name, "string"));
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
