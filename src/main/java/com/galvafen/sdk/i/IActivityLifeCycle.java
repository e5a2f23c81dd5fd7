/*
 * Callbacks for an activity's lifecycle plus result and new-intent events. Each callback receives
 * the activity, so one implementation can follow whichever activity is forwarded.
 */
package com.galvafen.sdk.i;

import android.app.Activity;
import android.content.Intent;

/**
 * ActivityLifeCycleManager 转发的主 Activity 生命周期
 */
public interface IActivityLifeCycle {

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity activity, Intent intent);
}
