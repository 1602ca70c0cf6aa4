/*
 * Extracts a zip archive entry by entry with a ZipInputStream. Directories are created through
 * FileUtils, and each file entry's bytes are copied through one 8 KB buffer. Entries are handled
 * in archive order, and only file entries, not directories, go into the returned list.
 */
package com.prineza.ar.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Unpacks the zip into destDir and returns the files written. A file that yields no entry (one
     * that is not a zip archive) throws an IOException and leaves no destDir behind.
     */
    public static List<File> unzipFile(String zipFilePath, String destDirPath) throws IOException {
        File destDir = new File(destDirPath);
        List<File> files = new ArrayList<>();
        boolean empty = true;
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFilePath))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zis.getNextEntry()) != null) {
                empty = false;
                // The entry name is resolved against destDir exactly as stored in the archive.
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    if (!FileUtils.createOrExistsDir(file.getPath())) {
                        throw new IOException("cannot create " + file);
                    }
                    continue;
                }
                // The parent is created even when the archive lists no directory entries, which is
                // common.
                if (!FileUtils.createOrExistsDir(file.getParent())) {
                    throw new IOException("cannot create " + file.getParent());
                }
                // The inner try closes each output before the next entry starts. An existing file
                // at that path is overwritten.
                try (OutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
                    int len;
                    // read returns -1 at the end of the current entry, not of the whole archive.
                    while ((len = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                }
                files.add(file);
            }
        }
        // Checked after the stream is closed, so the empty case still releases the input file.
        if (empty) {
            throw new IOException("no zip entry in " + zipFilePath);
        }
        return files;
    }
}
