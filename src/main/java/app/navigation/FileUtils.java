/*
 * Two recursive file helpers: one deletes a directory tree depth-first, the other adds up the byte
 * lengths of all files beneath a directory.
 */
package app.navigation;

import java.io.File;

/**
 * 辅助类
 */

public final class FileUtils {
    /**
     * 删除文件或目录（含目录下所有文件）
     */
    public static final boolean deleteRecursively(File dir) {
        String[] children;
        File child;
        boolean success;
        if (dir == null ? false : dir.isDirectory()) {
            children = dir.list();
            if (children == null) {
                children = new String[0];
            }
            // Children are removed before their parent; the first child that fails stops the walk
            // and returns false, leaving the rest in place.
            for (String s : children) {
                child = new File(dir, s);
                success = deleteRecursively(child);
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * 获取文件或目录大小
     */
    public static final long getFolderSize(File dir) {
        long size = 0L;
        try {
            // listFiles gives null for a plain file or an unreadable folder, so those count as 0
            // bytes; any exception is printed and the sum gathered so far is returned.
            File[] files = dir.listFiles();
            if (files == null) {
                files = new File[0];
            }

            int length = files.length;

            for (int index = 0; index < length; ++index) {
                File file = files[index];
                if (file.isDirectory()) {
                    size += getFolderSize(file);
                } else {
                    size += file.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

}
