/*
 * Stand-in for the crash-hunting kit of the maker's crash-handler SDK (com.netease.androidcrashhandler),
 * which is not served on Maven Central. Written from AppDump's calls only: it keeps the parameters
 * it is given, catches uncaught Java exceptions (hands them to the Java crash callback, writes a
 * crash record under the app's files folder, then passes them on to the handler that was there
 * before), and on the next start reports that the last run crashed. It uploads nothing.
 */
package com.netease.androidcrashhandler;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class NTCrashHunterKit {

    /** Called once the hunt starts, before the previous run's crash would be posted. */
    public interface IPrePostCallBack {
        void onPrePost();
    }

    /** Called on the crashing thread with the uncaught exception. */
    public interface JavaCrashCallBack {
        void onJavaCrash(Throwable throwable);
    }

    static final String RECORD_DIR = "crashhunter";
    static final String RECORD_FILE = "last_crash.txt";

    private static final NTCrashHunterKit INSTANCE = new NTCrashHunterKit();

    private final Map<String, String> params = new HashMap<>();
    private final Map<String, String> soParams = new HashMap<>();
    private Context context;
    private String branch;
    private IPrePostCallBack prePostCallBack;
    private JavaCrashCallBack javaCrashCallBack;
    private boolean lastTimeCrash;
    private boolean hunting;

    public static NTCrashHunterKit sharedKit() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setIPrePostCallBack(IPrePostCallBack callBack) {
        this.prePostCallBack = callBack;
    }

    public void setJavaCrashCallBack(JavaCrashCallBack callBack) {
        this.javaCrashCallBack = callBack;
    }

    public void setSoParam(String key, String value) {
        soParams.put(key, value);
    }

    /**
     * Reads and clears the record the previous run left, installs the uncaught-exception handler,
     * and runs the pre-post callback. A second call does nothing.
     */
    public synchronized void startHuntingCrash() {
        if (hunting || context == null) {
            return;
        }
        hunting = true;
        File record = recordFile();
        lastTimeCrash = record.exists();
        if (lastTimeCrash) {
            record.delete();
        }

        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                writeRecord(thread, throwable);
                if (javaCrashCallBack != null) {
                    try {
                        javaCrashCallBack.onJavaCrash(throwable);
                    } catch (Throwable ignored) {
                    }
                }
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });

        if (prePostCallBack != null) {
            prePostCallBack.onPrePost();
        }
    }

    public boolean isLastTimeCrash() {
        return lastTimeCrash;
    }

    private File recordFile() {
        return new File(new File(context.getFilesDir(), RECORD_DIR), RECORD_FILE);
    }

    private void writeRecord(Thread thread, Throwable throwable) {
        File record = recordFile();
        File dir = record.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (PrintWriter writer = new PrintWriter(new FileOutputStream(record))) {
            writer.println("time=" + System.currentTimeMillis());
            writer.println("thread=" + thread.getName());
            writer.println("branch=" + branch);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                writer.println(entry.getKey() + "=" + entry.getValue());
            }
            for (Map.Entry<String, String> entry : AndroidCrashHandler.getInstance().getNetworkUtils()
                    .getDefaultPostEntity().getParams().entrySet()) {
                writer.println(entry.getKey() + "=" + entry.getValue());
            }
            throwable.printStackTrace(writer);
        } catch (IOException ignored) {
        }
    }
}
