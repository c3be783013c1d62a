/*
 * Writes a file or a directory tree into a zip archive at zipPath. zipDirectory opens the stream
 * and addToZip walks the tree recursively, naming each file entry by its path below rootPath, so
 * the root directory's own name does not appear. Errors from reading or writing propagate to the
 * caller.
 */
package com.netease.glfacedetect.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     *
     * @param zipPath zip文件的目标路径
     * @param rootPath 要压缩的文件目录
     */
    public static void zipDirectory(String rootPath, String zipPath) throws Exception {
        // FileOutputStream creates the zip file or truncates an existing one.
        ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipPath)));
        addToZip(rootPath, "", zipOut);
        // finish writes the archive's central directory; close then closes the underlying file.
        zipOut.finish();
        zipOut.close();
    }

    /**
     * @param entryPrefix the file's folder inside the zip, "" for the top folder and "sub/" below it
     */
    private static void addToZip(String filePath, String entryPrefix, ZipOutputStream zipOut) throws Exception {
        if (zipOut == null)
            return;
        File file = new File(filePath);
        if(file.isFile()){
            // Example: a rootPath /r holding a.txt and sub/b.txt gives entries "a.txt" and
            // "sub/b.txt"; a rootPath that is a file gives one entry with its plain name.
            ZipEntry zipEntry = new ZipEntry(entryPrefix + file.getName());
            FileInputStream fileInputStream = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(fileInputStream);
            // putNextEntry must come before the writes, which then form this entry's data until
            // closeEntry.
            zipOut.putNextEntry(zipEntry);
            // buffer size
            byte[] buffer = new byte[1024 * 4];
            int length = 0;
            while((length = bis.read(buffer))!= -1){
                zipOut.write(buffer, 0, length);
            }
            zipOut.closeEntry();
            bis.close();
        }else{
            String fileList[] = file.list();
            //空文件夹处理
            if(fileList.length <= 0){
                ZipEntry zipEntry = new ZipEntry(filePath + File.separator);
                zipOut.putNextEntry(zipEntry);
                zipOut.closeEntry();
            }
            //递归压缩文件夹
            for (int i = 0; i < fileList.length; i++) {
                String childPath = filePath + File.separator + fileList[i];
                // Only directories extend the prefix with their name and "/"; files keep the
                // current prefix and add their own name when they are written.
                addToZip(childPath, new File(childPath).isDirectory() ? entryPrefix + fileList[i] + "/" : entryPrefix, zipOut);
            }
        }
    }
}
