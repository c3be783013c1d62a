package com.netease.cc.utils.upload;

import java.io.File;
import java.io.IOException;

/**
 * Creates an empty file for a photo to be written into.
 */
public class FileHelper {

    /** Creates dir (and its parents) and the file name inside it; returns the file, or null on failure. */
    public static File createFile(String dir, String name) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, name);
        try {
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }
}
