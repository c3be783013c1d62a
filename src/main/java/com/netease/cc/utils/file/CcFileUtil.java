package com.netease.cc.utils.file;

import android.text.format.Formatter;

import com.netease.ccrecordlive.application.AppContext;

import java.io.File;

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

    /** E.g. "1.5 MB". */
    public static String formatSize(long size) {
        return Formatter.formatFileSize(AppContext.getInstance(), size);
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
