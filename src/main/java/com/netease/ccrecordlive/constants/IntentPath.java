/*
 * Two redirect destinations, app and browser, identified only by constant name.
 */
package com.netease.ccrecordlive.constants;

/**
 * Redirect target
 */
public enum IntentPath {
    REDIRECT_APP,
    REDIRECT_BROWSER
}
