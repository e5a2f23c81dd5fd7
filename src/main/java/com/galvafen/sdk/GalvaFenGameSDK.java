/*
 * Exposes the core SDK as a dynamic proxy built over the interfaces CoreInnerSDK implements
 * directly, with every call routed through DirectInvocationHandler. The methods list holds each
 * ISDK method for which SdkAdapter.isImplMethod is false, and it is computed once when the class
 * loads.
 */
package com.galvafen.sdk;

import com.galvafen.sdk.adatper.SdkAdapter;
import com.galvafen.sdk.i.ICoreSDK;
import com.galvafen.sdk.i.ISDK;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class GalvaFenGameSDK {

    private static volatile ICoreSDK mICoreSDK;
    static List<Method> methods = getDirectAgency();

    private static List<Method> getDirectAgency() {
        List<Method> list = new ArrayList<>();
        for (Method method : ISDK.class.getMethods()) {
            if (!SdkAdapter.isImplMethod(method)) {
                list.add(method);
            }
        }
        return list;
    }

    public static ICoreSDK getInstance() {
        if (mICoreSDK == null) {
            synchronized (ICoreSDK.class) {
                if (mICoreSDK == null) {
                    // Locks on ICoreSDK.class; the volatile field lets the outer null check skip
                    // locking once the proxy exists.
                    mICoreSDK = (ICoreSDK) Proxy.newProxyInstance(ICoreSDK.class.getClassLoader(),
                            CoreInnerSDK.getInstance().getClass().getInterfaces(),
                            new DirectInvocationHandler());
                }
            }
        }
        return mICoreSDK;
    }
}
