package com.minovex.color.common.http.connection;

import android.os.Handler;
import android.os.Looper;

import c.aa;
import c.e;
import c.f;
import c.s;
import c.y;
import c.z;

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
     * One thread is shared by every connection for cache reads, so lookups run one at a time in
     * submission order. Callbacks are posted to the main thread through mainHandler.
     */
    protected static ExecutorService executor = Executors.newSingleThreadExecutor();

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    protected boolean cacheEnabled;
    /**
     * Only the most recent call is kept; cancel() affects that one only.
     */
    private e call;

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
    protected void sendGet(s url, HttpRequest.DataCallback callback) {
        if (url != null) {
            lastUrl = url.a().toString();
        }
        executeGet(url, callback);
    }

    /**
     * Sends a request with the given body
     */
    protected void sendBody(String url, z body, HttpRequest.DataCallback callback) {
        lastUrl = url;
        sendBodyRequest(url, body, callback, false);
    }


    /**
     * Sends a request with the given body, synchronously if sync is set
     */
    protected void sendBodyRequest(String url, z body, HttpRequest.DataCallback callback, boolean sync) {
        lastUrl = url;
        executeBodyRequest(url, body, callback, sync);
    }

    private void executeGet(s url, HttpRequest.DataCallback callback) {
        y request = new y.a_2().a(url).a();

        // With caching on, a cached body may arrive with cache=true and then the network result
        // with cache=false. Callers can therefore get onDataSuccess twice, in no fixed order.
        if (cacheEnabled) {
            // async get data from cache first
            executor.execute(() -> {
                String json = HttpCache.getInstance(App.appContext).getCache(url.toString(), false);
                if (json != null && callback != null) {
                    mainHandler.post(() -> callback.onDataSuccess(true, json));
                }
            });
        }

        execute(request, callback, false);
    }

    private void executeBodyRequest(String url, z body, HttpRequest.DataCallback callback, boolean sync) {
        y request = new y.a_2().a(url).a(body).a();
        execute(request, callback, sync);
    }

    /**
     * Cancel this connection
     */
    public void cancel() {
        if (call != null && !call.d()) {
            call.c();
        }
    }

    protected void sendWithMethod(String method, String url, z body, HttpRequest.DataCallback callback) {
        y request = null;

        // Only DELETE and PUT build a request; any other method sends nothing and never calls
        // back.
        switch (method) {
            case "DELETE":
                request = new y.a_2().a(url).b(body).a();
                break;

            case "PUT":
                request = new y.a_2().a(url).c(body).a();
        }

        if (request != null) {
            execute(request, callback, false);
        }
 }

    private void execute(y request, HttpRequest.DataCallback callback, boolean sync) {
        com.a.a.a_2.b("AbsConnection", (request == null) ? "Request is null !" : request.toString());
        call = HttpClientManager.INSTANCE.getLongTimeClient().a(request);

        // Sync mode blocks the calling thread. A network exception is reported directly on that
        // thread, so the callback must be non-null here.
        if (sync) {
            try {
                aa response = call.b();
                handleResponse(call, callback, response);
            } catch (IOException e) {
                e.printStackTrace();

                callback.onDataFailed(e.getMessage());
            }
        } else {
            call.a(new f() {

                @Override
                public void a(e call, IOException e) {
                    if (callback != null) {
                        mainHandler.post(() -> {
                            callback.onDataFailed(e.getMessage());
                            com.a.a.a_2.c("AbsConnection", request + " Failure ! Exception = " + e.toString());
                        });
                    }
                }

                @Override
                public void a(e call, aa response) throws IOException {
                    AbsConnection.this.handleResponse(call, callback, response);
                }
            });
        }
    }

    private void handleResponse(e call, HttpRequest.DataCallback callback, aa response) throws IOException {
        // Any status other than 200 fails with the message and code. The body is closed here
        // because the finally below is not reached.
        if (response.b() != 200) {
            if (callback != null) {
                mainHandler.post(() -> callback.onDataFailed(response.c() + " code#" + response.b()));
            }
            if(response.f()!=null) {
                response.f().close();
            }
            return;
        }

        String jsonString = null;
        try {
            // A read error leaves jsonString null, which is reported as "jsonString is null".
            jsonString = response.f().e();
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

            // A cancelled call reports onDataCancel instead of the parsed result. This is checked
            // only after the body has been read.
            if (call != null && call.d() && callback != null) {
                mainHandler.post(() -> callback.onDataCancel(null));
                return;
            }

            // Envelope code 0 means success; any other code fails with the server message and
            // code.
            if (jsonResponse.status.code == 0) {
                if (callback != null) {
                    if (jsonResponse.data == null) {
                        mainHandler.post(() -> callback.onDataSuccess(false, null));
                    } else {
                        String data = JsonUtils.toJson(jsonResponse.data);
                        // Runs on the response thread, not the main thread. Its result is what
                        // both the success callback and the cache receive.
                        data = callback.onDataPreprocessing(data);
                        String finalData = data;

                        mainHandler.post(() -> callback.onDataSuccess(false, finalData));

                        if (cacheEnabled) {
                            HttpCache.getInstance(App.appContext).putCache(this.call.a().a().toString(), finalData);
                        }
                    }
                }
            } else {
                if (callback != null) {
                    mainHandler.post(() -> callback.onDataFailed(
                            response.f().a() + "==== "+ jsonResponse.status.message + "#" + jsonResponse.status.code));
                }
            }
        } catch (Exception e) {
            String finalJsonString = jsonString;
            if (callback != null) {
                mainHandler.post(() -> callback.onDataFailed(
                        response.f().a() + "==== " + finalJsonString + "###" + e.getMessage()));
            }

        }finally {
            // Closes the body on every path after the 200 check.
            response.f().close();
        }
    }
}
