/*
 * Wraps a caller's DataCallback so that every connection result passes through one place before it
 * is forwarded. Whenever ActivityUtils.parseHashIndex reads 401 from a failure, the user is logged
 * out before the caller hears of it. A success served from cache keeps the wrapped callback,
 * because a fresh result may still follow. A fresh success, a cancel or a failure drops the
 * reference, so at most one non-cached result ever reaches the caller. Preprocessing goes to the
 * wrapped callback or passes the response through unchanged.
 */
package com.minovex.color.common.http.request;

import android.widget.Toast;

import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.CommonDataManager;
import com.minovex.color.common.event.UserLoginStateChangedEvent;
import com.minovex.color.utils.display.ActivityUtils;

import org.greenrobot.eventbus.EventBus;

public class DelegatingDataCallback extends HttpRequest.DataCallback {
    /**
     * Null either when the caller passed none or after a final result has been delivered; every
     * method checks it first.
     */
    private HttpRequest.DataCallback callback;

    public DelegatingDataCallback(HttpRequest.DataCallback callbackToWrap) {
        callback = callbackToWrap;
    }

    @Override
    public void onDataSuccess(boolean fromCache, String data) {
        if (callback != null) {
            callback.onDataSuccess(fromCache, data);
        }
        // A cached success is not final, so the reference survives for the network result that may
        // come after it.
        if (!fromCache) {
            callback = null;
        }
    }

    @Override
    public void onDataCancel(String error) {
        if (callback != null) {
            callback.onDataCancel(error);
        }
        callback = null;
    }

    @Override
    public void onDataFailed(String error) {

        // A 401 logs the user out, tells the subscribers and shows a toast before the wrapped callback
        // sees the failure.
        if (ActivityUtils.parseHashIndex(error) == 401) {
            CommonDataManager.logout(false);
            EventBus.getDefault().post(new UserLoginStateChangedEvent());
            Toast.makeText(App.appContext, R.string.session_timeout, Toast.LENGTH_SHORT).show();
        }

        if (callback != null) {
            callback.onDataFailed(error);
        }
        callback = null;
    }

    @Override
    public String onDataPreprocessing(String response) {
        if (callback != null) {
            return callback.onDataPreprocessing(response);
        }
        // With no wrapped callback left, the raw response is returned so the connection can still
        // proceed.
        return response;
    }
}
