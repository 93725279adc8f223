/*
 * Measures a file tree's total size as a readable string, and deletes everything inside a
 * directory. Both walk the tree recursively through listFiles.
 */
package com.melroro.ycwy.util;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小计算与清理
 */
public class DataCleanManager {

    public static String getCacheSize(File file) throws Exception {
        return getFormatSize(getFolderSize(file));
    }

    // 删除目录下的文件,保留目录本身
    public static void cleanCustomCache(File dir) {
        File[] files = dir.listFiles();
        // null means dir is not a directory or cannot be listed; nothing is deleted then.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Subfolders are emptied first because File.delete does not remove a non-empty
                // directory.
                cleanCustomCache(f);
            }
            f.delete();
        }
    }

    private static long getFolderSize(File file) {
        File[] files = file.listFiles();
        // A plain file, or a folder that cannot be listed, counts as its own length.
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += getFolderSize(f);
        }
        return size;
    }

    private static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int i = 0;
        // Divides by 1024 until under 1024 or up to GB. For example, 1536 becomes 1.5 in KB, and
        // 500 stays in B.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        // Bytes show no decimals and larger units show two, rounded half up. For example, 1536
        // gives "1.50KB" and 500 gives "500B".
        return new BigDecimal(size).setScale(i == 0 ? 0 : 2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
    }
}
