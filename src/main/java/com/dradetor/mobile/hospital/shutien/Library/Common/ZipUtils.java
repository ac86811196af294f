package com.dradetor.mobile.hospital.shutien.Library.Common;

import android.util.Base64;

import com.dradetor.mobile.register.libary.CommonFunction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * The packing the servers and the saved settings use: gzip, then Base64 on one line.
 */
public class ZipUtils {

    /** Unpacks a server body; line breaks inside the packed text are dropped. */
    public static String decompress(String str) throws IOException {
        return CommonFunction.decompress(str);
    }

    public static String gzip(String str) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(bos);
            gos.write(str.getBytes(StandardCharsets.UTF_8));
            gos.close();
            return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    /** Returns null when the text is not packed. */
    public static String gunzip(String str) {
        try {
            return decompress(str);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
