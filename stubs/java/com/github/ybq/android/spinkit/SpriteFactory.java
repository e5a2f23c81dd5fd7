package com.github.ybq.android.spinkit;

import com.github.ybq.android.spinkit.sprite.Sprite;

/**
 * Stand-in for SpinKit's SpriteFactory: every style gives the same solid circle.
 */
public class SpriteFactory {

    public static Sprite create(Style style) {
        return new Sprite();
    }
}
