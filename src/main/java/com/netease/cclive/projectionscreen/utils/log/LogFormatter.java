/*
 * Turns a log event into one text line made of the type tag, the current time and the content,
 * each field separated by a tab. When a throwable is given, its stack trace follows on the next
 * line.
 */
package com.netease.cclive.projectionscreen.utils.log;

import android.text.TextUtils;

import com.netease.cclive.projectionscreen.utils.DateUtils;

public abstract class LogFormatter {

    public abstract String format(Log.LEVEL level, String type, String content, Throwable throwable);

    public static class DefaultLogFormatter extends LogFormatter {

        @Override
        public String format(Log.LEVEL level, String type, String content, Throwable throwable) {

            // Returns an empty string when the level is null or type or content is empty; apart
            // from this check, the level is not used in the output.
            if (level == null || TextUtils.isEmpty(type) ||  TextUtils.isEmpty(content)) {
                return "";
            }

            StringBuffer sb = new StringBuffer();
            sb.append("type=[" + type + "]");
            sb.append("\t");
            sb.append("req_time=[" + DateUtils.getCurrentDateTime() + "]");
            sb.append("\t");

            sb.append(content);

            if (throwable != null) {
                // The platform line separator puts the stack trace under the message line.
                sb.append(System.getProperty("line.separator"));
                sb.append(android.util.Log.getStackTraceString(throwable));
            }

            return sb.toString();
        }
    }
}
