/*
 * Connection to the app's own API. The constructor resolves a relative path against the
 * region-dependent base URL. Each public method first checks that URL, then turns a string map
 * into query parameters or a form body, or a string into a JSON body, and passes it to the
 * matching AbsConnection send method. A blank URL fails the callback at once, while a null map or
 * JSON string sends nothing and calls no callback.
 */
package com.minovex.color.common.http.connection;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.minovex.color.common.data.PeaceConfig;
import com.minovex.color.common.http.HttpClientManager;
import com.minovex.color.common.http.request.DelegatingDataCallback;
import com.minovex.color.common.http.request.HttpRequest;
import com.minovex.color.utils.format.StringFormatUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

/**
 * HTTP Connection for ourselves server
 */
public class ServerConnection extends AbsConnection {

    /**
     * Resolved request url
     */
    protected String url;

    public ServerConnection(String url, boolean cacheEnabled) {
        super(cacheEnabled);
        // The URL is resolved once here, so a later base-URL change does not affect this
        // connection.
        this.url = resolveUrl(url);
    }

    public void requestGet(Map<String, String> params, HttpRequest.DataCallback callback) {
        if (StringFormatUtils.isBlank(url)) {
            if (callback != null) {
                callback.onDataFailed("It is invalid connection url to server!");
            }
            return;
        }

        // With a null map no request is made at all, not even one without parameters.
        if (params != null) {
            try {
                HttpUrl.Builder urlBuilder = newUrlBuilder(url);

                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // addQueryParameter percent-encodes keys and values, and parameters are added
                    // in the map's iteration order.
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }

                HttpUrl urlContent = urlBuilder.build();
                sendGet(urlContent, callback);
            } catch (Exception e) {
                // Exceptions thrown while building or sending are only passed to the crash
                // reporter; the callback is not told.
                CrashReport.postCatchedException(new Throwable("Failed to read Data, cause by: " + e.toString()));
            }
        }
    }

    /**
     * Request with a Json body
     */
    public void postJson(String json, HttpRequest.DataCallback callback) {
        if (StringFormatUtils.isBlank(url)) {
            if (callback != null) {
                callback.onDataFailed("It is invalid connection url to server!");
            }
            return;
        }

        if (json != null) {
            // The JSON string is sent unchanged, with the content type application/json;
            // charset=utf-8.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            sendBody(url, requestBody, callback);
        }
    }

    public void postForm(Map<String, String> params, HttpRequest.DataCallback callback) {
        if (StringFormatUtils.isBlank(url)) {
            if (callback != null) {
                callback.onDataFailed("It is invalid connection url to server!");
            }
            return;
        }

        if (params != null) {
            FormBody.Builder bodyBuilder = newBodyBuilder();

            for (Map.Entry<String, String> entry : params.entrySet()) {
                // FormBody URL-encodes each field, and the map's iteration order sets the field
                // order.
                bodyBuilder.add(entry.getKey(), entry.getValue());
            }

            RequestBody formBody = bodyBuilder.build();
            sendBody(url, formBody, callback);
        }
    }

    /**
     * @param method only support DELETE or PUT
     */
    public void requestWithMethod(String method, Map<String, String> params, DelegatingDataCallback callback) {
        if (StringFormatUtils.isBlank(url)) {
            if (callback != null) {
                callback.onDataFailed("It is invalid connection url to server!");
            }
            return;
        }

        if (params != null) {
            FormBody.Builder bodyBuilder = newBodyBuilder();

            for (Map.Entry<String, String> entry : params.entrySet()) {
                bodyBuilder.add(entry.getKey(), entry.getValue());
            }

            RequestBody formBody = bodyBuilder.build();

            // Only DELETE and PUT build a request in sendWithMethod; any other method sends
            // nothing.
            sendWithMethod(method, url, formBody, callback);

        }
    }

    @NonNull
    public static String resolveUrl(@Nullable String url){
        // An empty url resolves to the base URL itself. A relative path is appended with no
        // separator added, so '/v1/x' becomes the base followed by '/v1/x'.
        if (isAbsoluteUrl(url)) {
            return url;
        } else {
            return PeaceConfig.getApiBaseUrl() + url;
        }
    }

    private static boolean isAbsoluteUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        return Uri.parse(url).isAbsolute();
    }

    public HttpUrl.Builder newUrlBuilder(@NonNull String url) {
        return HttpClientManager.INSTANCE.newUrlBuilder(url);
    }

    protected FormBody.Builder newBodyBuilder() {
        return HttpClientManager.INSTANCE.newFormBuilder();
    }
}
