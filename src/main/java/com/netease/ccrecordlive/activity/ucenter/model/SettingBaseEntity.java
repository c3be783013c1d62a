/*
 * Base settings row holding a view type, an action and a tag; action starts as NONE and tag as
 * empty.
 */
package com.netease.ccrecordlive.activity.ucenter.model;

public class SettingBaseEntity {
    public int vType = SettingViewType.SEPARATOR_STYLE_1;
    public SettingAction action = SettingAction.NONE;
    public String tag = "";

    public SettingBaseEntity(int vType) {
        this.vType = vType;
    }

}
