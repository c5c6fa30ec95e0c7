package com.lenovo.music.onlinesource.util;

public class FileUtils {

    /**
     * The extension of the last path segment with its dot (".lrc"), query and fragment dropped;
     * "" when there is none.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int end = path.length();
        int q = path.indexOf('?');
        if (q >= 0) {
            end = q;
        }
        int h = path.indexOf('#');
        if (h >= 0 && h < end) {
            end = h;
        }
        String name = path.substring(path.lastIndexOf('/', end - 1) + 1, end);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }
}
