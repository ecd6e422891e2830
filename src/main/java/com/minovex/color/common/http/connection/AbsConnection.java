/*
 * Base class for HTTP connections. The subclass send methods all end in execute, which runs the
 * call on the shared client and routes the outcome through handleResponse to a DataCallback, with
 * results posted to the main thread. A 200 reply whose envelope status code is 0 counts as
 * success, and anything else is reported as a failure or cancel. With cacheEnabled, a GET first
 * delivers any cached body, and each fresh success is written back under the request URL. A
 * callback may therefore get onDataSuccess twice, first with cache true. call and lastUrl keep
 * only the most recent request.
 */
package com.minovex.color.common.http.connection;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.minovex.color.App;
import com.minovex.color.common.http.HttpClientManager;
import com.minovex.color.common.http.bean.CommonResponse;
import com.minovex.color.common.http.request.HttpRequest;
import com.minovex.color.common.recommend.HttpCache;
import com.minovex.color.utils.display.JsonUtils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Abstract HTTP Connection
 */
public abstract class AbsConnection {
    /**
     * Shared by all connections, so cache reads from every instance run one at a time.
     */
    protected static ExecutorService executor = Executors.newSingleThreadExecutor();

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    protected boolean cacheEnabled;
    /**
     * Replaced by each execute, so cancel affects only this instance's latest call.
     */
    private Call call;

    /**
     * Url of the latest request
     */
    private String lastUrl;

    public AbsConnection(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * For Get methods sending
     */
    protected void sendGet(HttpUrl url, HttpRequest.DataCallback callback) {
        if (url != null) {
            lastUrl = url.url().toString();
        }
        executeGet(url, callback);
    }

    /**
     * Sends a request with the given body
     */
    protected void sendBody(String url, RequestBody body, HttpRequest.DataCallback callback) {
        lastUrl = url;
        sendBodyRequest(url, body, callback, false);
    }


    /**
     * Sends a request with the given body, synchronously if sync is set
     */
    protected void sendBodyRequest(String url, RequestBody body, HttpRequest.DataCallback callback, boolean sync) {
        lastUrl = url;
        executeBodyRequest(url, body, callback, sync);
    }

    private void executeGet(HttpUrl url, HttpRequest.DataCallback callback) {
        Request request = new Request.Builder().url(url).build();

        if (cacheEnabled) {
            // async get data from cache first
            executor.execute(() -> {
                // The cache key is the full URL string including the query. putCache uses the same
                // key after a fresh success.
                String json = HttpCache.getInstance(App.appContext).getCache(url.toString(), false);
                if (json != null && callback != null) {
                    // Only a cache hit reports anything; a miss is silent, and the network request
                    // below runs either way.
                    mainHandler.post(() -> callback.onDataSuccess(true, json));
                }
            });
        }

        // The network call is queued right away, so it can finish before the cache lookup does.
        execute(request, callback, false);
    }

    private void executeBodyRequest(String url, RequestBody body, HttpRequest.DataCallback callback, boolean sync) {
        Request request = new Request.Builder().url(url).post(body).build();
        execute(request, callback, sync);
    }

    /**
     * Cancel this connection
     */
    public void cancel() {
        // Calling this with no call, or with one already cancelled, does nothing; handleResponse
        // turns a cancelled call into onDataCancel.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    protected void sendWithMethod(String method, String url, RequestBody body, HttpRequest.DataCallback callback) {
        Request request = null;

        switch (method) {
            case "DELETE":
                request = new Request.Builder().url(url).delete(body).build();
                break;

            case "PUT":
                request = new Request.Builder().url(url).put(body).build();
        }

        if (request != null) {
            execute(request, callback, false);
        }
 }

    private void execute(Request request, HttpRequest.DataCallback callback, boolean sync) {
        Log.d("AbsConnection", (request == null) ? "Request is null !" : request.toString());
        call = HttpClientManager.INSTANCE.getLongTimeClient().newCall(request);

        // In sync mode the caller's thread blocks until the reply arrives. Results still go
        // through mainHandler, except an IOException, which reaches onDataFailed directly on the
        // calling thread.
        if (sync) {
            try {
                Response response = call.execute();
                handleResponse(call, callback, response);
            } catch (IOException e) {
                e.printStackTrace();

                callback.onDataFailed(e.getMessage());
            }
        } else {
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        // Failures arrive on the client's thread and are moved to the main thread
                        // before the callback runs.
                        mainHandler.post(() -> {
                            callback.onDataFailed(e.getMessage());
                            Log.e("AbsConnection", request + " Failure ! Exception = " + e.toString());
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    AbsConnection.this.handleResponse(call, callback, response);
                }
            });
        }
    }

    private void handleResponse(Call call, HttpRequest.DataCallback callback, Response response) throws IOException {
        // Any status other than exactly 200, including 201 or 204, is a failure reported as
        // message plus code, e.g. 'Not Found code#404'. The unread body is closed here.
        if (response.code() != 200) {
            if (callback != null) {
                mainHandler.post(() -> callback.onDataFailed(response.message() + " code#" + response.code()));
            }
            if(response.body()!=null) {
                response.body().close();
            }
            return;
        }

        String jsonString = null;
        try {
            // A read error leaves jsonString null, which the next block reports as a failure.
            jsonString = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (jsonString == null) {
                if (callback != null) {
                    mainHandler.post(() -> callback.onDataFailed("jsonString is null"));
                }
                return;
            }

            // parse the common response envelope
            CommonResponse jsonResponse = JsonUtils.fromJson(jsonString, CommonResponse.class);

            // Cancellation is checked only after the body has been read and parsed; a cancelled
            // call reports onDataCancel instead of its result.
            if (call != null && call.isCanceled() && callback != null) {
                mainHandler.post(() -> callback.onDataCancel(null));
                return;
            }

            if (jsonResponse.status.code == 0) {
                if (callback != null) {
                    if (jsonResponse.data == null) {
                        mainHandler.post(() -> callback.onDataSuccess(false, null));
                    } else {
                        String data = JsonUtils.toJson(jsonResponse.data);
                        // Preprocessing runs on the response thread, not the main thread, and its
                        // output is what gets both delivered and cached.
                        data = callback.onDataPreprocessing(data);
                        String finalData = data;

                        mainHandler.post(() -> callback.onDataSuccess(false, finalData));

                        // Only non-null data is cached. A success with null data is delivered but
                        // leaves any earlier cache entry in place.
                        if (cacheEnabled) {
                            HttpCache.getInstance(App.appContext).putCache(call.request().url().toString(), finalData);
                        }
                    }
                }
            } else {
                if (callback != null) {
                    mainHandler.post(() -> callback.onDataFailed(
                            response.body().contentType() + "==== "+ jsonResponse.status.message + "#" + jsonResponse.status.code));
                }
            }
        } catch (Exception e) {
            // Parse errors land here, and the raw body goes into the failure message so the
            // server's reply can be seen.
            String finalJsonString = jsonString;
            if (callback != null) {
                mainHandler.post(() -> callback.onDataFailed(
                        response.body().contentType() + "==== " + finalJsonString + "###" + e.getMessage()));
            }

        }finally {
            // The body is closed on every path after the status check, including the early return
            // for null JSON.
            response.body().close();
        }
    }
}
