/*
 * Turns a content or file Uri into a filesystem path, display name and byte size, and makes a
 * video thumbnail from the resolved path. Content Uris are answered through the ContentResolver:
 * the MediaStore data column gives the path, and the OpenableColumns give the name and size. File
 * Uris use the Uri path directly. Each query closes its cursor in a finally block, so the callers
 * never own a cursor. getFileInfo also reads the data column when the provider reports a size of
 * zero.
 */
package com.netease.cc.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.netease.cc.common.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;

public class FileUtils {
    public static final String TAG = "x";

    private FileUtils() {
    }

    /**
     * The path comes from getFilePath, so a content Uri with no matching row makes this throw
     * FileNotFoundException before ThumbnailUtils is reached.
     */
    public static Bitmap getVideoThumbnail(Context ctx, Uri videoUri) throws FileNotFoundException {
        String realFilePath = getFilePath(ctx, videoUri);
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(realFilePath, MediaStore.Images.Thumbnails.MINI_KIND);
        return thumbnail;
    }

    /**
     * Chooses by scheme: content goes through a resolver query, file returns the Uri path as is,
     * and any other scheme returns an empty string rather than null.
     */
    public static String getFilePath(Context ctx, Uri videoUri) throws FileNotFoundException {
        if (videoUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            return queryFilePath(ctx, videoUri);
        } else if (videoUri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            return videoUri.getPath();
        }
        return "";
    }


    /**
     * Asks only for the data column and reads it from the first row. The empty-result
     * FileNotFoundException is thrown inside the try, so the catch block logs it and the caller
     * receives the second exception, with the "may throw exception" message. Any query or cursor
     * failure ends the same way.
     */
    private static String queryFilePath(Context ctx, Uri uri) throws FileNotFoundException {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Video.Media.DATA};
            cursor = ctx.getContentResolver().query(uri, projection, null, null, null);
            // The column index is read before the row count is checked, and is used only once a
            // row is known to exist.
            int column_index = cursor.getColumnIndex(projection[0]);
            if (cursor.getCount() == 0) {
                throw new FileNotFoundException(String.format("File:%s not found, may have been deleted!", uri));
            }
            // Only the first row is read; if several rows match, the others are ignored.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception ex) {
            Logger.error("contentUriToFilePath", ex);
            throw new FileNotFoundException(String.format("File:%s not found, may throw exception!", uri));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null for a null Uri or scheme, and also for any scheme other than content or file,
     * because fileInfo stays null then. An empty content result gives FileInfo("invalid_file",
     * -1). For a file Uri the name is the full path, and the size comes from File.length(), which
     * is 0 when the file does not exist. Query failures are not caught here and reach the caller,
     * after the finally block has closed the cursor.
     */
    public static FileInfo getFileInfo(Context ctx, Uri uri) {
        Cursor cursor = null;
        if (uri == null || uri.getScheme() == null) {
            return null;
        }
        FileInfo fileInfo = null;
        try {
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            cursor = ctx.getContentResolver().query(uri, null, null, null, null);
            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            cursor.moveToFirst();
            // The count is checked after moveToFirst, which just returns false on an empty cursor,
            // so an empty result takes this branch safely.
            if (cursor.getCount() == 0) {
                fileInfo = new FileInfo("invalid_file", -1);
            } else {
                fileInfo = new FileInfo(cursor.getString(nameIndex), cursor.getLong(sizeIndex));
            }
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            File videoFile = new File(uri.getPath());
            fileInfo = new FileInfo(uri.getPath(), videoFile.length());
        }

        // the provider reported no size, so read it from the file behind the _data column
        if (cursor != null && fileInfo != null && fileInfo.size == 0) {
            // Only the content branch opens a cursor, so this fallback never runs for file Uris.
            // The -1 size of an empty result does not trigger it either, because the test is for
            // exactly 0.
            cursor.moveToFirst();
            String[] proj = {MediaStore.Video.Media.DATA};
            String path = cursor.getString(cursor.getColumnIndex(proj[0]));
            File videoFile = new File(path);
            fileInfo.size = videoFile.length();
        }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return fileInfo;
    }

    /**
     * A mutable holder. The name is either a provider display name or a full file path, and a size
     * of -1 marks an empty provider result.
     */
    public static class FileInfo {
        public String name;
        public long size;

        public FileInfo(String n, long s) {
            name = n;
            size = s;
        }

        @Override
        public String toString() {
            return "FileInfo{" +
                    "name='" + name + '\'' +
                    ", size=" + size +
                    '}';
        }
    }
}
