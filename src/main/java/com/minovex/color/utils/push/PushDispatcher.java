/*
 * Entry point for incoming push data. It drops payloads that are empty or have no "type", asks
 * PushHandlerFactory for the handler matching that type, records a notification-show analytics
 * event that carries the router URL, and then hands the payload to that handler.
 */
package com.minovex.color.utils.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.color.utils.analytics.AnalyticsTracker;

import java.util.Map;

public class PushDispatcher {
    /**
     * Picks the handler for the payload's "type" and lets it show the notification.
     */
    public static void dispatch(Context context, Map<String, String> remoteData) {

        if (remoteData == null || remoteData.size() == 0) {
            android.util.Log.i("BasePushHandler", "Push Data is invalidate ,data = " + remoteData);
            return;
        }

        String type = remoteData.get("type");

        if (TextUtils.isEmpty(type)) {
            android.util.Log.e("BasePushHandler", "Handle push data error ! type is empty ! " + remoteData);
            return;
        }

        // Unrecognised types give null, so the payload is logged and dropped.
        BasePushHandler handler = PushHandlerFactory.createHandler(type);

        if (handler == null) {
            android.util.Log.e("BasePushHandler", "Handle push data error ! Handler is null !");
            return;
        }

        Bundle notifyBundle = new Bundle();
        notifyBundle.putString("type", "operation");
        notifyBundle.putString("info", remoteData.get("routerURL"));

        // The event is recorded before the handler validates the payload, so it is sent even when
        // isValid later rejects it.
        AnalyticsTracker.trackEventWithBundle("nofication_show",
                notifyBundle);

        handler.handle(context, remoteData);
    }
}
