/*
 * Stream and cursor helpers: readAllBytes drains an InputStream into memory and readString decodes
 * the bytes, writeString writes text to a stream, and the close helpers discard failures.
 * readAllBytes and writeString both close the stream they are given, so callers must not use it
 * afterwards.
 */
package com.minovex.color.utils.io;

import android.database.Cursor;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class StreamUtils {

    /**
     * Reads 32 KB chunks until read returns -1. Any exception is printed and gives null, and the
     * input is closed in every case.
     */
    public static byte[] readAllBytes(InputStream input) {
        if (input == null) return null;
        byte[] bytesResult = null;
        ByteArrayOutputStream baos = null;
        try {
            final int bufLen = 32 * 1024;
            byte[] buf = new byte[bufLen];
            int readLen = -1;
            baos = new ByteArrayOutputStream();
            while ((readLen = input.read(buf)) != -1) {
                baos.write(buf, 0, readLen);
            }
            bytesResult = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(input);
            closeQuietly(baos);
        }
        return bytesResult;
    }

    /**
     * The bytes are decoded with the given charset name. Returns null when nothing could be read.
     */
    public static String readString(InputStream is, String encoding) {
        String string = null;
        try {
            byte[] bytes = readAllBytes(is);
            if (bytes != null) {
                // An unknown charset name throws UnsupportedEncodingException, which is caught, so
                // the result stays null.
                string = new String(bytes, encoding);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return string;
    }

    public static void writeString(String data, OutputStream out) {
        if (data == null || out == null) return;

        try {
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            out.write(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Only IOException is ignored; a RuntimeException from close still reaches the caller.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * Catches any Exception, which is broader than closeQuietly.
     */
    public static void closeCursorQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

}
