/*
 * Appends formatted lines to a given path on one background thread. The caller's thread id and
 * name are captured before the work is handed off. Each task opens the file in append mode,
 * prints, flushes and closes it, so no handle stays open between writes.
 */
package com.netease.cc.common.log;

import com.netease.cc.utils.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogWriter {

	private static final String TAG = LogWriter.class.getSimpleName();

	private static volatile LogFormatter formatter = new LogFormatter.DefaultLogFormatter();

	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * After shutdown the field is null, and later writes are dropped without error.
	 */
	protected static void shutdown() {
		ExecutorService current = executor;
		if (current != null) {
			current.shutdown();
			executor = null;
		}
	}

	protected static void write(final String path, final Log.LEVEL level, final String tag, final String msg, final Throwable th) {
		final long threadId = Thread.currentThread().getId();
		final String threadName = Thread.currentThread().getName();
		// The field is read once into a local, so a concurrent shutdown cannot null it between the
		// check and execute.
		ExecutorService current = executor;
		if (current != null) {
			try {
				current.execute(new Runnable() {
					@Override
					public void run() {
						String message = formatter.format(level, tag, msg, th, threadId, threadName);
						File file = ensureFile(path);
						if (file == null) {
							return;
						}
						PrintWriter writer = null;
						try {
							writer = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
							writer.println(message);
							writer.flush();
						} catch (Throwable e) {
						} finally {
							if (writer != null) {
								try {
									writer.close();
								} catch (Throwable e) {
								}
							}
						}
					}
				});
			} catch (Exception e) {
				// This is reached when execute rejects the task, for example during shutdown; I/O
				// errors inside the task are swallowed.
				Logger.error(TAG, e.toString());
			}
		}
	}


	private static File ensureFile(String path) {
		if (StringUtils.isEmpty(path)) {
			android.util.Log.e("Error", "The path of Log file is Null.");
			return null;
		}

		// The parent directory is not created; a failed create is logged, and the file is still
		// returned.
		File file = new File(path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				android.util.Log.e("Error", "createNewFile failed.", e);
			}
		}
		return file;
	}

}
