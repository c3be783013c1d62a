package com.netease.cc.fileshare;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Android 7.0以上Uri不能用file://,要用Content Provider来描述文件
 */

public class FileUriHelper {

    /**
     * 获取文件Uri
     * @param context 上下文
     * @param file 要处理的文件
     * @return 返回file对应的Uri
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getFileProviderUri(context, file);
        }

        return Uri.fromFile(file);
    }

    private static Uri getFileProviderUri(Context context, File file) {
        // The authority must match a provider declared as package name plus
        // ".android7.fileProvider"; if none matches, getUriForFile throws.
        return FileProvider.getUriForFile(context,
                context.getPackageName() + ".android7.fileProvider", file);
    }

    /**
     * 为Intent设置文件数据，并在Android 7.0以上授予Uri访问权限
     * @param context 上下文
     * @param intent intent
     * @param type 文件类型
     * @param file 文件
     * @param isWritable 新的Activity里是否必须修改文件
     */
    public static void setFileIntent(Context context, Intent intent, String type, File file, boolean isWritable) {
        Uri fileUri = getFileUri(context, file);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(fileUri, type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (isWritable) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            grantUriToActivities(context, intent, fileUri);

            return;
        }

        intent.setDataAndType(fileUri, type);
    }

    private static void grantUriToActivities(Context context, Intent intent, Uri data) {
        // Every activity that can handle the intent is granted the read/write access
        // already requested on the intent.
        for (ResolveInfo resolveInfo: context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            context.grantUriPermission(resolveInfo.activityInfo.packageName, data,
                    intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        }
    }
}
