/*
 * Turns a login error object into text. SmsUnlockCode, URSErrorInfo and URSException give their
 * own toString, and a String is returned as it is. Null, or an object of any other type, yields an
 * empty string.
 */
package com.netease.ccrecordlive.controller.login.callback;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.SmsUnlockCode;
import com.netease.loginapi.expose.vo.URSErrorInfo;

public class ErrorMessageHelper {

    /**
     * 返回错误的信息，解析错误对象
     * @param object 错误对象
     * @return 错误信息
     */
    public static String toMessage(Object object) {
        if (object == null) {
            return "";
        }
        if (object instanceof SmsUnlockCode) {
            SmsUnlockCode code = (SmsUnlockCode) object;
            return code.toString();
        }
        if (object instanceof URSErrorInfo) {
            URSErrorInfo info = (URSErrorInfo) object;
            return info.toString();
        }
        if (object instanceof URSException) {
            URSException ursException = (URSException) object;
            return ursException.toString();
        }
        if (object instanceof String) {
            return (String) object;
        }
        return "";
    }
}
