/*
 * Gson-mapped game role binding; the JSON keys icon and name fill gameIcon and rolename, and the
 * other fields match their own names.
 */
package com.netease.ccrecordlive.activity.ucenter.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GameRoleBindInfo implements Serializable {
    public String gameName;
    public int gametype;
    @SerializedName("icon")
    public String gameIcon;
    @SerializedName("name")
    public String rolename;


}
