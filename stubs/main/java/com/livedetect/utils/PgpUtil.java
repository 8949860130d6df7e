// Stand-in for the liveness SDK's photo sealing (com.livedetect.utils.PgpUtil), a vendor encryption.
package com.livedetect.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Without the vendor's keys nothing is encrypted: a photo is written as it is, followed by the
 * info bytes it carries.
 */
public final class PgpUtil {

    private PgpUtil() {
    }

    public static void buildPGPFromStream(InputStream in, OutputStream out, int length, String type) {
        try {
            copy(in, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void encPhotoInfo(InputStream photo, byte[] info, String path) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            copy(photo, out);
            out.write(info);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
