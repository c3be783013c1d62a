/*
 * Formats and compares times in the fixed GMT+8 zone. Most helpers build a fresh SimpleDateFormat
 * or Calendar through createGmt8Format and getCalendar, so only the two static formatters are
 * shared between callers. formatRelativeDate combines these helpers to label a time as today,
 * yesterday, the day before, or a full date.
 */
package com.netease.cc.utils.date;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

    /**
     * Built once at class load and shared by every user of these fields, unlike the per-call
     * formatters below.
     */
    static SimpleDateFormat timeFormat         = createGmt8Format("HH:mm:ss");
    static SimpleDateFormat shortDateTimeFormat = createGmt8Format("M.d/HH:mm:ss");

    /**
     * Returns a new Calendar on each call, pinned to GMT+8, so callers may set its time freely.
     */
    public static Calendar getCalendar() {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return c;
    }

    public static String formatDuration(int totalSeconds) {
        if (totalSeconds < 0)
            totalSeconds = 0;
        // Minutes are not wrapped into hours: 125 gives 02:05 and 3700 gives 61:40. Negative input
        // was clamped to 00:00 above.
        return String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /** A wait in seconds as whole minutes, rounded up: 61 gives "2". */
    public static String formatMinutes(int totalSeconds) {
        if (totalSeconds < 0)
            totalSeconds = 0;
        return String.valueOf((totalSeconds + 59) / 60);
    }

    public static SimpleDateFormat createGmt8Format(String formatString) {
        SimpleDateFormat format = new SimpleDateFormat(formatString);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return format;
    }

    public static String format(Date d, String formatString) {
        return createGmt8Format(formatString).format(d);
    }

    public static String getNowDateTime() {
        return format(getCalendar().getTime(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 判断两个时间在GMT+8时区是否为同一天。
     */
    public static boolean isSameDay(Date d1, Date d2) {
        Calendar calendar1 = getCalendar();
        calendar1.setTime(d1);

        Calendar calendar2 = getCalendar();
        calendar2.setTime(d2);

        // Day boundaries follow GMT+8, not the device zone: 15:59 and 16:01 UTC on one date give
        // false, since 16:00 UTC is midnight in GMT+8.
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
                calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
    }
    public static String formatNow(String format) {
        return format(new Date(), format);
    }

    public static String formatChineseDateTime(long timestampInMilliseconds) {
        return createGmt8Format("yyyy年MM月dd日 HH:mm").format(new Date(timestampInMilliseconds));
    }

    public static String formatDate(long timestampInMilliseconds) {
        Date timestamp = new Date(timestampInMilliseconds);
        // The short date style follows the device's default locale, so field order and separators
        // vary by locale; only the zone is fixed.
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return format.format(timestamp);
    }

    public static String formatTime(long timestampInMilliseconds) {
        return createGmt8Format("HH:mm").format(new Date(timestampInMilliseconds));
    }

    public static String formatTimestamp(int timestampInSeconds, String format) {
        // The seconds are widened to long before multiplying so large timestamps don't overflow
        // int. This formatter uses the device's default zone.
        return new SimpleDateFormat(format).format(new Date(timestampInSeconds * 1000L));
    }

    /**
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String getSystemDateTime() {
        long millis = System.currentTimeMillis();
        SimpleDateFormat sdf = createGmt8Format("yyyy-MM-dd HH:mm:ss");
        Date Date = new Date(millis);
        return sdf.format(Date);
    }

    public static String formatRelativeDate(Date date, int style) {
        String result = "";
        SimpleDateFormat sdf = createGmt8Format("yyyy-MM-dd");
        // Both sides are cut to midnight GMT+8 by formatting and then reparsing with the date-only
        // pattern. Parsing stops after the date, so the time part of getNowDateTime is ignored.
        try {
            Date date1 = sdf.parse(sdf.format(date));
            Date date2 = sdf.parse(DateUtil.getNowDateTime());
            Calendar calendar = DateUtil.getCalendar();
            calendar.setTime(date1);
            long time1 = calendar.getTimeInMillis();
            calendar.setTime(date2);
            long time2 = calendar.getTimeInMillis();
            // GMT+8 has no daylight shift, so two midnights differ by whole days. A time of 23:00
            // yesterday gives -86400000 ms, so dfm is -1 and the result is "昨天 23:00". Future days
            // fall to the default branch.
            long d = (time1 - time2) / (1000 * 3600 * 24);
            int dfm = Integer.parseInt(String.valueOf(d));

            switch (dfm) {
                case -1:
                    result = "昨天 " + formatTime(date.getTime());
                    break;
                case -2:
                    result = "前天 " + formatTime(date.getTime());
                    break;
                case 0:
                    result = formatTime(date.getTime());
                    break;
                default:
                    result = style == 1 ? formatDate(date.getTime()) : formatChineseDateTime(date.getTime());
                    break;
            }
        } catch (ParseException ex) {
            // On a parse failure the trace is printed and the empty string is returned.
            ex.printStackTrace();
        }
        return result;
    }

    public static String getNowDateTimeMillis() {
        return format(getCalendar().getTime(), "yyyy-MM-dd HH:mm:ss.SSS");
    }
}
