/*
 * Identifies the device ROM from system properties read with the getprop command and answers the
 * isXxx checks against that identity. isRom probes a fixed sequence of properties and stops at the
 * first non-empty one. If none is set, it falls back to Build.DISPLAY and then to the manufacturer
 * name. The result is cached in romName, so later checks start no process. getMiuiVersion reads
 * its property again on every call.
 */
package com.netease.cc.utils;

import android.os.Build;
import android.text.TextUtils;

import com.netease.cc.common.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomUtils {

    public static final String ROM_EMUI = "EMUI";

    public static final String ROM_OPPO = "OPPO";

    public static final String ROM_VIVO = "VIVO";

    public static final String ROM_SMARTISAN = "SMARTISAN";

    public static final String ROM_MIUI = "MIUI";

    public static final String ROM_FLYME = "FLYME";

    public static final String ROM_ZUK = "ZUK";

    /**
     * Cached ROM identity, null until the first isRom call. It holds one of the ROM_ constants or
     * the upper-cased manufacturer name.
     */
    private static String romName;

    private static String propValue;

    public static boolean isEmui() {
        return isRom(ROM_EMUI);
    }

    public static boolean isMiui() {
        return isRom(ROM_MIUI);
    }

    public static boolean isVivo() {
        return isRom(ROM_VIVO);
    }

    public static boolean isOppo() {
        return isRom(ROM_OPPO);
    }

    public static boolean isFlyme() {
        return isRom(ROM_FLYME);
    }

    public static boolean isZuk() {
        return isRom(ROM_ZUK);
    }

    /**
     * The first call decides and caches the identity, so probe order matters: a device that sets
     * several of these properties gets the first one probed. ROM_ZUK is never assigned by a probe,
     * so isZuk is true only when the upper-cased manufacturer equals ZUK.
     */
    public static boolean isRom(String rom) {
        if (romName != null) {
            return romName.equals(rom);
        }

        //MIUI
        propValue = getSystemProperty("ro.miui.ui.version.name");
        if (!TextUtils.isEmpty(propValue)) {
            romName = ROM_MIUI;
        } else {
            //EMUI
            propValue = getSystemProperty("ro.build.version.emui");
            if (!TextUtils.isEmpty(propValue)) {
                romName = ROM_EMUI;
            } else {
                //OPPO
                propValue = getSystemProperty("ro.build.version.opporom");
                if (!TextUtils.isEmpty(propValue)) {
                    romName = ROM_OPPO;
                } else {
                    //VIVO
                    propValue = getSystemProperty("ro.vivo.os.version");
                    if (!TextUtils.isEmpty(propValue)) {
                        romName = ROM_VIVO;
                    } else {
                        //SMARTISAN
                        propValue = getSystemProperty("ro.smartisan.version");
                        if (!TextUtils.isEmpty(propValue)) {
                            romName = ROM_SMARTISAN;
                        } else {
                            propValue = android.os.Build.DISPLAY;
                            // ROM_FLYME has no dedicated property here, so it is matched by the
                            // display build string containing FLYME in any letter case.
                            if (propValue.toUpperCase().contains(ROM_FLYME)) {
                                romName = ROM_FLYME;
                            } else {
                                propValue = "unknown";
                                // Any other ROM is named by its manufacturer, e.g. manufacturer
                                // "abc" gives romName "ABC".
                                romName = android.os.Build.MANUFACTURER.toUpperCase();
                            }
                        }
                    }
                }
            }
        }
        return romName.equals(rom);
    }

    public static int getMiuiVersion() {
        String version = getSystemProperty("ro.miui.ui.version.name");
        if (!TextUtils.isEmpty(version)) {
            // Drops the first character of the version name and parses the rest, e.g. "V12" gives
            // 12. A non-numeric remainder gives the fallback -1.
            return StringUtils.toInt(version.substring(1), -1);
        }
        return -1;
    }

    /**
     * Runs getprop in a child process, returns its first output line, and destroys the process
     * afterwards. Returns null on an I/O error. It can also return null or an empty string when
     * the property is unset.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e("Rom", "Unable to read sysprop " + propName + ex, true);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e("Rom", "Exception while closing InputStream" + e, true);
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }
}
