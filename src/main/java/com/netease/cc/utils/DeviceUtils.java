/*
 * Static helpers that report facts about the device, the installed app and the running process,
 * from screen size and CPU counters to build strings, package meta-data, foreground and service
 * state, and device identifiers. Methods that read identifiers, other apps or the SIM operator
 * first check AppSettings.isUserAgreeAgreementInAppStart and return an empty or default value when
 * it is false. A random device UUID is created once and kept in the shared preferences file
 * com.netease.ccrecordlive.push. Most methods catch their own exceptions and return a fallback
 * such as "", 0, 1 or null instead of throwing.
 */
package com.netease.cc.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.instrument.ForegroundChecker;
import com.netease.cc.utils.io.IoUtils;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public class DeviceUtils {

    /**
     * Only MEDIA_MOUNTED counts, so storage mounted read-only gives false.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
    }


    /** 获取设备的核数 */
    public static int getCpuCount() {

        // Pattern.matches must match the whole file name, so cpu0 to cpu9 are counted while
        // siblings such as cpufreq or cpuidle are not.
        final String wildcard = "cpu[0-9]";

        try {
            File cpu_list = new File("/sys/devices/system/cpu/");
            File[] files = cpu_list.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return Pattern.matches(wildcard, pathname.getName());
                }
            });

            // If the directory cannot be listed, listFiles returns null and the resulting
            // NullPointerException is caught below, giving the fallback of 1; a listing with no
            // matching names gives 0.
            return files.length;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 1;
    }

    public static int getScreenWidth(Context context) {
        // The default display's metrics follow the current orientation, so width and height swap
        // after a rotation.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        int width = dm.widthPixels;

        return width;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        int height = dm.heightPixels;

        return height;
    }

    @SuppressLint({"MissingPermission"})
    public static String getImsi(Context context) {
        //隐私合规，用户未同意，不获取imsi
        if (!AppSettings.isUserAgreeAgreementInAppStart()) {
            Logger.info("TAG_DELAY_INIT_SDK", "用户未同意隐私政策协议，获取imsi为空");
            return "";
        }

        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = "";
        try {
            // sdk29起应要避免使用硬件标识符
            imsi = telephonyManager.getSubscriberId();
        } catch (Throwable e) {
            Log.logThrowable("Permission", "\u83b7\u53d6IMSI\u5f02\u5e38 sdk29\u8d77\u5e94\u8981\u907f\u514d\u4f7f\u7528\u786c\u4ef6\u6807\u8bc6\u7b26", e, false);
        }

        return imsi;
    }


    public static int getSdkInt() {

        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturerAndModel() {
        // Joined with one space, e.g. manufacturer "maker" and model "X1" give "maker X1".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getUmengChannel(Context context) {
        String umengChannel = "";
        try {
            // A missing key is turned by String.valueOf into the text "null", not ""; a missing
            // meta-data bundle throws a NullPointerException that is caught, leaving "".
            umengChannel = String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.get("UMENG_CHANNEL"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return umengChannel;
    }

    public static String getUmengAppKey(Context context) {
        String umengAppKey = "";
        try {
            // Same fallbacks as the channel lookup: "null" for a missing key, "" for a missing
            // bundle or a failed lookup.
            umengAppKey = String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.get("UMENG_APPKEY"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return umengAppKey;
    }

    public static boolean isDumpStateEnabled(Context context) {
        boolean dumpStateEnabled = false;
        try {
            // Only a value whose text is "true" in any letter case gives true; a missing key
            // becomes "null" and so false, as does any other text.
            dumpStateEnabled = Boolean.valueOf(String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.get("APP_DUMP_STATE")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dumpStateEnabled;
    }


    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // PackageInfo.versionName is null when the manifest sets none; turning it into "" lets
        // getShortVersionName call indexOf without a null check.
        if (versionName == null) {
            versionName = "";
        }
        return versionName;
    }

    public static String getShortVersionName(Context context) {
        String longVersion = DeviceUtils.getVersionName(context);

        // Cuts at the first "(": "1.2.3(456)" gives "1.2.3". Because position must be above 0, a
        // string starting with "(" or without one comes back whole.
        final int position = longVersion.indexOf("(");
        if (position > 0) {
            return longVersion.substring(0, position);
        }

        return longVersion;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // 0 is returned when the package lookup fails.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    public static List<PackageInfo> getNonSystemApps(Context context) {
        // The list is created before the consent check, so callers get an empty list rather than
        // null when consent is missing.
        List<PackageInfo> non_system_apps = new ArrayList<PackageInfo>();

        //隐私合规，用户未同意，获取非系统app列表为空
        if (!AppSettings.isUserAgreeAgreementInAppStart()) {
            Logger.info("TAG_DELAY_INIT_SDK", "用户未同意隐私政策协议，获取已安装的应用列表为空");
            return non_system_apps;
        }

        try {
            List<PackageInfo> all_apps = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo pi : all_apps) {
                // Keeps only packages whose flags lack FLAG_SYSTEM; updated system apps still
                // carry that bit and are left out.
                if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    non_system_apps.add(pi);
                }
            }
        } catch (Exception ex) {
            // A failure part-way returns whatever packages were already added.
            Log.d("Permission", "getInstalledApps err = " + ex.toString(), true);
        }

        return non_system_apps;
    }


    // 判断app是否在前台。
    public static boolean isAppInForeground(Context context) {
        boolean isSelfForeground = false;
        if (context == null) {
            Log.e("TAG_DEVICE_INFO", "#isForegroundRunning(context) context can't be null !", true);
            return false;
        }

        // Below API 21 the package name is compared with the class name from
        // ForegroundChecker.getTopActivityClassName, and the consent check guards only the API 21+
        // branch.
        if (Build.VERSION.SDK_INT < 21) {
            String packageName = context.getPackageName();
            final String topActivityClassName = ForegroundChecker.getTopActivityClassName(context);
            isSelfForeground = packageName.equals(topActivityClassName);
        } else {
            //隐私合规，用户未同意，不获取应用前后台状态，默认设置为false，不在前台
            if (!AppSettings.isUserAgreeAgreementInAppStart()) {
                Logger.info("TAG_DELAY_INIT_SDK", "用户未同意隐私政策协议，获取应用是否在前台返回false");
                return isSelfForeground;
            }
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            // A null or empty process list gives false.
            if (appProcesses == null || appProcesses.size() <= 0) {
                return isSelfForeground;
            }
            String packageName = context.getPackageName();
            // 遍历进程列表，本应用的进程处于前台时返回true
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The test is whether the package name contains the process name: a process
                // "com.app" matches package "com.app", but "com.app:push" does not, since the
                // package string does not contain it.
                if (appProcess != null && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && packageName.contains(appProcess.processName)) {

                    return true;
                }
            }
        }
        return isSelfForeground;
    }

    public static boolean isServiceRunning(Context context, String className) {
        long timeStart = System.currentTimeMillis();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 500 running services are returned; the elapsed time of the whole check is logged
        // below.
        List<ActivityManager.RunningServiceInfo> running_services = am.getRunningServices(500);

        if (running_services.size() <= 0) {
            return false;
        }

        // 未找到时记录最后检查的下标
        int target_index = -1;
        boolean found = false;
        for (int i = 0; i < running_services.size(); i++) {
            // target_index is used only in the log line; on a match it holds the matching
            // position.
            target_index = i;
            // ComponentName.getClassName is the fully qualified name, so className must be given
            // in full, e.g. "com.app.PushService".
            if (running_services.get(i).service.getClassName().equals(className) == true) {
                found = true;
                break;
            }
        }

        long timeEnd = System.currentTimeMillis();
        Log.logInfo("TAG_UTILS", "isServiceRunning(" + className + ") :" + found + ", totalCount:" + running_services.size() + ", index:" + target_index + ", take:" + (timeEnd - timeStart) + "(ms)", true);
        return found;
    }

    public static int getRequestedOrientation(Activity activity) {
        // -1 is returned for a null activity, the same value as
        // ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED.
        return activity != null ? activity.getRequestedOrientation() : -1;
    }

    public static int getSimOperatorType(Context context) {
        //隐私合规，用户未同意，不进行SIM卡运营商类型获取，表示不是三大运营商
        if (!AppSettings.isUserAgreeAgreementInAppStart()) {
            Logger.info("TAG_DELAY_INIT_SDK", "用户未同意隐私政策协议，不获取SIM卡运营商类型");
            return 3;
        }
        // The result is 0, 1 or 2 for a recognised operator and 3 otherwise; 3 also comes back
        // without consent, without an IMSI or without a TelephonyManager.
        int day_sim_operator_type = 3;
        String imsi = getImsi(context);
        if (imsi != null && !"".equals(imsi)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String simOperatorName = telephonyManager.getSimOperatorName();
                // The operator name is tested first, in this order; the first of the three name
                // fragments found decides the code.
                if (simOperatorName.contains("移动")) {
                    day_sim_operator_type = 0;
                } else if (simOperatorName.contains("电信")) {
                    day_sim_operator_type = 1;
                } else if (simOperatorName.contains("联通")) {
                    day_sim_operator_type = 2;
                }
                // The IMSI prefix table is consulted only when no name matched, e.g. a blank
                // operator name with an IMSI starting "46001" gives 2.
                if (StringUtils.isNotEmpty(imsi) && day_sim_operator_type == 3) {
                    // 运营商名称无法识别时按IMSI前缀判断
                    if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
                        day_sim_operator_type = 0;
                    } else if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
                        day_sim_operator_type = 1;
                    } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
                        day_sim_operator_type = 2;
                    }
                }
            }
        }
        return day_sim_operator_type;
    }

    /**
     * 获取CPU名称
     *
     * @return cpu名称
     */
    public static String getCpuName() {
        try {
            FileReader fileReader = new FileReader("/proc/cpuinfo");
            BufferedReader reader = new BufferedReader(fileReader);
            try {
                String firstLine = reader.readLine();
                // The first line is split once at a colon followed by whitespace and the right
                // side returned, e.g. "name\t: X" gives "X"; the limit of 2 keeps any later colons
                // inside the value.
                return firstLine.split(":\\s+", 2)[1];
            } finally {
                // Closing the BufferedReader also closes the FileReader it wraps.
                IoUtils.closeQuietly(reader);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // null, not "", marks a failure to open or read the file.
        return null;
    }

    public static String getCpuMaxFreq() {
        String result = "";
        ProcessBuilder cmd;
        try {
            // cat runs as a child process on the cpu0 file only; the kernel reports that maximum
            // frequency in kHz.
            String[] args = {
                "/system/bin/cat",
                "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"
            };
            cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            // Output is read in 24-byte chunks and concatenated; trim at the end removes the
            // trailing newline.
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            // "N/A" marks a failure to start the process or read its output.
            result = "N/A";
        }
        return result.trim();
    }

    private static SharedPreferences getSharedPrefs(String preferenceName) {
        // MODE_MULTI_PROCESS makes getSharedPreferences reload the file when another process has
        // changed it, so a UUID written in one process is seen by the others.
        return AppContext.getInstance().getSharedPreferences(preferenceName, Context.MODE_MULTI_PROCESS);
    }

    private static String getStoredDeviceUuid() {
        SharedPreferences sp = DeviceUtils.getSharedPrefs("com.netease.ccrecordlive.push");
        String deviceUuid = sp.getString("deviceUUID", "");

        // Lock-free fast path; the class lock in getOrCreateDeviceUuid is taken only while the
        // stored value is still empty.
        if (StringUtils.isEmpty(deviceUuid)) {
            deviceUuid = getOrCreateDeviceUuid();
        }
        return deviceUuid;
    }

    @SuppressLint("ApplySharedPref")
    private static synchronized String getOrCreateDeviceUuid() {
        SharedPreferences sp = DeviceUtils.getSharedPrefs("com.netease.ccrecordlive.push");
        String deviceUuid = sp.getString("deviceUUID", "");
        // Re-reading under the lock means two threads that both saw "" create only one UUID; the
        // later thread returns the value the first stored.
        if (StringUtils.isNotEmpty(deviceUuid)) {
            return deviceUuid;
        }
        String randomUUID = generateRandomUuid();
        Log.logDebug("TAG_DEVICE_INFO", "generateDeviceRandomUUID   randomUUID: " + randomUUID);
        // commit writes synchronously, so the value is on disk before it is returned; the
        // annotation silences the lint warning about using commit rather than apply.
        sp.edit().putString("deviceUUID", randomUUID).commit();

        return randomUUID;
    }

    private static String generateRandomUuid() {
        // Removing dashes leaves 32 hex digits and the first 15 are kept, e.g.
        // "123e4567-e89b-12d3-..." becomes "123e4567e89b12d".
        return UUID.randomUUID().toString().replace("-", "").substring(0, 15);
    }

    public static String getDeviceIdPrefix1() {
        // The one-character prefix makes a 16-character id, e.g. "1123e4567e89b12d";
        // getDeviceIdPrefix3 differs only in using "3".
        return "1" + getStoredDeviceUuid();
    }

    public static String getDeviceIdPrefix3() {
        return "3" + getStoredDeviceUuid();
    }

    /**
     * 检查当前activity是否有状态栏
     */
    public static boolean hasStatusBar(Activity activity) {
        if (activity == null) {
            return false;
        }
        Rect rect = new Rect();
        Window window = activity.getWindow();
        // The visible display frame is the part of the screen this window can show; a top above 0
        // means something, normally the status bar, covers the top edge.
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top > 0;
    }

    public static long getCpuTotalTime() {
        InputStream is = null;
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        try {
            is = new FileInputStream("/proc/stat");
            inputStreamReader = new InputStreamReader(is);
            bufferedReader = new BufferedReader(inputStreamReader, 1_000);

            String temp = bufferedReader.readLine();
            String[] cpuInfos = temp.split(" ");

            // Tokens 2 to 8, the first seven counters after the label, are summed; they are
            // cumulative clock ticks since boot, so two readings must be subtracted to get a rate.
            long usertime = Long.parseLong(cpuInfos[2]);
            long nicetime = Long.parseLong(cpuInfos[3]);
            long systemtime = Long.parseLong(cpuInfos[4]);
            long softirqtime = Long.parseLong(cpuInfos[6]);
            long irqtime = Long.parseLong(cpuInfos[5]);
            long stealtime = Long.parseLong(cpuInfos[7]);
            long idletime = Long.parseLong(cpuInfos[8]);

            return usertime + nicetime + systemtime + softirqtime + irqtime + stealtime + idletime;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // These closes run even when parsing throws; a NumberFormatException from a bad token
            // is not caught and still reaches the caller.
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(inputStreamReader);
            IoUtils.closeQuietly(bufferedReader);
        }

        // 0 means the stat file could not be opened or read.
        return 0;
    }

    public static long getProcessCpuTime() {
        InputStream is = null;
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        try {
            int pid = android.os.Process.myPid();
            is = new FileInputStream("/proc/" + pid + "/stat");
            inputStreamReader = new InputStreamReader(is);
            bufferedReader = new BufferedReader(inputStreamReader, 1_000);

            String temp = bufferedReader.readLine();
            String[] cpuInfos = temp.split(" ");

            // In /proc/<pid>/stat, utime, stime, cutime and cstime are the 14th to 17th fields,
            // zero-based 13 to 16; the sum counts ticks of this process plus its waited-for
            // children.
            long usertime = Long.parseLong(cpuInfos[13]);
            long systemtime = Long.parseLong(cpuInfos[14]);
            long childrenusertime = Long.parseLong(cpuInfos[15]);
            long childrensystime = Long.parseLong(cpuInfos[16]);

            return usertime + systemtime + childrenusertime + childrensystime;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(inputStreamReader);
            IoUtils.closeQuietly(bufferedReader);
        }

        return 0;
    }

    public static boolean isHuawei() {
        try {
            // A substring test on the lower-cased manufacturer; the catch turns a null
            // MANUFACTURER into false, as in the three checks below.
            return Build.MANUFACTURER.toLowerCase().contains("huawei");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isOppo() {
        try {
            return Build.MANUFACTURER.toLowerCase().contains("oppo");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isVivo() {
        try {
            return Build.MANUFACTURER.toLowerCase().contains("vivo");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isXiaomi() {
        try {
            return Build.MANUFACTURER.toLowerCase().contains("xiaomi");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断Activity是否Destroy
     *
     * @return true:已销毁
     */
    public static boolean isActivityGone(Context mContext) {
        // Any context that is not an Activity, including null or the application context, is
        // reported as gone; an Activity counts as gone once it is finishing or destroyed.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取deviceId
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context mContext) {
        //隐私合规，用户未同意，不获取imei
        if (!AppSettings.isUserAgreeAgreementInAppStart()) {
            Logger.info("TAG_DELAY_INIT_SDK", "用户未同意隐私政策协议，获取deviceId为空");
            return "";
        }
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Any Throwable here, such as a missing permission, is logged and leaves imei as
                // "".
                imei = tm.getDeviceId();
            }
        } catch (Throwable throwable) {
            Logger.warn("DeviceInfo", "cannot get imei");
        }
        // An empty or null IMEI falls back to the Android ID, which is itself "" without consent,
        // so the result can still be "".
        if (StringUtils.isEmpty(imei)) {
            Logger.warn("DeviceInfo", "getUnisdkDeviceId imei = null");
            imei = getAndroidId(mContext);
        }
        return imei;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        //隐私合规，用户未同意，不获取AndroidId
        if (AppSettings.isUserAgreeAgreementInAppStart()) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return "";
    }

    public static boolean isNetwork2G(int netWorkType) {
        // The code sets here and in isNetwork3G do not overlap, so a value is in at most one; any
        // value in neither gives false from both.
        return netWorkType == 1
            || netWorkType == 9
            || netWorkType == 7;
    }

    public static boolean isNetwork3G(int netWorkType) {
        return netWorkType == 0
            || netWorkType == 8
            || netWorkType == 6;
    }
}
