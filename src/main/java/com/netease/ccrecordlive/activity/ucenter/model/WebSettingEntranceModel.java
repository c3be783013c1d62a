package com.netease.ccrecordlive.activity.ucenter.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One web-page row of the user centre, from the json table "cc_recorder_privacy_setting_list":
 * {"enable", "title", "icon_url", "url"}.
 */
public class WebSettingEntranceModel implements Serializable {
    public boolean enable;
    public String title;
    @SerializedName("icon_url")
    public String iconUrl;
    public String url;

    public boolean isEnable() {
        return enable;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUrl() {
        return url;
    }
}
