package com.welnotro.app.utils;

import com.bumptech.glide.Glide;
import com.welnotro.app.CdApp;

import java.io.File;
import java.util.Locale;

/** The size of Glide's disk cache and clearing it. */
public class GlideCatchUtil {
    private static final GlideCatchUtil instance = new GlideCatchUtil();

    public static GlideCatchUtil getInstance() {
        return instance;
    }

    private File cacheDir() {
        return Glide.getPhotoCacheDir(CdApp.appContext);
    }

    /** The cache size as text, e.g. "1.5MB". */
    public String getCacheSize() {
        double size = folderSize(cacheDir());
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? (long) size + units[0] : String.format(Locale.US, "%.1f%s", size, units[unit]);
    }

    private static long folderSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += folderSize(child);
        }
        return size;
    }

    /** Clears the disk cache (off the main thread, as Glide requires). */
    public void cleanCatchDisk() {
        new Thread(() -> Glide.get(CdApp.appContext).clearDiskCache()).start();
    }
}
