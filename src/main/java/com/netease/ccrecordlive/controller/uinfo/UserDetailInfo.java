/*
 * Gson-mapped user detail record. fromJson turns a JSON string into an instance. The field
 * defaults (gender 2, pType -1) survive when the JSON omits those keys, because Gson uses the
 * implicit no-arg constructor.
 */
package com.netease.ccrecordlive.controller.uinfo;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class UserDetailInfo implements Serializable {
    public String uid;
    public int gender = 2;
    public String nickname;
    public String sign;
    public String birthday;
    public String province;
    public String city;
    @SerializedName("cuteid")
    public int cuteId;
    @SerializedName("purl")
    public String pUrl;
    @SerializedName("ptype")
    public int pType = -1;
    public int stealth;
    @SerializedName("label")
    public String label;

    public boolean isStealth(){
        return stealth == 1;
    }

    /**
     * Any Gson exception, such as malformed JSON, is swallowed and returns null. Callers must
     * null-check the result.
     */
    public static UserDetailInfo fromJson(String json){
        try {
            return new Gson().fromJson(json,UserDetailInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        // Prints only the first nine fields. stealth, pType and label do not appear in the output.
        return String.format(Locale.getDefault(),"UserDetailInfo{uid='%s', gender=%d, nickname='%s', sign='%s', birthday='%s', province='%s', city='%s', cuteId=%d, pUrl='%s'}",uid,gender,nickname,sign,birthday,province,city,cuteId,pUrl);
    }
}
