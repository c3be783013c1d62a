/*
 * Process-wide static state for the live engine: the application Context, a once-only load of four
 * native libraries, a once-only copy of two executables from assets into the app's files
 * directory, and a way to run one of them through su. init must come first, since it stores the
 * context that CurrentPackage, GainRoot, getCodecLibPath and loadTools read. Without it those
 * calls log an error and return an empty or false result (loadTools only before its first
 * successful copy). uninit clears only the context, so the loaded and copied flags survive a later
 * init.
 */
package com.netease.cc.mlive.ccliveengine;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.netease.cc.mlive.utils.LogUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CCMLGlobal {
    // 通知ID号
    public static final int NOTIFICATION_ID_CCML = 6666;
    public static final String CCML_BROADCAST_DUMMY_ACTION = "dummyccmlbroadcast";
    public static final String INTENT_ACTION_START_CCMLCLIENT  = "startccmlclient";
    public static final String INTENT_ACTION_STOP_CCMLCLIENT  = "stopccmlclient";

    private static boolean sLibMoved = false;
    private static boolean sLibLoaded = false;

    private static Context  mAppContext = null;

    private CCMLGlobal() {
        mAppContext = null;
        sLibLoaded = false;
        sLibMoved = false;
    }

    public static String CurrentPackage() {
        String topApp = "";
        if (null == mAppContext) {
            LogUtil.LOGE("mAppContext is NULL 2");
        } else {
            //getRunningTasks() is deprecated in API level 21
            ActivityManager am = (ActivityManager) mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for just one task and returns the package of that task's top activity.
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            topApp = cn.getPackageName();
        }

        return topApp;
    }

    public static boolean GainRoot(String _gt, String _param) {

        boolean bRet = false;
        do {
            if (null == mAppContext) {
                LogUtil.LOGE("mAppContext is NULL 3");
                break;
            }

            final String strGTpath = mAppContext.getFilesDir().getPath() + "/"
                    + _gt;

            // Two shell lines are built: a chmod 755 of files/<_gt>, then that file run with the
            // app's lib directory and _param as arguments. With _gt "ccapptool", the first line
            // reads "chmod 755 <files dir>/ccapptool".
            final String strUGT = "chmod 755 " + strGTpath + " \n";
            final String strGT = strGTpath + " " + mAppContext.getFilesDir().getParent()
                    + "/lib "
                    + _param
                    + " \n";

            LogUtil.LOGI(strUGT);
            LogUtil.LOGI(strGT);

            DataOutputStream os = null;
            int nrun = -1;
            try {
                Process process = null;

                // get root
                process = Runtime.getRuntime().exec("su");
                // chmod
                os = new DataOutputStream(process.getOutputStream());
                os.writeBytes(strUGT);
                os.flush();

                // run the tool
                os.writeBytes(strGT);
                LogUtil.LOGI(strGT);
                os.writeBytes("exit\n");
                os.flush();

                process.waitFor();
                nrun = process.exitValue();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The result shows only that an exit value other than -1 was read without an
            // exception; a non-zero exit from the tool still yields true.
            if (nrun != -1) {
                bRet = true;
            }

        } while (false);

        return bRet;
    }

    // Copy an asset file into the given directory, unless it already exists there
    private static int copyFile(Context _context, String _name, String _path, boolean _chmod) {
        // Returns 0 on success or when the file already exists, and -1 after any exception. In
        // that case the partly written output is deleted, so a later call copies the file afresh.
        int nret = 0;
        String strPath = _path + "/" + _name;

        File fout = new File(strPath);
        try {
            if (!fout.exists()) {
                File fpath = new File(_path);
                if (!fpath.exists()) {
                    // mkdir creates only the last path level, so the parent directory must already
                    // exist.
                    fpath.mkdir();
                }

                fout.createNewFile();

                InputStream is = _context.getAssets().open(_name);
                try {
                    OutputStream os = new FileOutputStream(fout);
                    try {
                        byte data[] = new byte[8192];
                        int count;
                        while ((count = is.read(data, 0, data.length)) != -1) {
                            os.write(data, 0, count);

                        }
                    } finally {
                        os.close();
                    }
                } finally {
                    is.close();
                }

                if (_chmod) {
                    // With _chmod set, a separate process makes the file readable, writable and
                    // executable by everyone; moveTools passes false in both of its calls.
                    String strCMD = "chmod 777 " + fout + "\n";
                    Process pro = Runtime.getRuntime().exec(strCMD);
                    int nStatus = pro.waitFor();
                    LogUtil.LOGI("chmod status = " + nStatus);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            fout.delete();
            nret = -1;
        } catch (Exception e) {
            e.printStackTrace();
            fout.delete();
            nret = -1;
        }

        return nret;
    }

    public static String getCodecLibPath() {

        String strPath = "";
        if (null == mAppContext) {
            LogUtil.LOGE("mAppContext is NULL 0");
        } else {
            strPath = mAppContext.getFilesDir().getParent() + "/lib";
        }

        return strPath;
    }

    public static void init(Context context) {

        if (mAppContext == null) {
            // Only the first context is kept, as its application context; later calls ignore their
            // argument until uninit clears it.
            mAppContext = context.getApplicationContext();
        }

        if (!CCMLGlobal.sLibLoaded) {
            System.loadLibrary("AudioCore");
            System.loadLibrary("AudioCCReName");
            System.loadLibrary("ccmixer");
            System.loadLibrary("ccmlivevideo");

            // This flag is set only after all four loads succeed. A failing loadLibrary throws
            // before this line, so the next init starts again from the first library.
            CCMLGlobal.sLibLoaded = true;
        }

    }

    public static boolean loadTools() {
        boolean nret = true;
        // A failed copy leaves sLibMoved false, so the next call retries; files already present
        // are skipped by copyFile.
        if (!sLibMoved) {
            if (null == mAppContext) {
                LogUtil.LOGE("mAppContext is NULL 1");
                return false;
            }
            nret = moveTools(mAppContext);
            if (nret) {
                sLibMoved = true;
            }
        }
        return nret;
    }

    // 拷贝 ccappserver 与 ccapptool 到应用的 files 目录
    private static boolean moveTools(Context context) {
        boolean nret = false;
        int nStatus = 0;
        int nStatusTool = 0;

        String strPath = context.getFilesDir().getPath();

        final String cmdApps = "ccappserver";
        final String cmdAppt = "ccapptool";

        // 拷贝应用服务端程序
        LogUtil.LOGI("copy " + cmdApps);
        // Both copies are attempted even if the first fails, and the result is true only when
        // neither returned a negative status.
        nStatus = copyFile(context, cmdApps, strPath, false);
        if (nStatus < 0) {
            LogUtil.LOGE("fail to move " + cmdApps);
        }

        // 拷贝应用工具
        LogUtil.LOGI("copy " + cmdAppt);
        nStatusTool = copyFile(context, cmdAppt, strPath, false);
        if (nStatusTool < 0) {
            LogUtil.LOGE("fail to move " + cmdAppt);
        }

        if (nStatus >= 0 && nStatusTool >= 0) {
            LogUtil.LOGI("move tools done");
            nret = true;
        } else {
            LogUtil.LOGE("fail to move tools");
        }

        return nret;
    }


    public static void uninit() {
        // sLibLoaded and sLibMoved stay set, so an init after uninit stores a new context without
        // reloading the libraries.
        mAppContext = null;
    }
}
