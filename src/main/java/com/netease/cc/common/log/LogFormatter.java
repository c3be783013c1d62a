/*
 * Pluggable text formatter used by LogWriter; the default puts the timestamp, thread id, tag and
 * thread name in brackets before the message and any stack trace.
 */
package com.netease.cc.common.log;

import android.text.TextUtils;

import com.netease.cc.utils.date.DateUtil;

public abstract class LogFormatter {

	public abstract String format(Log.LEVEL level, String tag, String msg, Throwable th, long threadId, String threadName);



	public static class DefaultLogFormatter extends LogFormatter {

		public DefaultLogFormatter() {
		}

		@Override
		public String format(Log.LEVEL level, String tag, String msg, Throwable th, long threadId, String threadName) {
			// A null level or an empty tag or message gives an empty string, so a call with only a
			// throwable prints nothing.
			if (level == null || TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg)) {
				return "";
			}
			StringBuffer sb = new StringBuffer();
			// The time is read when formatting runs on the writer thread, not when the call was
			// made.
			sb.append("[" + DateUtil.getNowDateTimeMillis() + "]");
			sb.append("[" + threadId + "]");
			sb.append("[" + tag + "]");
			sb.append("[" + threadName + "]");
			sb.append(msg);
			if (th != null) {
				sb.append(System.getProperty("line.separator"));
				sb.append(android.util.Log.getStackTraceString(th));
			}
			return sb.toString();
		}

	}

}
