/*
 * Data for one level flip card; LevelFlipCardView treats type 1 as wealth level and any other
 * value as anchor level.
 */
package com.netease.ccrecordlive.activity.ucenter.model;

public class LevelFlipCardInfo {
    public static final int TYPE_ANCHOR_LEVEL = 0;
    public static final int TYPE_WEALTH_LEVEL = 1;
    public Boolean isAnchorCard = false;
    public Boolean isGameCard = false;
    public int level;
    public long currentValue;
    public long offsetValue;
    public String iconUrl;
    public int type;

}
