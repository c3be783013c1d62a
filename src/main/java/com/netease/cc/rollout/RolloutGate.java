/*
 * Gates a rollout by the last character of the user's uid, compared with a configured percentage
 * value.
 */
package com.netease.cc.rollout;

import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.ConfigKeys;

public class RolloutGate {
    private static String switcherName = "BuglyCatchSwitcher";

    public static boolean enabled = false;

    public static boolean isEnabled() {
        int percentage = AppSettings.getConfigInt(ConfigKeys.buglyGrayFlagKey, 0);
        // Only values 0 through 10 are accepted; 0 enables nobody and 10 enables every digit.
        if (percentage < 0 || percentage > 10) {
            return false;
        }

        String uid = UserSettings.getUid();
        if (uid.isEmpty()) {
            // An empty uid counts as ending in 0.
            uid = "0";
        }

        // 按uid末位数字灰度
        char lastDigit = uid.charAt(uid.length() - 1);
        // With value 3, uids ending in 0, 1 or 2 pass, and one ending in 3 fails.
        return (lastDigit - '0') < percentage;
    }
}
