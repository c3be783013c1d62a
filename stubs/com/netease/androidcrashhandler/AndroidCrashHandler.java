/*
 * Stand-in for the crash handler object of the maker's crash-handler SDK
 * (com.netease.androidcrashhandler), not served on Maven Central. Written from AppDump's calls
 * only: it hands out the one network helper that holds the user information.
 */
package com.netease.androidcrashhandler;

public class AndroidCrashHandler {
    private static final AndroidCrashHandler INSTANCE = new AndroidCrashHandler();

    private final MyNetworkUtils networkUtils = new MyNetworkUtils();

    public static AndroidCrashHandler getInstance() {
        return INSTANCE;
    }

    public MyNetworkUtils getNetworkUtils() {
        return networkUtils;
    }
}
