/*
 * Reads a zip asset entry by entry and writes each file under outputDirectory at its entry path,
 * creating folders as it goes. With isReWrite false, a file that already exists is left alone, and
 * getNextEntry skips that entry's bytes.
 */
package com.dradetor.mobile.hospital.shutien.Library.Common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file of the app's assets into a folder, keeping its folders.
 */
public class UnzipAssets {

    public static void unZip(Context context, String assetName, String outputDirectory, boolean isReWrite) throws IOException {
        File dir = new File(outputDirectory);
        ZipInputStream zis = new ZipInputStream(context.getAssets().open(assetName));
        byte[] buffer = new byte[4096];
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            File file = new File(dir, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
            } else if (isReWrite || !file.exists()) {
                // Needed because a file entry can come before, or without, an entry for its
                // folder.
                file.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(file);
                int count;
                // read returns -1 at the end of the current entry, so this copies one entry only.
                while ((count = zis.read(buffer)) > 0) {
                    os.write(buffer, 0, count);
                }
                os.close();
            }
        }
        zis.close();
    }
}
