/*
 * Chooses the file the logger writes to and maintains the log directory: a file name per period, a
 * minimum level, a zip archive of older logs with a size cap, and deletion of old logs. The
 * current path is cached in currentPath, and zipping, deletion and largest-file trimming skip it.
 * That protection therefore depends on getLogFile having been called first. All configuration
 * comes from the Builder.
 */
package com.netease.cc.common.log;

import java.io.File;
import java.io.IOException;

public class LogFileManager {
    private String directory;
    private String baseName;
    private int level;
    private int maxSize;
    private long expireTime;
    private long lastUpdate;
    private String zipPath;
    private String currentPath;

    private OnLogSizeListener sizeListener;

    private LogFileManager(Builder builder) {
        this.directory = builder.directory;
        this.baseName = builder.name;
        this.level = builder.level;
        this.maxSize = builder.maxSize;
        this.sizeListener = builder.listener;
        this.zipPath = builder.zipPath;
    }

    public String getLogFile(int level) {
        // Levels below the threshold get null; with the default threshold 4, level 3 returns null
        // and level 4 returns a path.
        if (level < this.level) return null;
        if (refreshPeriod() || currentPath == null) {
            // The path is "<directory>/<baseName>_<stamp>.log", with the stamp taken from
            // lastUpdate, which refreshPeriod set when the period began.
            String name = formatPath("%s_%s.log");
            currentPath = name;
        }
        return currentPath;
    }

    private boolean isInCurrentPeriod() {
        long millis = System.currentTimeMillis();
        // Accepts only times strictly after expireTime and less than 86400000 ms (24 hours) later;
        // with the initial zero this fails, so the first call computes a name.
        return expireTime < millis && expireTime + 24 * 60 * 60000 > millis;
    }

    private boolean refreshPeriod() {
        if (!isInCurrentPeriod()) {
            long millis = System.currentTimeMillis();
            expireTime = LogFormatUtils.dayStartMillis(millis);
            lastUpdate = millis;
            return true;
        }
        return false;
    }

    private String formatPath(String nameFormat) {
        String name = String.format(nameFormat, baseName, LogFormatUtils.formatFileStamp(lastUpdate));
        return directory + File.separator + name;
    }

    public boolean isLevelEnabled(int level) {
        return level >= this.level;
    }

    /**
     * Rebuilds the archive from scratch without the current log. When the archive reaches maxSize,
     * the listener is told, the largest other file is deleted and zipping repeats. The loop stops
     * when nothing more can be deleted, and true is returned even if the archive is still over the
     * cap.
     */
    public boolean zipLogs() throws IOException {
        FileSelector<File> selector = new FileSelector<File>() {
            @Override
            public boolean accept(File file) {
                if (file == null) return false;
                boolean selected = !file.getAbsolutePath().equals(currentPath);
                Logger.info("LogFileResolver", "扫描日志文件[%s], 是否选择: %s", file.getAbsolutePath(), selected);
                return selected;
            }
        };
        FileUtils.deleteFile(zipPath);
        boolean result = FileUtils.zipDirectory(directory, zipPath, selector);
        File zipFile = new File(zipPath);
        // A failed zip, for example of an empty directory, returns false before any size check.
        if (!result) return false;
        long fileSize = zipFile.length();
        // The cap is compared with the compressed archive length, not the total size of the logs.
        if (fileSize >= maxSize) {
            if (sizeListener != null) sizeListener.onSizeExceeded(fileSize);
            if (deleteLargestFile()) {
                zipLogs();
            }
        }
        return true;
    }

    public void deleteArchive() {
        FileUtils.deleteFile(zipPath);
    }

    public void deleteOldLogs() throws IOException {
        // Deletes every file except the current log, recursing into subdirectories; the archive is
        // not excluded here.
        FileUtils.deleteRecursively(new File(directory), new FileSelector<File>() {
            @Override
            public boolean accept(File file) {
                if (file == null) return false;
                boolean deleted = !file.getAbsolutePath().equals(currentPath);
                if (deleted) {
                    Logger.info("LogFileResolver", "删除日志文件[%s]", file);
                }
                return deleted;
            }
        });
    }

    private boolean deleteLargestFile() throws IOException {
        File dir = new File(directory);
        if (!dir.exists()) return false;
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) return false;
        File max = files[0];
        for (int i = 1; i < files.length; i++) {
            if (files[i].getAbsolutePath().equals(currentPath)) continue;
            if (max.getAbsolutePath().equals(zipPath) || max.getAbsolutePath().equals(currentPath)
                    || files[i].length() > max.length()) {
                max = files[i];
            }
        }
        // If the pick is the archive or the current log, false is returned, which ends the zipLogs
        // loop.
        if (max.getAbsolutePath().equals(zipPath) || max.getAbsolutePath().equals(currentPath)) {
            return false;
        }
        // A non-empty directory has its files removed through deleteRecursively before delete is
        // attempted.
        if (max.isDirectory()) {
            String[] children = max.list();
            if (children != null && children.length != 0) {
                FileUtils.deleteRecursively(max);
            }
        }
        Logger.info("LogFileResolver", "打包后日志过大，删除此文件[%s](大小: %d)", max.getAbsolutePath(), max.length());
        return max.delete();
    }

    public static class Builder {
        private String directory;
        /**
         * Defaults are a level threshold of 4 and an archive cap of 1 MiB (1048576 bytes).
         */
        private int level = 4;
        private String name;
        private int maxSize = 1024 * 1024;
        private String zipPath;
        private OnLogSizeListener listener;

        public Builder setDirectory(String directory) {
            this.directory = directory;
            return this;
        }

        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setMaxSize(int bytes) {
            this.maxSize = bytes;
            return this;
        }

        public Builder setZipPath(String zipPath) {
            this.zipPath = zipPath;
            return this;
        }

        public LogFileManager build() {
            // directory is required; zipPath defaults to "log.zip" inside it and name defaults to
            // "log".
            if (directory == null) throw new IllegalArgumentException("log file path can not be null");
            if (zipPath == null) {
                zipPath = directory + "/log.zip";
            }
            if (name == null) {
                name = "log";
            }
            return new LogFileManager(this);
        }
    }

    public interface OnLogSizeListener {
        void onSizeExceeded(long fileSize);
    }
}
