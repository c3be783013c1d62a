/*
 * Formats dates as text in a fixed GMT+08 zone with the China locale, so the output does not
 * depend on the device's own time zone.
 */
package com.netease.cclive.projectionscreen.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    public static String format(Date d, String format) {

        SimpleDateFormat dateFormat = getDateFormat(format);
        String _str = dateFormat.format(d);
        return _str;

    }

    /**
     * Builds a fresh formatter on every call, so no SimpleDateFormat, which is not thread-safe, is
     * shared between callers.
     */
    public static SimpleDateFormat getDateFormat(String format) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.CHINA);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return dateFormat;
    }

    public static Calendar getCalendar() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return calendar;
    }

    public static String getCurrentDateTime() {
        Calendar calendar = getCalendar();
        // getTime returns the current instant whatever the calendar's zone, so the GMT+08
        // wall-clock text comes from the formatter's zone.
        String dateStr = format(calendar.getTime(), "yyyy-MM-dd HH:mm:ss");
        return dateStr;
    }

    public static String formatCurrent(String format) {
        return format(new Date(), format);
    }
}
