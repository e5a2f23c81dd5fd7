/*
 * Produces random hyphen-free UUIDs and one session id that is fixed when the class loads.
 */
package com.galvafen.sdk.common.utils;

import java.util.UUID;

public class GeneralUtils {

    // 每个进程一个会话 id
    private static final String SESSION_ID = getUUID();

    public static String getSessionId() {
        return SESSION_ID;
    }

    /**
     * 32 位小写十六进制的随机 UUID（不含 "-"）
     */
    public static String getUUID() {
        // The 36-character UUID string loses its four hyphens, which leaves 32 characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
