/*
 * Deletes a file in a directory or checks whether it exists. A null directory or name makes delete
 * do nothing and exists return false, and a failed delete is only logged as a warning.
 */
package com.renvolia.framework.utils;

import java.io.File;

/**
 * File helpers for a file name inside a directory.
 */
public class FileUtils {

    public static void delete(String dir, String fileName) {
        if (dir == null || fileName == null) return;

        File file = new File(dir, fileName);
        if (file.exists() && !file.delete())
            Log.w("Could not delete " + file.getAbsolutePath());
    }

    public static boolean exists(String dir, String fileName) {
        if (dir == null || fileName == null) return false;

        return new File(dir, fileName).exists();
    }
}
