/*
 * Saves the user's avatar, loaded as a bitmap with a fallback drawable, to a fixed temporary PNG
 * and returns its absolute path. getCuteIdText formats ServerUrls.liveShareUrl with the cuteId of
 * the loaded user info. It returns an empty string when no user info is loaded.
 */
package com.netease.cc.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.bitmap.BitmapLoader;
import com.netease.cc.utils.bitmap.BitmapUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.CcDirectories;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class ShareUtils {

    public static String saveCoverPhoto() {
        int pType = UserSettings.getUserPType();
        String anchorAvatar = UserSettings.getAvatarUrl();

        Bitmap screenBitmap = BitmapLoader.getBitmapByType(AppContext.getInstance(), ServerUrls.portraitUrl,
                anchorAvatar, pType, R.drawable.img_anchor_invite);

        String saveDir;
        // Uses the app's root directory on external storage when it is mounted, otherwise the
        // internal files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            saveDir = CcDirectories.rootDir + File.separator + "/images";
        } else {
            saveDir = AppContext.getInstance().getFilesDir().getPath();
        }

        // The same file name is reused on every call, so a later call overwrites the earlier
        // image. The file is also registered for deletion when the JVM exits.
        File coverFile = new File(saveDir + File.separator + "temp_cover_photo.png");
        coverFile.deleteOnExit();
        coverFile.getParentFile().mkdirs();
        try {
            // A creation failure is only logged; saving the bitmap is still attempted and the path
            // is returned either way.
            coverFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("TAG_SHARE", "prepareTmpFile createNewFile IOException ...", true);
        }
        BitmapUtils.saveBitmap(screenBitmap, coverFile.getAbsolutePath());
        return coverFile.getAbsolutePath();
    }

    public static String getCuteIdText() {
        if (UInfoController.getInstance().userDetailInfo != null) {
            return String.format(Locale.getDefault(), ServerUrls.liveShareUrl, UInfoController.getInstance().userDetailInfo.cuteId);
        }
        return "";
    }
}
