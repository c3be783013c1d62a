/*
 * Supplies the account email: the stored login value, or, when that is empty, a guest address
 * built from the type-3 device id.
 */
package com.netease.ccrecordlive.config;

import com.netease.cc.utils.StringUtils;

import java.util.Locale;

public class AccountEmail {

    public static String getAdEmail() {
        return resolveEmail(UserSettings.getLoginUrs());
    }

    public static String resolveEmail(String email) {
        if (StringUtils.isEmpty(email)) {
            String uuid = AppSettings.getDeviceIdType3();
            return String.format(Locale.getDefault(), "%s@guest.example", uuid);
        }
        return email;
    }
}
