/*
 * Static helpers for a single GET request: build the query string, open a connection with timeouts
 * and headers, then read the response, gunzipping it when needed. The raw body is returned only
 * when it is a bare JSON array, and otherwise only its "data" array is returned. setAppContext
 * stores a context shared by all calls, and openConnection adds app identity headers only once it
 * is set. The version helpers read package info and fall back to defaults on failure.
 */
package com.minovex.abtest.util;

import android.content.Context;
import android.content.pm.PackageInfo;


import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {


    /**
     * Shared by every request. The context set most recently is the one used.
     */
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Any failure, including a non-200 status or an unexpected body, gives null. The connection is
     * disconnected in finally whether or not the read succeeded. "?" is appended even when the
     * query is empty.
     */
    public static String httpGet(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            String path = url + "?" + buildQueryString(params, "UTF-8");
            conn = openConnection(path, "GET");
            return readResponseData(conn);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Only values are URL-encoded; keys are appended as given. For example, {a: "x y"} becomes
     * "a=x+y". The trailing "&" is dropped, and a null map gives "". Parameter order follows the
     * map's iteration order.
     */
    public static String buildQueryString(Map<String, String> params, String encoding) throws Exception {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.append(entry.getKey()).append("=")
                        .append(URLEncoder.encode(entry.getValue(), encoding)).append("&");
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        return builder.toString();
    }


    /**
     * Only status 200 yields a body. Any other code returns null without reading the stream, and
     * so does a body that is neither a bare array nor an object holding the "data" array.
     */
    public static String readResponseData(HttpURLConnection conn) throws Exception {
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            String body = readBody(conn, conn.getInputStream());

            // Unwrap the "data" array; keep the raw body only if it is a bare array
            try {
                JSONObject jsonObject = new JSONObject(body);
                body = jsonObject.getJSONArray("data").toString();
            } catch (JSONException e) {
                e.printStackTrace();
                // A bare array makes the JSONObject constructor throw, so arrays reach this point
                // and are kept. Any other text that fails as an object, or an object without a
                // "data" array, is rejected.
                if (!body.trim().startsWith("[")) {
                    return null;
                }
            }

            return body;
        }
        return null;
    }

    /**
     * The gzip check is needed because openConnection sets Accept-Encoding itself. When the
     * request asks for gzip explicitly, the platform connection hands back compressed bytes
     * instead of decompressing them.
     */
    private static String readBody(HttpURLConnection conn, InputStream in)
            throws Exception {
        String cookie;
        cookie = conn.getHeaderField("set-cookie");
        if (cookie != null) {
            cookie.trim().length();
        }
        if ("gzip".equals(conn.getContentEncoding())) {
            in = new GZIPInputStream(in);
        }
        return StreamUtils.readString(in, "UTF-8");
    }

    public static HttpURLConnection openConnection(String urlStr, String type) throws Exception {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Connect timeout is 10 s and read timeout is 15 s. Exceeding either throws, which httpGet
        // turns into null.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod(type);
        conn.setRequestProperty("Accept-Encoding", "gzip");
        conn.setRequestProperty("platform", "android");
        conn.setRequestProperty("country", Locale.getDefault().getCountry());
        conn.setRequestProperty("language", Locale.getDefault().getLanguage());
        conn.setRequestProperty("apiVersion", "1");
        conn.setRequestProperty("timezone", TimeZone.getDefault().getID());
        // The pattern produces an eight-digit local date. Locale.US keeps the digits Latin
        // whatever the device locale.
        conn.setRequestProperty("today", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis())));
        if (appContext != null) {
            String appId = appContext.getPackageName();
            String versionName = getVersionName(appContext);
            conn.setRequestProperty("User-Agent", "sample_abtest/0.9.2 " + appId + "/" + versionName);
            conn.setRequestProperty("app", appId);
            conn.setRequestProperty("version", versionName);
            conn.setRequestProperty("versionNum", String.valueOf(getVersionCode(appContext)));
        }

        return conn;
    }

    /**
     * Returns 1 when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        int version = 1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * On a lookup failure this returns the four-letter string "null", not a null reference.
     * fetchConfig sends that text as the version parameter.
     */
    public static String getVersionName(Context context) {
        String version = "null";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
