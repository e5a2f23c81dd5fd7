/*
 * Receives application-wide Activity lifecycle callbacks and passes them on only for the Activity
 * that the owning ActivityLifeCycleManager holds in wrActivity. For start, resume, pause, stop and
 * destroy, it first reports the event to GameDataSDK and then calls the matching method on each
 * registered IActivityLifeCycle in list order. For create, it only notifies the listeners, because
 * ActivityLifeCycleManager.init reports creation itself. Saving instance state is ignored.
 */
package com.galvafen.sdk.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galvafen.sdk.component.GameDataSDK;
import com.galvafen.sdk.i.IActivityLifeCycle;

class ActivityCallbackForwarder implements Application.ActivityLifecycleCallbacks {

    final ActivityLifeCycleManager owner;

    ActivityCallbackForwarder(ActivityLifeCycleManager owner) {
        this.owner = owner;
    }

    // 创建Activity
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Identity comparison; once the weak reference has been cleared, get returns null, no real
        // Activity matches, and every event is dropped until init binds a new one.
        if (activity != owner.wrActivity.get()) {
            return;
        }
        // Iterating a CopyOnWriteArrayList walks a snapshot, so a listener that registers or
        // unregisters during this loop changes only later events and causes no
        // ConcurrentModificationException.
        for (IActivityLifeCycle iLifeCycle : owner.mIActivityLifeCycles) {
            iLifeCycle.onCreate(activity);
        }
    }

    // 开始Activity
    @Override
    public void onActivityStarted(Activity activity) {
        if (activity != owner.wrActivity.get()) {
            return;
        }
        // 上报启动数据
        GameDataSDK.getInstance().onStart();
        for (IActivityLifeCycle iLifeCycle : owner.mIActivityLifeCycles) {
            iLifeCycle.onStart(activity);
        }
    }

    // 恢复Activity
    @Override
    public void onActivityResumed(Activity activity) {
        if (activity != owner.wrActivity.get()) {
            return;
        }
        // 上报恢复数据
        GameDataSDK.getInstance().onResume();
        for (IActivityLifeCycle iLifeCycle : owner.mIActivityLifeCycles) {
            iLifeCycle.onResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity != owner.wrActivity.get()) {
            return;
        }
        // 上报暂停事件
        GameDataSDK.getInstance().onPause();
        for (IActivityLifeCycle iLifeCycle : owner.mIActivityLifeCycles) {
            iLifeCycle.onPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity != owner.wrActivity.get()) {
            return;
        }
        // 上报Activity停止事件
        GameDataSDK.getInstance().onStop();
        for (IActivityLifeCycle iLifeCycle : owner.mIActivityLifeCycles) {
            iLifeCycle.onStop(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    // 销毁Activity
    @Override
    public void onActivityDestroyed(Activity activity) {
        // The forwarder stays registered after the tracked Activity is destroyed; later events are
        // filtered out by this check.
        if (activity != owner.wrActivity.get()) {
            return;
        }
        // 上报销毁事件
        GameDataSDK.getInstance().onDestroy();
        for (IActivityLifeCycle iLifeCycle : owner.mIActivityLifeCycles) {
            iLifeCycle.onDestroy(activity);
        }
    }
}
