// Stands in for RongCloud IMKit's io.rong.imkit.utils.FileTypeUtils (RongCloud is not served): file size text.
package io.rong.imkit.utils;

import java.util.Locale;

public class FileTypeUtils {
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.ROOT, "%.2fKB", size / 1024.0);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.ROOT, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.ROOT, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }
}
