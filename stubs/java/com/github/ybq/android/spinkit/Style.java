package com.github.ybq.android.spinkit;

/**
 * Stand-in for SpinKit's loading-animation styles (the renderer library is not served here).
 */
public enum Style {
    ROTATING_PLANE,
    DOUBLE_BOUNCE,
    CIRCLE
}
