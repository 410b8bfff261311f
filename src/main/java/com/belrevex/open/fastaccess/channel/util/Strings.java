/*
 * Two helpers: a null-or-empty check and a reader that decodes a whole stream as UTF-8.
 */
package com.belrevex.open.fastaccess.channel.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * String helpers.
 */
public class Strings {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readUtf8(InputStream in) throws IOException {
        // try-with-resources closes the caller's stream even when a read fails.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoding happens once at the end, so a multibyte character split across 4096-byte
            // reads stays intact.
            return out.toString("UTF-8");
        }
    }
}
