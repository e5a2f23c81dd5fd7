package com.galvafen.sdk.common.autosize;

import android.app.Application;
import android.util.DisplayMetrics;

/**
 * Scales the application's display metrics to the design size.
 */
public class AutoSize {

    private static AutoSize mInstance;

    public static synchronized AutoSize getInstance() {
        if (mInstance == null) {
            mInstance = new AutoSize();
        }
        return mInstance;
    }

    /**
     * Makes the screen `density` dp wide; width, height and isLand describe the design and are not
     * needed for that.
     */
    public void init(Application application, float width, float height, float density, boolean isLand) {
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        // Example: a 1080-pixel-wide screen with density 360 gives newDensity 3 and densityDpi
        // 480.
        float newDensity = metrics.widthPixels / density;
        // Carries over the old scaledDensity to density ratio, so the user's font scale is kept.
        metrics.scaledDensity = newDensity * (metrics.scaledDensity / metrics.density);
        metrics.density = newDensity;
        metrics.densityDpi = (int) (160 * newDensity);
    }
}
