package com.galvafen.sdk.common.utils;

import java.lang.reflect.Method;

public class ReflexUtils {

    public static boolean hasClassByName(String className) {
        try {
            // Class.forName also initializes the class it finds, so its static initializer runs
            // here.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * 调用 obj 的公开方法 methodName（含继承的），异常交给调用方
     */
    public static Object invokeMethod(Object obj, String methodName, Class[] parameterTypes, Object[] values) throws Exception {
        // getMethod finds only public methods and needs exact parameter types. An exception thrown
        // by the target method arrives wrapped in InvocationTargetException.
        Method method = obj.getClass().getMethod(methodName, parameterTypes);
        return method.invoke(obj, values);
    }
}
