/*
 * Helpers shared by the AppDump and Bugly crash handlers. recordCrash stores the crash time and a
 * crash-log flag, then reports the crash. logDiagnostics logs two summaries: open file descriptors
 * grouped by target path, and live threads grouped by description. Each summary gives totals and
 * then lists only the groups seen more than once, largest first, closed by an "(end)" marker.
 */
package com.netease.cc.crash;

import android.os.Build;
import android.os.Looper;
import android.system.Os;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.utils.ActivityStack;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.io.IoUtils;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 捕获2个Dump的共用方法，防止重复
 */
public class CrashUtil {

    public static void finishAllActivities(Thread thread) {
        // Labels the thread "Main" for the main looper's thread, by its name otherwise, and
        // "Thread" for null, before finishing every activity on the stack.
        String threadName = thread == Looper.getMainLooper().getThread() ? "Main" : (thread != null ? thread.getName() : "Thread");
        Log.debug("CrashUtil", String.format(Locale.getDefault(), "[%s] crash so finish all activity", threadName), true);
        ActivityStack.getInstance().finishAll();
    }

    /**
     * app崩溃需要上报的内容
     */
    static void recordCrash(String time) {
        // Stores the time and sets the crash-log flag, then sends a client crash report carrying
        // the same time string.
        AppSettings.setLastCrashTime(time);
        AppSettings.setCrashLogFlag(true);

        ReportUtils.reportClientCrash1(AppContext.getInstance(), time);
    }

    /**
     * 记录Fd数量和线程数的信息
     */
    static void logDiagnostics() {
        // The FD summary is built and logged before the thread summary.
        Logger.info("CrashUtil", "[FD信息] %s", CrashUtil.fdSummary());
        Logger.info("CrashUtil", "[线程信息] %s", CrashUtil.threadSummary());
    }

    /**
     * 统计所有线程成一个String输出，从这个方法里面可以看到线程情况
     */
    private static String threadSummary() {
        // Groups threads by Thread.toString(), which joins the name, priority and group, so only
        // threads that agree on all three share a count.
        StringBuilder builder = new StringBuilder();
        Map<Thread, StackTraceElement[]> stackTraces = Thread.getAllStackTraces();
        HashMap<String, Integer> counts = new HashMap<>();
        Iterator<Thread> threadIterator = stackTraces.keySet().iterator();

        while (threadIterator.hasNext()) {
            Thread thread = threadIterator.next();
            if (counts.containsKey(thread.toString())) {
                int count = counts.get(thread.toString());
                counts.put(thread.toString(), count + 1);
            } else {
                counts.put(thread.toString(), 1);
            }
        }

        // The total counts every thread, while the category count counts distinct descriptions;
        // for example, 40 threads with 30 distinct descriptions give 40 and 30.
        builder.append("\n线程总数 ").append(stackTraces.size());
        builder.append("\n线程类别数 ").append(counts.size());
        List<Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
        // A descending sort lets the loop stop at the first count of 1 or less; counts 5, 2, 1, 1
        // print two lines and then stop.
        Collections.sort(entries, (first, second) -> {
            return second.getValue().compareTo(first.getValue());
        });
        Iterator<Entry<String, Integer>> entryIterator = entries.iterator();

        while (entryIterator.hasNext()) {
            Entry<String, Integer> entry = entryIterator.next();
            if (entry.getValue() <= 1) {
                break;
            }

            builder.append(StringUtils.format("\n(count: %d) %s", entry.getValue(), entry.getKey()));
        }

        // The marker is added even when no description repeats, so the log always has a clear end.
        builder.append("\n(end)");
        return builder.toString();
    }

    /**
     * 组合所有FD指向的路径成一个String输出，从这个方法里面可以看到fd情况
     */
    private static String fdSummary() {
        StringBuilder builder = new StringBuilder();
        // Builds "/proc/<pid>/fd" from separators; for pid 1234 this is "/proc/1234/fd". Each
        // entry there is a link to what that descriptor has open.
        File[] fdFiles = (new File(StringUtils.format("%sproc%s%d%sfd", File.separator, File.separator, android.os.Process.myPid(), File.separator))).listFiles();
        HashMap<String, Integer> counts = new HashMap<>();
        // A null listing skips the count and every lookup, and leaves counts empty.
        if (fdFiles != null) {
            builder.append("\nFD总数 ").append(fdFiles.length);

            for (File fdFile : fdFiles) {
                BufferedReader reader = null;
                InputStreamReader streamReader = null;
                String path;
                Process process = null;

                try {
                    // On API 21 and above the link is resolved in-process with Os.readlink; below
                    // that a "readlink -f" process is started and the first line of its output is
                    // read.
                    if (Build.VERSION.SDK_INT >= 21) {
                        path = Os.readlink(fdFile.getAbsolutePath());
                    } else {
                        process = Runtime.getRuntime().exec("readlink -f " + fdFile.getAbsolutePath());
                        streamReader = new InputStreamReader(process.getInputStream());
                        reader = new BufferedReader(streamReader);
                        path = reader.readLine();
                    }

                    // Empty or null paths are not counted, though they are already part of the
                    // "FD总数" total.
                    if (StringUtils.isNotEmpty(path)) {
                        if (counts.containsKey(path)) {
                            int count = counts.get(path);
                            counts.put(path, count + 1);
                        } else {
                            counts.put(path, 1);
                        }
                    }
                } catch (Exception e) {
                    // A failure on one descriptor is logged as a warning and the loop moves on to
                    // the next.
                    Logger.warn("CrashUtil", e);
                } finally {
                    IoUtils.closeQuietly(reader);
                    IoUtils.closeQuietly(streamReader);
                    // A spawned process has its streams closed and is destroyed within the same
                    // iteration, so at most one runs at a time.
                    if (process != null) {
                        IoUtils.closeQuietly(process.getErrorStream());
                        IoUtils.closeQuietly(process.getOutputStream());
                        process.destroy();
                    }
                }
            }
        }

        // An empty map, whether from a null listing or from nothing resolving, gives the "empty"
        // note in place of a category count.
        if (counts.isEmpty()) {
            builder.append("\n /proc/pid/fd is empty ");
        } else {
            builder.append("\nFD类别数 ").append(counts.size());
        }

        List<Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
        // The descending sort lets the loop stop at the first path seen only once, so only
        // repeated paths are listed.
        Collections.sort(entries, (first, second) -> {
            return second.getValue().compareTo(first.getValue());
        });
        Iterator<Entry<String, Integer>> entryIterator = entries.iterator();

        while (entryIterator.hasNext()) {
            Entry<String, Integer> entry = entryIterator.next();
            if (entry.getValue() <= 1) {
                break;
            }

            builder.append(StringUtils.format("\n(count: %d) %s", entry.getValue(), entry.getKey()));
        }

        builder.append("\n(end)");
        return builder.toString();
    }
}
