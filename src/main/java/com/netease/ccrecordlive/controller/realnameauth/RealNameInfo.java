/*
 * Gson model of a user's real-name record, used for the cached auth data and the saved last input.
 * Its constants are the status codes and cert methods compared across the package. The status
 * field is private and is read only through updateStatus and isNotSuccessed, and updateStatus
 * first downgrades a non-zhima success with no recording to AUTH_NEED_MORE_INFO.
 */
package com.netease.ccrecordlive.controller.realnameauth;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.netease.cc.common.log.Log;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.StringUtils;

/**
 * 实名认证信息
 *
 * 状态：
 * -1：未认证；
 * 1：审核中；
 * 2：审核通过；
 * 3：审核失败
 * 4：审核通过但缺少录音文件
 *
 */

public class RealNameInfo extends JsonModel {
    /**
     * Compared against certMethod; only the zhima value changes behaviour, in updateStatus and
     * isZhimaAuth.
     */
    public static final String CERT_METHOD_ZHIMA = "zhima";
    public static final String CERT_METHOD_ORIGIN = "origin";
    public static final String TAG = "RealNameInfo";
    public static final int AUTH_NOT_VERIFY    = -1;
    public static final int AUTH_VERIFYING     = 1;
    public static final int AUTH_SUCCESS       = 2;
    public static final int AUTH_FAILED        = 3;
    public static final int AUTH_NEED_MORE_INFO = 4;


    //录音
    public String video;
    //身份证号
    public String idcard;
    //正面照
    @SerializedName("f_pic")
    public String frontpic;
    //反面照
    @SerializedName("b_pic")
    public String backpic;
    //手持身份证照
    @SerializedName("h_pic")
    public String handpic;
    //身份证姓名
    @SerializedName("real_name")
    public String realname;
    //账号申请时间
    @SerializedName("apply_time")
    public String applytime;
    //芝麻认证方式: zhima/origin
    @SerializedName("cert_method")
    public String certMethod;

    //状态
    private int status;
    //用户id
    public int uid;

    /**
     * Null gives null; otherwise Gson writes the annotated names (frontpic as f_pic) and the
     * private status, so parseRealNameInfoFromJsonStr can read it back. A Gson failure is logged
     * and yields null.
     */
    public static String createJsonString(RealNameInfo realNameInfo) {
        String result = null;
        if (realNameInfo != null) {
            try {
                Gson gson = new Gson();
                result = gson.toJson(realNameInfo);
            } catch (Exception ex) {
                Log.e("TAG_REAL_NAME_AUTH", String.format("createJsonString > %s", realNameInfo), true);
                Log.exception("TAG_REAL_NAME_AUTH", ex, true);
            }
        }

        return result;
    }

    /**
     * True for every status except 2, including 4.
     */
    public boolean isNotSuccessed() {
        return status != AUTH_SUCCESS;
    }

    /**
     * Changes the stored status: 2 with an empty video becomes 4 when certMethod is not zhima,
     * e.g. origin with no video gives 4 while zhima keeps 2; other values come back unchanged.
     */
    public int updateStatus() {
        if (status == AUTH_SUCCESS && StringUtils.isEmpty(this.video) && !CERT_METHOD_ZHIMA.equals(certMethod)) {
            //审核通过但录音文件不存在
            status = AUTH_NEED_MORE_INFO;
        }
        return status;
    }

    /**
     * Malformed JSON is logged and gives null, as does null input, so callers must check the
     * result.
     */
    public static RealNameInfo parseRealNameInfoFromJsonStr(String jsonStr) {
        Log.debug("TAG_REAL_NAME_AUTH", String.format("parseRealNameInfoFromJsonStr > %s", jsonStr));
        RealNameInfo info = null;
        try {
            Gson gson = new Gson();
            info = gson.fromJson(jsonStr, RealNameInfo.class);
        } catch (Exception ex) {
            Log.e("TAG_REAL_NAME_AUTH", String.format("parseRealNameInfoFromJsonStr > %s", jsonStr), true);
            Log.exception("TAG_REAL_NAME_AUTH", ex, true);
        }
        return info;
    }

    /**
     * Leaves out status, uid and certMethod.
     */
    @Override
    public String toString() {
        return String.format("RealNameInfo{video='%s', idcard='%s', frontpic='%s', backpic='%s', " +
                "handpic='%s', realname='%s', applytime='%s'}",
                video, idcard, frontpic, backpic, handpic, realname, applytime);
    }

    public boolean isZhimaAuth() {
        return CERT_METHOD_ZHIMA.equals(certMethod);
    }
}
