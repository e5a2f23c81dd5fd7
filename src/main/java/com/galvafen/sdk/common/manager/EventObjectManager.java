/*
 * Singleton registry of listener objects of any type. issue calls the single method declared by a
 * listener interface on each registered object that implements it, passing the given arguments.
 */
package com.galvafen.sdk.common.manager;

import com.galvafen.sdk.common.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registered listeners, called by the listener interface they implement.
 */
public class EventObjectManager {

    private static EventObjectManager mInstance;

    private final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();

    public static synchronized EventObjectManager getInstance() {
        if (mInstance == null) {
            mInstance = new EventObjectManager();
        }
        return mInstance;
    }

    public void register(Object listener) {
        // addIfAbsent compares with equals, so a listener registered twice is kept, and called,
        // once.
        listeners.addIfAbsent(listener);
    }

    /**
     * Calls the one method listenerType declares on every registered listener of that type.
     */
    public void issue(Class<?> listenerType, Object... args) {
        // listenerType must declare exactly one method. With none this throws, and with more the
        // one picked is not defined, since getDeclaredMethods has no set order.
        Method method = listenerType.getDeclaredMethods()[0];
        // A CopyOnWriteArrayList is iterated over a snapshot, so listeners registered during issue
        // are not called this time.
        for (Object listener : listeners) {
            if (listenerType.isInstance(listener)) {
                try {
                    method.invoke(listener, args);
                } catch (Exception e) {
                    LogUtils.e("issue " + listenerType.getSimpleName() + " failed", e);
                }
            }
        }
    }
}
