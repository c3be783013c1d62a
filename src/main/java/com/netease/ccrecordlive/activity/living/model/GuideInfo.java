/*
 * Holds three resource IDs, for an image, a title and a tip, that make up one guide entry.
 */
package com.netease.ccrecordlive.activity.living.model;

public class GuideInfo {
    public int guideImgRes;
    public int guideTitleRes;
    public int guideTipsRes;

    public GuideInfo(int imgRes, int titleRes, int tipsRes) {
        this.guideImgRes = imgRes;
        this.guideTitleRes = titleRes;
        this.guideTipsRes = tipsRes;
    }
}
