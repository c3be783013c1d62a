/*
 * Filesystem helpers for the log package: creating a fresh empty file with its parent folders,
 * deleting files under a directory through an optional FileSelector, and packing a directory into
 * a zip archive. Zipping walks the tree through addToZip, which filters each entry with the
 * selector and passes directories to addDirToZip and files to addFileToZip. addDirToZip calls back
 * into addToZip, so the selector is consulted at every level, including the root directory itself.
 * Entry names build up the directory names on the way down.
 */
package com.netease.cc.common.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    /**
     * 递归建立文件夹 同时建立文件
     */
    public static File createFile(String path) {
        // A null or empty path is logged and yields null, which zipDirectory treats as failure.
        if (path == null || path.isEmpty()) {
            android.util.Log.e("Error", "The path of file is Null.");
            return null;
        }

        File file = new File(path);
        File folder = file.getParentFile();

        // When the path has no parent folder nothing is created, but the File is still returned.
        // Otherwise an existing file is deleted and recreated, so the caller starts from an empty
        // file.
        if (folder != null) {
            if (!folder.exists()) {
                folder.mkdirs();
            }
            //再创建文件
            if (file.exists()) {
                file.delete();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                android.util.Log.e("Error", "createNewFile failed.", e);
            }
        }
        return file;
    }

    /**
     * Deletes each selected regular file and recurses into selected subdirectories; directories
     * themselves, including the root, are left in place. A null selector selects everything.
     * Throws when the root is missing or listFiles returns null, as it does for a non-directory or
     * unreadable path.
     */
    public static void deleteRecursively(File file, FileSelector<File> selector) throws IOException {
        if (!file.exists()) {
            throw new IOException("file is not existed: " + file);
        }
        File[] contents = file.listFiles();
        if (contents == null) {
            throw new IOException("not a readable directory: " + file);
        }
        for (File f : contents) {
            if (selector == null || selector.accept(f)) {
                if (f.isDirectory()) {
                    deleteRecursively(f, selector);
                } else {
                    f.delete();
                }
            }
        }
    }

    public static void deleteRecursively(File file) throws IOException {
        deleteRecursively(file, null);
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 打包
     */
    static boolean zipDirectory(String dir, String zip, FileSelector<File> selector) throws IOException {
        File path = createFile(zip);
        if (path == null) {
            return false;
        }
        boolean result;
        FileOutputStream fos = new FileOutputStream(zip);
        ZipOutputStream stream = new ZipOutputStream(fos);
        try {
            // The root is passed with an empty prefix, so its own name becomes the first path
            // element: zipping "/sdcard/logs" that holds "a.log" gives the entry "logs/a.log".
            result = addToZip(new File(dir), "", stream, selector);
            if (result) {
                stream.finish();
                stream.close();
            }
        } finally {
            fos.close();
        }
        return result;
    }

    private static boolean addToZip(File file, String path, ZipOutputStream stream, FileSelector<File> selector) {
        if (!file.exists()) return false;
        // The selector is called without a null check, so zipDirectory needs a non-null selector.
        if (!selector.accept(file)) return false;
        if (file.isDirectory()) {
            return addDirToZip(file, path, stream, selector);
        } else {
            return addFileToZip(file, path, stream);
        }
    }

    private static boolean addDirToZip(File file, String path, ZipOutputStream stream, FileSelector<File> selector) {
        if (!file.exists()) return false;
        boolean result = false;
        File[] files = file.listFiles();
        if (files == null) return false;
        // Returns true if at least one child was added; an empty or fully rejected directory
        // yields false, and the whole zip then reports failure.
        for (int i = 0; i < files.length; i++) {
            if (addToZip(files[i], path + file.getName() + File.separator, stream, selector)) {
                result = true;
            }
        }
        return result;
    }

    private static boolean addFileToZip(File file, String path, ZipOutputStream stream) {
        boolean result;
        try {
            ZipEntry zipEntry = new ZipEntry(path + file.getName());
            FileInputStream is = new FileInputStream(file);
            // The input stream is closed even if writing fails; an IOException is printed and
            // becomes false instead of propagating.
            try {
                stream.putNextEntry(zipEntry);
                copyStream(is, stream);
            } finally {
                is.close();
            }
            stream.closeEntry();
            result = true;
        } catch (IOException e) {
            System.out.println(e.toString());
            result = false;
        }
        return result;
    }

    private static void copyStream(InputStream is, OutputStream os) throws IOException {
        // Copies in 100000-byte chunks until read returns -1 and leaves the zip stream open for
        // the next entry.
        byte[] buffer = new byte[100000];
        while (true) {
            int c = is.read(buffer);
            if (c == -1)
                break;
            os.write(buffer, 0, c);
        }
    }

}
