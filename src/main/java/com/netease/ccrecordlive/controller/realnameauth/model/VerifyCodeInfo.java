/*
 * Gson-mapped result of a verification-code request: a result code, the code delivery mode, a
 * countdown and SMS details. Callers read rcode against the constant tables here, then use
 * needUpdateLayout to decide whether to refresh the screen and showCountDownTips to toast a wait
 * message. The tip text and its format depend on rcode, countDown and getByPhone together.
 */
package com.netease.ccrecordlive.controller.realnameauth.model;

import com.google.gson.annotations.SerializedName;
import com.netease.cc.widget.ToastUtil;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.date.DateUtil;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

import java.io.Serializable;

public class VerifyCodeInfo implements Serializable {

    /**
     * The GET_VERIFY_CODE and BIND_PHONE code families reuse the same numbers. For example, 5
     * means "bound to too many accounts" in the first family and "verify code error" in the
     * second, so an rcode must be read against the request that produced it.
     */
    public static final int GET_VERIFY_CODE_ERROR_INVALIDATE_PHONE = 1;
    /**
     * 手机号码已经关联多个账号
     */
    public static final int GET_VERIFY_CODE_ERROR_PHONE_BIND_TOO_MUCH_ACCOUNT = 5;
    /**
     * 用户不存在
     */
    public static final int GET_VERIFY_CODE_ERROR_USER_NOT_EXIST = 2;
    public static final int GET_VERIFY_CODE_ERROR_USER_HAS_BIND_PHONE = 3;
    /**
     * 请求过于频繁
     */
    public static final int GET_VERIFY_CODE_ERROR_REQUEST_TOO_OFTEN = 4;
    /**
     * 请求发送验证码超限
     */
    public static final int GET_VERIFY_CODE_ERROR_GET_CODE_TOO_MUCH = 7;
    /**
     * 获取验证码过于频繁
     */
    public static final int GET_VERIFY_CODE_ERROR_GET_CODE_TOO_OFTEN = 8;


    public static final int BIND_PHONE_ERROR_USER_NOT_EXIST = 1;
    public static final int BIND_PHONE_ERROR_USER_NOT_EXIST_2 = 2;
    public static final int BIND_PHONE_ERROR_VERIFY_CODE_OUT_DATE = 3;
    public static final int BIND_PHONE_ERROR_USER_HAS_BIND_PHONE = 4;
    public static final int BIND_PHONE_ERROR_VERIFY_CODE_ERROR = 5;
    public static final int BIND_PHONE_ERROR_PHONE_BIND_TOO_MUCH_ACCOUNT = 6;
    public static final int BIND_PHONE_ERROR_VERIFY_SERVER_ERROR = 7;



    /**
     * 获取验证码方式
     */
    @SerializedName("get_by_phone")
    public int getByPhone;
    public int rcode;

    /**
     * The class has an implicit no-arg constructor, so Gson keeps this 60 when last_get_time is
     * missing from the JSON.
     */
    @SerializedName("last_get_time")
    public int countDown = 60;

    @SerializedName("sms_phone")
    public String smsPhone;
    @SerializedName("sms_word")
    public String smsWord;




    /**
     * True only when get_by_phone is exactly 1. That switches the countdown tip to the
     * minute-based string.
     */
    public boolean needShowMessage() {
        return getByPhone == 1;
    }

    /**
     * Shows a toast only for rcode 8 and does nothing for every other code. By default countDown
     * goes straight into the tip string. When needShowMessage is true it is first passed through
     * DateUtil.formatMinutes and put into the minute tip.
     */
    public void showCountDownTips(){
        if(rcode == GET_VERIFY_CODE_ERROR_GET_CODE_TOO_OFTEN){
            String tips = AppResHelper.getString(R.string.login_sms_login_deadline_tips, countDown);
            if(needShowMessage()){
                tips = AppResHelper.getString(R.string.login_sms_login_deadline_minute_tips, DateUtil.formatMinutes(countDown));
            }
            ToastUtil.showToast(AppContext.getInstance(), tips, 0);
        }
    }


    /**
     * Success (0) and both "too much / too often" code errors (7, 8) all bring a layout change.
     * Other errors leave the layout as it is.
     */
    public boolean needUpdateLayout(){
        // 0 is success.
        return rcode == 0 || rcode == GET_VERIFY_CODE_ERROR_GET_CODE_TOO_MUCH || rcode == GET_VERIFY_CODE_ERROR_GET_CODE_TOO_OFTEN;
    }




    @Override
    public String toString() {
        return "VerifyCodeInfo{" +
                "getByPhone=" + getByPhone +
                ", rcode=" + rcode +
                ", countDown=" + countDown +
                ", smsPhone='" + smsPhone + '\'' +
                ", smsWord='" + smsWord + '\'' +
                '}';
    }
}
