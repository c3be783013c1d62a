/*
 * File helpers built around the app cache directory: writing a string to a file, checking
 * existence and size, deleting files or whole trees, and building cache paths. getCacheDirPath and
 * the methods that use it take their context from GlobalConfig, so they give a real path only
 * after GlobalConfig.init. With a null context createCacheDir returns "". Directory trees are
 * deleted with an explicit stack instead of recursion.
 */
package com.netease.glfacedetect.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;

public class FileUtils {

    private static String cacheDirName = "gl_facedetect";
    /**
     * SimpleDateFormat is not thread-safe, and all callers of getTimeStampedFilePath share this
     * instance. The pattern uses only dashes and an underscore, so generated names contain no
     * colons or spaces.
     */
    private static final DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());

    public static boolean writeStringToFile(String str, File file){
        boolean success = false;
        // Null or empty text returns false before any directory or file is created.
        if(TextUtils.isEmpty(str)) return false;
        File parentDir = file.getParentFile();
        if(!parentDir.exists()){
            parentDir.mkdirs();
        }
        try {
            // FileWriter without the append flag truncates an existing file and writes in the
            // platform default charset.
            BufferedWriter bw = new BufferedWriter(new FileWriter(file.getPath()));
            bw.write(str);
            bw.flush();
            bw.close();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    public static boolean fileExists(String filepath){
        File f = null;
        try{
            // new File(null) throws NullPointerException, which is caught below, so a null path
            // gives false.
            f = new File(filepath);
            if(!f.exists()){
                return false;
            }
        }catch(Exception e){
            return false;
        }
        return true;
    }

    public static boolean deleteFileOrDirectory(File f){
        if(null == f){
            return false;
        }
        if(f.isDirectory()){
            deleteDirectory(f, true);
        } else if(f.isFile()){
            deleteFile(f);
        }
        return false;
    }

    public static void deletePath(String path){
        try{
            // Only regular files are removed here; a directory path is left in place because
            // deleteFile checks isFile.
            if(!TextUtils.isEmpty(path) && fileExists(path)) deleteFile(new File(path));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static boolean deleteFile(File file){
        if (file.isFile()){
            try {
                return file.delete();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * With deleteRoot false, only directory.delete() is tried, and it succeeds only on an empty
     * directory. Otherwise the result is true only if no file deletion threw and the directory no
     * longer exists at the end.
     */
    public static boolean deleteDirectory(File directory, boolean deleteRoot) {
        if (!directory.isDirectory()) {
            return false;
        }

        if (!deleteRoot){
            try {
                return directory.delete();
            }catch(Exception e){
                return false;
            }
        }

        LinkedList<File> stackQueue = new LinkedList<File>();
        HashSet<String> parentPathCacheSet = new HashSet<String>();

        stackQueue.push(directory);
        boolean result = true;
        // Each directory is seen twice. The first time, its path is marked, its files are deleted
        // and its subdirectories are pushed above it. The second time, everything above it has
        // been popped, so it is popped and deleted. Example, directory a holding file f and
        // directory b: push a; visit a, delete f, push b; visit b, mark it, no children; b again,
        // pop and delete; a again, pop and delete.
        do {
            File topFile = stackQueue.peek();
            String parentPath = topFile.getAbsolutePath();
            if (parentPathCacheSet.contains(parentPath)) {
                stackQueue.pop();
                parentPathCacheSet.remove(parentPath);
                // The boolean from delete is ignored; a failure shows up only in the final exists
                // check.
                topFile.delete();
            } else {
                parentPathCacheSet.add(parentPath);
                result = processChildren(stackQueue, topFile, null);
            }
        } while (result && !stackQueue.isEmpty());

        /*for example like this:
        *       a
        *   b       c
        *    d  e
        *    i g h
        *    j   k
        * a is parent path, b & c is child
        * */

        result = result && !directory.exists();

        return result;
    }

    /**
     * processedSet lists paths to skip; deleteDirectory passes null, so every child is handled.
     * This returns false only when deleting a file throws, which stops the caller's loop.
     */
    private static final boolean processChildren(LinkedList<File> stackQueue, File topFile,
           HashSet<String> processedSet) {
        File[] files = topFile.listFiles();
        // listFiles gives null for an unreadable directory or an I/O error. Nothing is pushed
        // then, and the directory is simply deleted on its second visit.
        if (files != null) {
            for (File file : files) {
                if (processedSet != null && processedSet.contains(file.getAbsolutePath())) {

                } else if(file.isDirectory()){
                    stackQueue.push(file);
                } else {
                    try {
                        file.delete();
                    } catch (Exception e) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static String getTimeStampedFilePath(){
        // Nothing is created at the returned path; only the cache directory itself is made.
        return getCacheDirPath() + File.separator + timeFormat.format(new Date()) + "";
    }

    public static String getCacheDirPath() {
        return createCacheDir(GlobalConfig.getContext(), cacheDirName);
    }

    public static String createCacheDir(Context context, String subDir) {
        if(null == context) return "";
        String dir = context.getCacheDir().getAbsolutePath() + File.separator + subDir;
        File f = new File(dir);
        if (!f.exists()) {
            // mkdirs also creates missing parents; its result is not checked, so the path is
            // returned even if creation failed.
            f.mkdirs();
        }
        return dir;
    }

    public static long getFileSize(String filePath){
        if(TextUtils.isEmpty(filePath)) return 0;
        long size = 0;
        File fileObj = new File(filePath);
        if(fileObj.exists()){
            // A missing file gives 0, the same as an empty file.
            size = fileObj.length();
        }
        return size;
    }

    public static String getCacheSubdirPath(Context context, String concat) {
        // A null or empty name becomes "temp", which is why getCacheRootPath returns the temp
        // subdirectory rather than the cache root itself.
        if(TextUtils.isEmpty(concat)) concat = "temp";
        String parentPath = context.getCacheDir().getPath();
        File destDir = new File(parentPath + "/" + concat);
        if(!destDir.exists()){
            destDir.mkdirs();
        }
        return destDir.getAbsolutePath() + "";
    }

    public static String getCacheRootPath(Context context){
        return getCacheSubdirPath(context,"");
    }

    public static void clearCache()
    {
        try {
            // Only the entries inside the gl_facedetect directory are removed; the directory
            // itself stays, and per-entry failures are not reported.
            File dirFile = new File(getCacheDirPath());

            if (dirFile != null)
            {
                File[] files = dirFile.listFiles();
                if (files != null && files.length > 0)
                {
                    for (int i = 0; i < files.length; i++)
                    {
                        deleteFileOrDirectory(files[i]);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
