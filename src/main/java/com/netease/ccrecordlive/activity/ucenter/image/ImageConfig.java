/*
 * Gives the image directory path: CcDirectories.rootDir with "/images" appended, computed once
 * when the class loads.
 */
package com.netease.ccrecordlive.activity.ucenter.image;

import com.netease.ccrecordlive.constants.CcDirectories;

public class ImageConfig {
    public final static String imageDir = String.format("%s%s", CcDirectories.rootDir, "/images");
}
