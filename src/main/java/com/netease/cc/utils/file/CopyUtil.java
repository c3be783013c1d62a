package com.netease.cc.utils.file;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * The Uri copy of {@link UriFileUtils} under the name the profile editor uses.
 */
public class CopyUtil {

    public static File copyUriToFile(Context context, String dir, String name, Uri uri) {
        return UriFileUtils.saveUriToFile(context, dir, name, uri);
    }
}
