/*
 * Loads the native video library once per process. It first tries UtilMgr's tinker loader for each
 * listed name and falls back to System.loadLibrary only if that reports failure or throws. The
 * loaded flag is set even when loading fails, so later calls do not retry.
 */
package com.netease.cc.newlive;

import android.content.Context;

import com.netease.cc.newlive.utils.UtilMgr;

/**
 * <p>功能：NDK库的加载</p>
 */
public class NativeLibLoader {

    private static boolean loaded = false;
    private static Context appContext = null;
    public static void load(Context context) {
        if (appContext == null) {
            // Stores the application context, not the passed one. unload clears it but leaves
            // loaded set.
            appContext = context.getApplicationContext();
        }
        if (!loaded) {
            boolean isTinkerEnable = false;
            try {
                boolean allLoaded = true;
                // Any single failure stops the loop and forces the fallback load.
                for (String libName : new String[] {"newcclivevideo"}) {
                    if (!UtilMgr.tinkerLoadLib(libName)) {
                        allLoaded = false;
                        break;
                    }
                }
                isTinkerEnable = allLoaded;
            } catch (Exception e) {
            }
            
            try {
                if(!isTinkerEnable) {
                    System.loadLibrary("newcclivevideo");
                }
            } catch (UnsatisfiedLinkError e) {
                // A link failure is only printed, so the caller is never told about it.
                System.err.println("native code library failed to load library\n" + e);
            }
            loaded = true;
        }
    }

    public static void unload() {
        appContext = null;
    }

}
