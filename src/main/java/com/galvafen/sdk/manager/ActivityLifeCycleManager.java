/*
 * Tracks the one Activity the SDK follows and the listeners that hear its events. init binds the
 * Activity through a weak reference, clears the listeners, reports creation to GameDataSDK and
 * registers ActivityCallbackForwarder with the Application, so system lifecycle events reach the
 * listeners. onActivityResult and onNewIntent are not lifecycle callbacks, so the Activity must
 * call them itself. A rebinding init clears the list, so listeners must be registered after the
 * init that binds their Activity.
 */
package com.galvafen.sdk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.galvafen.sdk.component.GameDataSDK;
import com.galvafen.sdk.i.IActivityLifeCycle;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

// 负责管理生命周期, 此Manager在应用启动后一直存在, 不会手动销毁
public class ActivityLifeCycleManager {

    private static volatile ActivityLifeCycleManager mActivityLifeCycleManager;
    /**
     * Weak, so the manager never keeps the Activity alive; package-private so the forwarder can
     * compare against it.
     */
    WeakReference<Activity> wrActivity;
    /**
     * Copy-on-write, so the forwarding loops iterate a snapshot while callbacks may register or
     * unregister concurrently.
     */
    CopyOnWriteArrayList<IActivityLifeCycle> mIActivityLifeCycles = new CopyOnWriteArrayList<>();

    public ActivityLifeCycleManager() {
    }

    public static ActivityLifeCycleManager getInstance() {
        if (null == mActivityLifeCycleManager) {
            synchronized (ActivityLifeCycleManager.class) {
                if (null == mActivityLifeCycleManager) {
                    mActivityLifeCycleManager = new ActivityLifeCycleManager();
                }
            }
        }
        return mActivityLifeCycleManager;
    }

    // 绑定Activity, 已绑定且未被回收时不重复初始化
    public void init(Activity activity) {
        // A second init returns here while the bound Activity is still reachable, even when a
        // different Activity is passed.
        if (wrActivity != null && wrActivity.get() != null) {
            return;
        }
        wrActivity = new WeakReference<>(activity);
        // Listeners from a previous binding are discarded here.
        mIActivityLifeCycles.clear();
        // 启动数据上报
        GameDataSDK.getInstance().onCreate();
        // The same forwarder is reused on every rebind; its earlier registration is removed first so
        // each event is forwarded once.
        activity.getApplication().unregisterActivityLifecycleCallbacks(mActivityLifecycleCallback);
        activity.getApplication().registerActivityLifecycleCallbacks(mActivityLifecycleCallback);
    }

    /**
     * Activity 触发的事件, 一定要转给 ActivityLifeCycleManager 然后再由此管理器 foreach 给其余管理器调用
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (IActivityLifeCycle iLifeCycle : mIActivityLifeCycles) {
            iLifeCycle.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Activity activity, Intent data) {
        for (IActivityLifeCycle iLifeCycle : mIActivityLifeCycles) {
            iLifeCycle.onNewIntent(activity, data);
        }
    }

    public <T extends IActivityLifeCycle> void register(T callback) {
        // No duplicate check: a listener added twice is called twice per event, and unRegister
        // removes one occurrence per call.
        mIActivityLifeCycles.add(callback);
    }

    public <T extends IActivityLifeCycle> boolean unRegister(T callback) {
        return mIActivityLifeCycles.remove(callback);
    }

    /**
     * Created when the manager is constructed, before any init, which gives init the same object
     * to unregister and register each time.
     */
    Application.ActivityLifecycleCallbacks mActivityLifecycleCallback = new ActivityCallbackForwarder(this);
}
