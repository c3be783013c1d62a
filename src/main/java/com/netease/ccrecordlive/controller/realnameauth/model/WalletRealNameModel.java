/*
 * Gson-backed wallet real-name record holding a usable flag, a name and an ID number. It is parsed
 * from a JSON string, checked with valid, then shown through masking helpers. Both shielded
 * methods read fields without null checks, so they depend on valid having returned true first.
 */
package com.netease.ccrecordlive.controller.realnameauth.model;

import com.google.gson.annotations.SerializedName;
import com.netease.cc.common.log.Log;
import com.netease.cc.utils.JsonModel;

public class WalletRealNameModel extends JsonModel {

    public static final String TAG = "WalletRealNameInfo";

    @SerializedName("usable")
    public Boolean usable;

    @SerializedName("name")
    public String realName;

    @SerializedName("num")
    public String idCard;


    /**
     * Logs any parse exception and returns null instead of throwing, so callers must null-check or
     * pass the result straight to valid.
     */
    public static WalletRealNameModel parseWalletRealNameInfoFromJsonStr(String jsonStr) {
        try {
            return JsonModel.parseObject(jsonStr, WalletRealNameModel.class);
        } catch (Exception e) {
            Log.error(TAG, e, true);
            return null;
        }
    }

    /**
     * Null-safe. It is false for a null model or when any of the three fields is null, including a
     * usable value of false being absent.
     */
    public static boolean valid(WalletRealNameModel walletRealNameModel) {
        return walletRealNameModel != null && walletRealNameModel.usable != null && walletRealNameModel.idCard != null
                && walletRealNameModel.realName != null;
    }

    /**
     * Masking depends on length. For example, "AB" becomes "*B", "ABC" becomes "A*C" and "ABCD"
     * becomes "**CD". Names of length 0 or 1 are returned unmasked.
     */
    public String shieldedName() {
        int len = realName.length();
        String shieldedName;
        if (len == 2) {
            shieldedName = "*" + realName.charAt(1);
        } else if (len == 3) {
            shieldedName = realName.charAt(0) + "*" + realName.charAt(2);
        } else if (len > 3) {
            shieldedName = "**" + realName.substring(2, len);
        } else {
            shieldedName = realName;
        }
        return shieldedName;
    }

    // masks the middle digits of a 15- or 18-digit id card number
    public String shieldedNum() {
        int len = idCard.length();
        String shieldedNum;
        // A 15-char number keeps its first 6 and last 3 characters (6+6+3=15). An 18-char number
        // keeps its first 8 and last 4 (8+6+4=18), so the masked length equals the input length.
        // Any other length is returned as it is.
        if (len == 15) {
            shieldedNum = idCard.substring(0, 6) + "******" + idCard.substring(12, 15);
        } else if (len == 18) {
            shieldedNum = idCard.substring(0, 8) + "******" + idCard.substring(14, 18);
        } else {
            shieldedNum = idCard;
        }
        return shieldedNum;
    }

}
