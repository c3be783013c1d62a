package com.netease.cc.utils.file;

import java.io.File;
import java.util.Locale;

/**
 * Sizes and removal of the app's cache folders.
 */
public class CcFileUtil {

    /** Total size of the files below the folder; 0 for a missing folder. */
    public static long getFolderSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    public static long getFileSize(File file) {
        return file != null && file.isFile() ? file.length() : 0;
    }

    /** In megabytes with two decimals, e.g. "1.50M", the form the cache screen shows ("0.00M" once cleared). */
    public static String formatSize(long size) {
        return String.format(Locale.US, "%.2fM", size / 1024f / 1024f);
    }

    /** Deletes the folder and everything below it. */
    public static void deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        dir.delete();
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
