/*
 * Fetches and stores an id and private key pair through AppSettings, and classifies numeric login
 * types. initUrsInfo posts device details over HTTP when either value is missing. Its callback
 * parses the plain-text reply and saves both values. The type checks split the codes used
 * elsewhere: 0 is the default login, 1 to 4 are third-party logins, and 5 and 6 are mobile logins.
 */
package com.netease.ccrecordlive.controller.login;

import android.os.Build;
import android.text.TextUtils;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.HashUtils;
import com.netease.cc.utils.HttpRequestUtil;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.constants.ServerUrls;

import java.util.HashMap;

public class UrsUtils {
    /**
     * Maps email suffixes to the codes 1 to 4, the same numbers isThirdPartyLoginType accepts.
     */
    private static HashMap<String, Integer> emailSuffixMap = new HashMap<String, Integer>();

    static {
        emailSuffixMap.put("@wx.163.com", 4);
        emailSuffixMap.put("@sina.163.com", 2);
        emailSuffixMap.put("@tencent.163.com", 1);
        emailSuffixMap.put("@yixin.163.com", 3);
    }

    public static void initUrsInfo() {
        // Skips the request when both values are already stored; if either one is empty, both are
        // fetched again.
        if (!TextUtils.isEmpty(AppSettings.getUrsId()) && !TextUtils.isEmpty(AppSettings.getUrsPrivateKey())) {
            return;
        }

        final AppContext context = AppContext.getInstance();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("product", "cc_client");
        param.put("pdtVersion", DeviceUtils.getVersionName(context));
        param.put("mac", AppSettings.getDeviceIdType1());
        param.put("deviceType", DeviceUtils.getModel());
        param.put("systemName", Build.DISPLAY);
        param.put("systemVersion", DeviceUtils.getOsVersion());
        param.put("resolution", DeviceUtils.getScreenWidth(context) + "*" + DeviceUtils.getScreenHeight(context));
        // Sends a hash of the device id as the unique id, while the mac field carries the raw
        // value.
        param.put("uniqueID", HashUtils.hash(AppSettings.getDeviceIdType1()));

        HttpRequestUtil.requestPost(ServerUrls.initMobAppUrl, param, new HttpCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((String) response, id);
            }

            @Override
            public void onError(Exception e, int id) {
                Log.error("TPLUtils", "initURSInfo : err = " + e.toString(), true);
            }

            // The first three characters of the trimmed reply are read as a status, and only 201
            // is parsed further. The text from the first "id" onward is split on "&" and saved
            // only when it yields exactly two parts. Example: "201 id=a&key=b" gives "id=a" and
            // "key=b", saving "a" as the id and "b" as the key.
            public void handleResponse(String result, int id) {
                try {
                    // A reply shorter than three characters makes substring throw; the catch below
                    // reports it.
                    int status = StringUtils.parseInt(result.trim().substring(0, 3));
                    if (status == 201) {
                        int start = result.indexOf("id");
                        String urs = result.substring(start, result.length());
                        String[] params = urs.split("&");
                        if (params.length == 2) {
                            AppSettings.setUrsId(extractParamValue(params[0]));
                            AppSettings.setUrsPrivateKey(extractParamValue(params[1]));
                            Log.verbose(String.format("save success %s", params[0]));
                        }
                    } else {
                        Log.error("ThirdPartyLogin", "URS initApp failed, response:" + result, true);
                        ReportUtils.reportMobAppInitError(AppContext.getInstance(), id, "URS initApp failed, response:" + result);
                    }
                } catch (Exception e) {
                    ReportUtils.reportMobAppInitError(AppContext.getInstance(), id, "initURSApp Exception " + (e != null ? e.getMessage() : ""));
                }
            }
        });
    }

    /**
     * Returns the trimmed text after the first "="; with no "=", indexOf gives -1, so the whole
     * trimmed string comes back. Example: "key= b " gives "b".
     */
    public static String extractParamValue(String param) {
        int start = param.indexOf("=");
        return param.substring(start + 1).trim();
    }

    public static boolean isDefaultLoginType(int loginType) {
        return loginType == 0;
    }

    public static boolean isThirdPartyLoginType(int loginType) {
        return loginType == 1
                || loginType == 3
                || loginType == 4
                || loginType == 2;
    }

    public static boolean isMobileLoginType(int loginType) {
        return loginType == 6 || loginType == 5;
    }
}
