/*
 * Stand-in for the login SDK (URS): the request kinds a URSAPICallback is told about.
 * SDK_INIT reports that the SDK could not send at all (no login server set).
 */
package com.netease.loginapi.expose;

public enum URSAPI {
    AQUIRE_SMS_CODE,
    VERTIFY_SMS_CODE,
    AQUIRE_WEB_TICKET,
    MOBILE_LOGIN,
    LOGIN,
    SDK_INIT
}
