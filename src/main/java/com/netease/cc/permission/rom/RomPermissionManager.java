/*
 * Picks one ROM interpreter for the device and forwards checkPermission and requestPermission to
 * it. The constructor runs the selection once per manager. The static list holds one shared
 * instance per vendor, and a DefaultInterpreter is used when none reports itself available.
 */
package com.netease.cc.permission.rom;

import android.content.Context;

import com.netease.cc.permission.interpreter.PermissionInterpreter;

import java.util.ArrayList;

public class RomPermissionManager implements PermissionInterpreter {

    static ArrayList<PermissionInterpreter> interpreters = new ArrayList<>();

    PermissionInterpreter currentInterpreter = null;

    static {
        interpreters.add(new ColorOsInterpreter());
        interpreters.add(new MeizuInterpreter());
        interpreters.add(new VivoInterpreter());
        interpreters.add(new XiaomiInterpreter());
        interpreters.add(new AppSettingsInterpreter());
        interpreters.add(new AppDetailsInterpreter());
    }

    public RomPermissionManager() {
        init();
    }

    public void init() {
        isAvailable();
    }

    @Override
    public boolean isAvailable() {

        // The loop does not stop at a match, so if two interpreters report available, the later
        // one in list order wins. currentInterpreter is never reset, so a repeated call keeps the
        // earlier choice when nothing matches.
        for (PermissionInterpreter interpreter : interpreters) {
            if (interpreter.isAvailable()) {
                currentInterpreter = interpreter;
            }
        }

        if (currentInterpreter == null) {
            currentInterpreter = new DefaultInterpreter();
        }

        // Always true, because a fallback interpreter is guaranteed by the step above.
        return true;
    }

    @Override
    public boolean checkPermission(Context context) {
        return currentInterpreter.checkPermission(context);
    }

    @Override
    public void requestPermission(Object host) {
        currentInterpreter.requestPermission(host);
    }
}
