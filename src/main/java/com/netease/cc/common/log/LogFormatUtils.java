/*
 * Static helpers that turn times and log events into text. Every pattern is pinned to the fixed
 * GMT+08 zone, so the output does not depend on the device's time zone.
 */
package com.netease.cc.common.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LogFormatUtils {

    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
    private static final SimpleDateFormat fileStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    static {
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        fileStampFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        dayFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
    }

    public static String formatFileStamp(long millis) {
        return fileStampFormat.format(new Date(millis));
    }

    /**
     * Formatting to a day string and parsing it back drops the time of day, which yields midnight
     * GMT+08 of that day; on any error the result is 0.
     */
    public static long dayStartMillis(long millis) {
        long dayStartMillis = 0;
        try {
            String dayStr = dayFormat.format(new Date(millis));
            Date dayStart = dayFormat.parse(dayStr);
            dayStartMillis = dayStart.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dayStartMillis;
    }

    public static String format(LogEvent event) {
        // Output shape: [date time][level name][tag][thread id][thread name] message. The trailing
        // newline matters because FileAppender prints the line without adding one.
        return String.format(Locale.CHINA, "[%s][%s][%s][%d][%s] %s\n"
                , dateTimeFormat.format(new Date(event.timeMillis)) // 时间
                , LevelNames.getName(event.level) // 等级
                , event.tag // 来源
                , event.threadId
                , event.threadName
                , event.formatMessage());
    }


}
