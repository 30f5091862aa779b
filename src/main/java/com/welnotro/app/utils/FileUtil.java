package com.welnotro.app.utils;

public class FileUtil {
    /** The file's name without its extension (callers add "." + getFileType). */
    public static String getFileName(String path) {
        String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** The extension after the last '.' of the name, or "" without one. */
    public static String getFileType(String path) {
        String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
