/*
 * Checks and deletes a path through java.io.File; delete returns false for a non-empty directory.
 */
package com.galvafen.sdk.common.utils;

import java.io.File;

public class FileUtils {

    public static boolean isExits(String path) {
        return new File(path).exists();
    }

    public static boolean delete(String path) {
        return new File(path).delete();
    }
}
