/*
 * Keeps the activities that have been created but not yet destroyed, in a static list filled by
 * lifecycle callbacks that init registers. Every access synchronizes on the list itself. Exit
 * finishes the tracked activities and then ends the process.
 */
package com.galvafen.sdk.common.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * The live activities of the process.
 */
public class ActivityStack {

    private static final List<Activity> activities = new ArrayList<>();

    public static void init(Application application) {
        synchronized (activities) {
            // Clearing drops activities tracked under a previous Application before the new
            // callbacks start adding.
            activities.clear();
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (activities) {
                    activities.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (activities) {
                    activities.remove(activity);
                }
            }
        });
    }

    /**
     * Finishes every live activity and ends the process.
     */
    public static void Exit() {
        List<Activity> live;
        synchronized (activities) {
            // The loop works on a copy taken under the lock. Activities can then be finished
            // without holding the lock, and without the list changing during iteration.
            live = new ArrayList<>(activities);
            // Clearing here means that later onActivityDestroyed calls for these activities find
            // nothing to remove.
            activities.clear();
        }
        for (Activity activity : live) {
            activity.finish();
        }
        // finish only asks each activity to close. The process is then ended directly, so the
        // activities may never reach onDestroy.
        Process.killProcess(Process.myPid());
        System.exit(0);
    }
}
