/*
 * Maps a numeric login type to a lowercase channel name. Values 0 to 4 each get their own name, 5
 * and 6 both map to "phone", and any other value, negative ones included, returns "undefined".
 */
package com.netease.ccrecordlive.controller.login.callback;

public class LoginTypeNames {

    public static String getLoginTypeName(int loginType){
        String type = "undefined";
        switch (loginType) {
            case 0:
                type = "email";
                break;
            case 1:
                type = "qq";
                break;
            case 2:
                type = "weibo";
                break;
            case 3:
                type = "yixin";
                break;
            case 4:
                type = "weixin";
                break;
            case 5:
            case 6:
                type = "phone";
                break;
            default:
                break;
        }
        return type;
    }

}
