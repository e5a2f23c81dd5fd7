/*
 * Empty checks in which null counts as empty; whitespace-only text is not empty.
 */
package com.galvafen.sdk.common.utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
