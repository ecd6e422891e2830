/*
 * Base class for API requests: each instance owns one ServerConnection, built from an API path and
 * a cache flag. It sends a GET, a form POST, a JSON POST or a request with a named method through
 * that connection. Each send wraps the caller's DataCallback in a DelegatingDataCallback, so
 * session-expiry handling and single delivery apply to every request. Subclasses fill the shared
 * mParams map and pass it to these methods. The class itself never clears the map, so keys from
 * earlier calls on the same instance stay in it.
 */
package com.minovex.color.common.http.request;

import com.minovex.color.common.http.connection.ServerConnection;

import java.util.HashMap;
import java.util.Map;

public abstract class HttpRequest {
    protected ServerConnection mConnection;
    /**
     * Public and reused per instance; a key written by one call is still present on the next
     * unless overwritten.
     */
    public HashMap<String, String> mParams = new HashMap<>();
    public final static String METHOD_PUT = "PUT";
    public final static String METHOD_DELETE = "DELETE";


    /**
     * @param api 要请求的API
     * */

    public HttpRequest(String api, boolean cacheEnabled)
    {
        if(null == mConnection) {
            mConnection = new ServerConnection(api , cacheEnabled);
        }
    }

    /**
     * cacheEnabled默认为false
     * */
    public HttpRequest(String api)
    {
        this(api , false);
    }


    public void cancel()
    {
        if (null != mConnection) {
            mConnection.cancel();
        }
    }

    /**
     * Sends params as a GET; with cacheEnabled the callback may receive a cached success before
     * the fresh one.
     */
    public void readData(final Map<String, String> params, final DataCallback callBack)
    {
        if (null != mConnection) {
            mConnection.requestGet(params, new DelegatingDataCallback(callBack));
        }
    }


    public void writeData(final Map<String, String> params, final DataCallback callBack) {
        if (null != mConnection) {
            mConnection.postForm(params, new DelegatingDataCallback(callBack));
        }
    }


    /**
     * String overload: the text is posted as a JSON body, as AnalyzeEventManager does with its
     * serialized object.
     */
    public void writeData(String param, DataCallback callBack) {
        if(null != mConnection) {
            mConnection.postJson(param, new DelegatingDataCallback(callBack));
        }
    }

    /**
     * 按指定方法发送请求
     * @param method 方法名
     * @param params 参数列表
     * @param callBack 回调
     */
    public void sendDataWithMethod(String method ,final Map<String, String> params, final DataCallback callBack) {
        if (null != mConnection) {
            mConnection.requestWithMethod(method, params, new DelegatingDataCallback(callBack));
        }
    }




    /**
     * Result contract for the connection; fromCache tells a cached success apart from a fresh one,
     * and onDataPreprocessing returns the response unchanged unless overridden.
     */
    public static abstract class DataCallback {

        public abstract void onDataSuccess(boolean fromCache, String data);

        public abstract void onDataCancel(String error);

        public abstract void onDataFailed(String error);

        public String onDataPreprocessing(String response) {
            return response;
        }

    }
}
