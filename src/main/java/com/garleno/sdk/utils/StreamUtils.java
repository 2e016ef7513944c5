/*
 * Reads a whole InputStream into a UTF-8 string.
 */
package com.garleno.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * Reads the stream to its end as UTF-8 text; the caller closes it.
     */
    public static String readToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1 and writes only the n bytes each read actually filled.
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        // All bytes are decoded once at the end, so a multi-byte character split across two
        // 4096-byte reads still decodes correctly.
        return out.toString("UTF-8");
    }
}
