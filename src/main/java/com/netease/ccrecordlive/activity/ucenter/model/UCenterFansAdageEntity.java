/*
 * Settings row that also carries fan badge info; the constructor sets icon, tag and action like
 * the parent's four-argument constructor.
 */
package com.netease.ccrecordlive.activity.ucenter.model;

import com.netease.ccrecordlive.controller.fans.model.FansBadgeInfo;

public class UCenterFansAdageEntity extends UCenterSettingEntity {
    public FansBadgeInfo mFansBadgeInfo;

    public UCenterFansAdageEntity(int vType, int drawableId, String tag, SettingAction action, FansBadgeInfo fansBadgeInfo) {
        super(vType);
        this.iconRes = drawableId;
        this.tag = tag;
        this.action = action;
        this.mFansBadgeInfo = fansBadgeInfo;
    }

}
