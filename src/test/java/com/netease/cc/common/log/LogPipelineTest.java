/*
 * Robolectric tests check two things: that Log writes lines at info and above into log files in a
 * temporary directory, and that LogFileManager.zipLogs archives only older log files. readLogs
 * joins every log_*.log file. waitFor re-reads those files every 20 ms until a given line appears
 * or five seconds pass, so the tests tolerate delayed writes.
 */
package com.netease.cc.common.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogPipelineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String readLogs(File dir) throws Exception {
        StringBuilder text = new StringBuilder();
        // listFiles returns null for a missing or unreadable directory, and in that case the
        // method returns an empty string.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith("log_") && f.getName().endsWith(".log")) {
                    text.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                }
            }
        }
        return text.toString();
    }

    private static String waitFor(File dir, String needle) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        String text = readLogs(dir);
        while (!text.contains(needle) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            text = readLogs(dir);
        }
        // On timeout the last text is still returned, so the following assertion fails and shows
        // the file contents as its message.
        return text;
    }

    @Test
    public void linesAtInfoAndAboveReachTheDailyFile() throws Exception {
        File dir = tmp.newFolder("log");
        LogFileManager manager = Log.init(dir.getAbsolutePath(), new File(tmp.getRoot(), "log.zip").getAbsolutePath(), false);
        assertNotNull(manager);

        Log.debug("LogTest", "调试行不进文件", true);
        Log.info("LogTest", "开播日志 info", true);
        Log.e("LogTest", "error line", true);

        // The wait keys on the error line, which is written last, so the earlier lines have had
        // the same chance to reach the file.
        String text = waitFor(dir, "error line");
        assertTrue(text, text.contains("[I][LogTest]"));
        assertTrue(text, text.contains("开播日志 info"));
        assertTrue(text, text.contains("[E][LogTest]"));
        assertFalse("DEBUG is below the file level", text.contains("调试行不进文件"));
    }

    @Test
    public void zipLeavesOutTheFileBeingWritten() throws Exception {
        File dir = tmp.newFolder("log");
        // A log-named file with an older timestamp, created before init, so it is not the file
        // being written.
        File old = new File(dir, "log_20200101_000000.log");
        Files.write(old.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        File zip = new File(tmp.getRoot(), "log.zip");
        LogFileManager manager = Log.init(dir.getAbsolutePath(), zip.getAbsolutePath(), false);
        Log.info("LogTest", "current", true);
        // Waiting makes sure the current file exists before zipping, so the test shows that the
        // file is excluded, not merely not yet created.
        waitFor(dir, "current");

        assertTrue(manager.zipLogs());
        java.util.List<String> names = new java.util.ArrayList<>();
        try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(zip)) {
            java.util.Enumeration<? extends java.util.zip.ZipEntry> e = z.entries();
            while (e.hasMoreElements()) {
                names.add(e.nextElement().getName());
            }
        }
        // The archive must hold exactly one entry, the old file. It is matched by name suffix
        // because the entry name may include a path.
        assertTrue(names.toString(), names.size() == 1 && names.get(0).endsWith("log_20200101_000000.log"));
    }
}
