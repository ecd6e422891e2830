package com.minovex.color.utils.display;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stable hashes for file names and ids.
 */
public class HashUtils {

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits; the same text always gives the same
     * result. A null text is hashed as the empty string.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((text == null ? "" : text).getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
