/*
 * Dynamic-proxy handler that routes each call: methods listed in GalvaFenGameSDK.methods go to the
 * channel loaded by PluginLoader, and all others go to the CoreInnerSDK singleton.
 */
package com.galvafen.sdk;

import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.component.PluginLoader;
import com.galvafen.sdk.i.IChannel;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * ISDK calls in GalvaFenGameSDK.methods go to the loaded channel, all others to CoreInnerSDK.
 */
class DirectInvocationHandler implements InvocationHandler {

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object target;
        if (GalvaFenGameSDK.methods.contains(method)) {
            IChannel channel = PluginLoader.getChannel();
            if (channel == null) {
                LogUtils.e("渠道未加载，无法调用 " + method.getName());
                // With no channel loaded, the call is logged and returns null instead of throwing.
                return null;
            }
            target = channel;
        } else {
            target = CoreInnerSDK.getInstance();
        }
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Unwrapping rethrows the target's own exception, so callers of the proxy see it as if
            // they had called the target directly.
            throw e.getCause();
        }
    }
}
