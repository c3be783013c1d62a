/*
 * Appends text lines to log files on a shared static executor. writeLog only queues a task; that
 * task makes sure the file exists and appends the content plus a line break. setExecutor has to be
 * called first, because while the executor is null every write is dropped without notice.
 */
package com.netease.cclive.projectionscreen.utils.log;

import com.netease.cclive.projectionscreen.utils.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.ExecutorService;

public class LogWriter {

    /**
     * Static, so one executor serves all writers; whether writes keep their order depends on what
     * kind of executor is set.
     */
    private static ExecutorService executor;

    protected static void setExecutor(ExecutorService executor) {
        LogWriter.executor = executor;
    }

    protected static ExecutorService getExecutor() {
        return executor;
    }


    /**
     * Returns at once; the file is touched later on an executor thread, so the caller never sees
     * an IO failure.
     */
    protected static void writeLog(final String path, final String content) {
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    File file = ensureFile(path);
                    if (file != null) {

                        FileWriter fileWriter = null;
                        BufferedWriter bufWriter = null;
                        PrintWriter printWriter = null;
                        try {
                            // true opens the file in append mode, so each call adds a line after
                            // the existing content.
                            fileWriter = new FileWriter(file, true);
                            bufWriter = new BufferedWriter(fileWriter);
                            printWriter = new PrintWriter(bufWriter);
                            printWriter.println(content);

                            printWriter.flush();
                        } catch (IOException e) {
                        } finally {
                            // The outermost writer is closed first, which also closes the inner
                            // ones; the later close calls on the inner writers are repeats.
                            try {
                                if (printWriter != null) {
                                    printWriter.close();
                                }
                                if (bufWriter != null) {
                                    bufWriter.close();
                                }
                                if (fileWriter != null) {
                                    fileWriter.close();
                                }
                            } catch (IOException ex) {
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns null only for an empty path; otherwise it returns the File even when creating it
     * failed, and the write that follows then fails inside the swallowed IOException.
     */
    private static File ensureFile(String path) {
        if (StringUtils.isEmpty(path)) {
            android.util.Log.e("Error", "The path of Log file is Null.");
            return null;
        }

        File file = new File(path);
        if ( !file.exists() ) {
            try {
                if ( !file.getParentFile().exists() ) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

}
