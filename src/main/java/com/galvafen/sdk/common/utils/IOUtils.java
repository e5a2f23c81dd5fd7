/*
 * Closes several resources in one call.
 */
package com.galvafen.sdk.common.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    /**
     * Null entries are skipped, and an IOException from one closeable is logged so the rest are
     * still closed.
     */
    public static void close(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtils.e(e);
            }
        }
    }
}
