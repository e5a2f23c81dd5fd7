/*
 * Tells whether the context's current resource configuration is landscape; portrait or undefined
 * orientation gives false.
 */
package com.galvafen.sdk.common.utils;

import android.content.Context;
import android.content.res.Configuration;

public class DensityUtils {

    public static boolean isLand(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
