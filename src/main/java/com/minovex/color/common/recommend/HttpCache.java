package com.minovex.color.common.recommend;

import android.content.Context;

import com.minovex.color.utils.display.HashUtils;
import com.minovex.color.utils.io.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Keeps the last successful response data of cached GET requests, keyed by the full request URL
 * (query included). One file per URL, named by the URL's hash, under the app's files dir, so the
 * data outlives the process.
 */
public class HttpCache {
    /** Age after which an entry counts as expired when the caller asks for fresh data only. */
    private static final long MAX_AGE_MS = 24 * 60 * 60 * 1000L;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static HttpCache instance;

    private final File dir;

    private HttpCache(Context context) {
        dir = new File(context.getFilesDir(), "http_cache");
        dir.mkdirs();
    }

    public static synchronized HttpCache getInstance(Context context) {
        if (instance == null) {
            instance = new HttpCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the data stored for url, or null if there is none. With onlyFresh, data stored more
     * than a day ago also counts as missing; without it, any stored data is returned, however old.
     */
    public synchronized String getCache(String url, boolean onlyFresh) {
        File file = fileFor(url);
        if (!file.exists() || (onlyFresh && System.currentTimeMillis() - file.lastModified() > MAX_AGE_MS)) {
            return null;
        }
        try {
            return StreamUtils.readString(new FileInputStream(file), "UTF-8");
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Stores data for url, replacing what was there.
     */
    public synchronized void putCache(String url, String data) {
        try (OutputStream out = new FileOutputStream(fileFor(url))) {
            out.write(data.getBytes(UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File fileFor(String url) {
        return new File(dir, HashUtils.hash(url));
    }
}
