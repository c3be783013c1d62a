package com.netease.cc.utils.file;

import android.content.Context;
import android.net.Uri;

import com.netease.cc.utils.io.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the content behind a Uri (a picked photo, a captured image) into a file of the app.
 */
public class UriFileUtils {

    /** Writes the Uri's content to dir/name, creating the folder; returns the file, or null on failure. */
    public static File saveUriToFile(Context context, String dir, String name, Uri uri) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File target = new File(folder, name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return target;
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }
}
