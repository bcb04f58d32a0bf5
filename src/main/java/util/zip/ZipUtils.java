/*
 * Streams each file into a single ZipOutputStream through one shared 8 KB buffer, writing one
 * entry per file in list order.
 */
package util.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into one zip archive.
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Writes files into zipFile (replacing it), each under "folder/name" of its own folder so that
     * equal names from different day folders stay apart. Returns false, leaving no zip, when any
     * file cannot be read or the zip cannot be written.
     */
    public static boolean zip(List<File> files, File zipFile) {
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // An empty list still produces a valid, empty archive and returns true.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                File folder = file.getParentFile();
                // E.g. /logs/day1/a.txt becomes "day1/a.txt", and a file with no parent keeps its
                // bare name. Two files whose folder and name both match make putNextEntry throw a
                // ZipException, which fails the whole zip.
                out.putNextEntry(new ZipEntry(folder == null ? file.getName() : folder.getName() + "/" + file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                out.closeEntry();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // The stream is already closed when the catch runs, because try-with-resources closes
            // before catch, so the partial file can be deleted.
            zipFile.delete();
            return false;
        }
    }
}
