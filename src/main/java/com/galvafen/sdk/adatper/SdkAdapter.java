package com.galvafen.sdk.adatper;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Base of CoreInnerSDK. An ISDK method declared here is answered by the SDK itself; every other
 * ISDK call goes to the channel (see GalvaFenGameSDK).
 */
public abstract class SdkAdapter {

    /**
     * True when SdkAdapter itself declares a method with m's name and parameter types; return
     * types are not compared.
     */
    public static boolean isImplMethod(Method m) {
        for (Method method : SdkAdapter.class.getDeclaredMethods()) {
            if (method.getName().equals(m.getName())
                    && Arrays.equals(method.getParameterTypes(), m.getParameterTypes())) {
                return true;
            }
        }
        return false;
    }
}
