/*
 * Keeps a username and password in static fields and moves them to and from user settings in
 * AES-encrypted form, keyed by a value from AppSettings. save only sets the fields, so
 * saveCredentials must follow for anything to persist. loadCredentials overwrites the fields from
 * storage.
 */
package com.netease.ccrecordlive.activity.login.credential;

import com.netease.cc.utils.AesUtil;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.config.UserSettings;

public class CredentialStore {

    //用户名
    public static String username;
    //密码
    public static String password;

    /**
     * Memory only; nothing is written until saveCredentials runs.
     */
    public static void save(String username,String password) {
        CredentialStore.username = username;
        CredentialStore.password = password;
    }

    /**
     * Without a key nothing is written. With a key, an empty field is stored as an empty value.
     * Any failure, including from encryption, is printed and swallowed, so callers get no signal.
     */
    public static void saveCredentials() {
        try {
            String encryptUsername = "";
            String encryptPassword = "";
            String securityKey = AppSettings.getUrsPrivateKey();
            if (StringUtils.isNotEmpty(securityKey)) {
                if (!StringUtils.isEmpty(username)) {
                    encryptUsername = AesUtil.encrypt(username, securityKey);
                }
                if (!StringUtils.isEmpty(password)) {
                    encryptPassword = AesUtil.encrypt(password, securityKey);
                }
                UserSettings.saveUserInputCredentials(encryptUsername, encryptPassword);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void loadCredentials() {
        // The fields are cleared first, so a missing key, nothing stored or a failed decrypt
        // leaves them empty. If the password fails after the username succeeded, the username is
        // kept.
        username = "";
        password = "";
        String securityKey = AppSettings.getUrsPrivateKey();
        try {
            if (StringUtils.isNotEmpty(securityKey)){
                if (!StringUtils.isEmpty(UserSettings.getUsernameByUserInput())) {
                    username = AesUtil.decrypt(UserSettings.getUsernameByUserInput(), securityKey);
                }
                if (!StringUtils.isEmpty(UserSettings.getPasswordByUserInput())) {
                    password = AesUtil.decrypt(UserSettings.getPasswordByUserInput(), securityKey);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
