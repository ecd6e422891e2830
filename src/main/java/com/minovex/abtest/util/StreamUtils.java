package com.minovex.abtest.util;


import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class StreamUtils {

    /**
     * Reads to end of stream in 32 KB chunks and closes the input in every case. Returns null for
     * a null stream or when the read fails.
     */
    public static byte[] readAllBytes(InputStream is) {
        if (is == null) return null;
        byte[] buffer = null;
        ByteArrayOutputStream baos = null;
        try {
            buffer = new byte[32 * 1024];
            baos = new ByteArrayOutputStream();
            int readLen;
            while (-1 != (readLen = is.read(buffer))) {
                baos.write(buffer, 0, readLen);
            }
            buffer = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            buffer = null;
        } finally {
            closeQuietly(is);
            closeQuietly(baos);
        }
        return buffer;
    }

    /**
     * Decodes the full stream with the given charset name. Returns null for an unsupported
     * charset or when the stream cannot be read.
     */
    public static String readString(InputStream in, String encoding) {
        try {
            byte[] buffer = readAllBytes(in);
            return buffer == null ? null : new String(buffer, encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Does nothing if either argument is null. Otherwise it writes with the platform default
     * charset and closes the stream, even when the write fails.
     */
    public static void writeString(String data, OutputStream out) {
        if (data != null && out != null) {
            try {
                out.write(data.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(out);
            }
        }
    }

    /**
     * Closes a possibly null stream and ignores any IOException.
     */
    public static void closeQuietly(Closeable out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                //do nothing
            }
        }
    }

}
