/*
 * Answers whether the launcher or this app is in front, using the package manager and activity
 * manager, and flags a few specific brand, model and SDK combinations. BehaviorLog calls
 * isSpecialDevice first, and only then isTopActivityHome and isAppForeground, when an activity
 * stops. Top-activity lookups take the first entry of getRunningTasks(1). On API 21 and later,
 * foreground status comes from running-process importance instead.
 */
package com.netease.cc.instrument;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class ForegroundChecker {

    /**
     * 判断当前的Activity是否是Home
     */
    public static boolean isTopActivityHome(Context context) {
        // Compares the top task's package with every package that has a home activity; returns
        // false when no home package is found or no top task is available.
        List<String> homes = getHomePackages(context);
        if (homes != null && homes.size() > 0) {
            ComponentName cpn = getTopActivity(context);

            if (cpn != null) {
                return homes.contains(cpn.getPackageName());
            }

        }
        return false;
    }

    public static List<String> getHomePackages(Context context) {
        List<String> names = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Resolves activities for the main action with the home category, which is how launcher
        // apps are found.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }

        return names;
    }

    /**
     * 获取Activity栈中最上层的Activity
     */
    private static ComponentName getTopActivity(Context context) {
        ActivityManager actvityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (actvityManager != null) {
            // Requests at most one task; its topActivity is taken as the component currently on
            // top.
            List<ActivityManager.RunningTaskInfo> taskInfos = actvityManager.getRunningTasks(1);
            if (taskInfos != null && taskInfos.size() > 0) {
                return taskInfos.get(0).topActivity;
            }
        }
        return null;
    }

    /**
     * A null context gives false.
     */
    public static boolean isAppForeground(Context ctx) {
        if (ctx == null) {
            return false;
        }
        //5.0以后需要用这种方法判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = am.getRunningAppProcesses();

            if (runningAppProcessInfos != null && runningAppProcessInfos.size() > 0) {
                String pkgName = ctx.getPackageName();
                for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfos) {
                    if (appProcess != null) {
                        // A process counts only if its importance is IMPORTANCE_FOREGROUND and
                        // this package name contains its process name. For example, package
                        // "com.a.b" matches process "com.a.b" but not "com.a.b:remote".
                        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && pkgName
                                .contains(appProcess.processName)) {
                            return true;
                        }
                    }
                }
            }
        } else {
            //5.0以前还是用这个方法
            String pkgName = ctx.getPackageName();
            ComponentName topCpn = getTopActivity(ctx);
            return topCpn != null && pkgName.equals(topCpn.getPackageName());
        }
        return false;
    }

    /**
     * Returns the class name of the top activity, or an empty string when it cannot be found.
     */
    public static String getTopActivityClassName(Context context) {
        ComponentName cpn = getTopActivity(context);
        if (cpn != null) {
            return cpn.getClassName();
        }
        return "";
    }

    //当前手机是否属于特殊的
    public static boolean isSpecialDevice() {
        // True when either device check matches.
        return isOppoDevice() || isXiaomiRedmi6();
    }

    public static boolean isOppoDevice() {
        try {
            // Both branches need an exact brand string, a model prefix and API level 22; an
            // exception while reading these values gives false.
            if ((Build.BRAND.equals("OPPO") && Build.MODEL.startsWith("OPPO R9") && Build.VERSION.SDK_INT == 22) ||
                    (Build.BRAND.equals("OPPO") && Build.MODEL.startsWith("OPPO A59") && Build.VERSION.SDK_INT == 22)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 小米 Redmi 6 Pro 机型
     **/
    private static boolean isXiaomiRedmi6() {
        try {
            // Needs the exact lowercase brand string, the model prefix and API level 27; an
            // exception gives false.
            if (Build.BRAND.equals("xiaomi") && Build.MODEL.startsWith("Redmi 6 Pro") && Build.VERSION.SDK_INT == 27) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
