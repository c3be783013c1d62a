package com.netease.cc.utils.io;

import java.io.Closeable;
import java.io.File;

/**
 * Stream and file helpers.
 */
public class IoUtils {

    /** Closes the stream, ignoring null and any error while closing. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /** True for the path of an existing, regular, non-empty file. */
    public static boolean isValidFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }
}
