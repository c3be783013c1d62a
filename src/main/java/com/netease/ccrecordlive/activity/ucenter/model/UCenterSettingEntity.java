/*
 * Settings row data used by list holders: an icon resource, a toggle state (switchX), a red-dot
 * flag, and an optional config text, image URL and game icon. The constructors cover the field
 * combinations used for rows. cloneData overwrites this entity in place from another entity.
 */
package com.netease.ccrecordlive.activity.ucenter.model;

public class UCenterSettingEntity extends SettingBaseEntity {
    public int iconRes;
    public boolean switchX;
    public boolean showReadPoint = false;
    public String configValue;
    public String imageUrl;
    public String gameIcon;

    public UCenterSettingEntity(int vType) {
        super(vType);
    }

    public UCenterSettingEntity(int vType, int drawableId, String tag, SettingAction action) {
        super(vType);
        this.iconRes = drawableId;
        this.tag = tag;
        this.action = action;
    }

    public UCenterSettingEntity(int vType, String tag, SettingAction action) {
        super(vType);
        this.tag = tag;
        this.action = action;
    }

    public UCenterSettingEntity(int vType, int drawableId, String tag, SettingAction action, boolean switchX) {
        super(vType);
        this.iconRes = drawableId;
        this.tag = tag;
        this.action = action;
        this.switchX = switchX;
    }

    /**
     * Copies every field declared here and in SettingBaseEntity, but no subclass fields such as
     * UCenterFansAdageEntity.mFansBadgeInfo; a null argument throws NullPointerException.
     */
    public void cloneData(UCenterSettingEntity info) {
        vType = info.vType;
        action = info.action;
        iconRes = info.iconRes;
        tag = info.tag;
        switchX = info.switchX;
        imageUrl = info.imageUrl;
        showReadPoint = info.showReadPoint;
        gameIcon = info.gameIcon;
        configValue = info.configValue;
    }
}
