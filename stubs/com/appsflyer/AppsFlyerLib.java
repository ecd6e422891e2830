// Stand-in of the AppsFlyer SDK (com.appsflyer:af-android-sdk 4.8) for this build, which no
// reachable registry serves: keeps and logs the launches and in-app events it is given, instead of
// sending them to AppsFlyer. With no attribution service here, tracking start reports an
// attribution failure to the conversion listener.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private final List<Pair<String, Map<String, Object>>> trackedEvents = new ArrayList<>();
    private String devKey;
    private String androidIdData;
    private boolean debugLog;
    private AppsFlyerConversionListener conversionListener;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    public void setAndroidIdData(String androidIdData) {
        this.androidIdData = androidIdData;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void startTracking(Application application) {
        log("startTracking devKey=" + devKey + " androidId=" + androidIdData);
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInstallConversionFailure("no attribution service in this build");
                }
            });
        }
    }

    public void trackAppLaunch(Context context, String devKey) {
        record("app_launch", Collections.<String, Object>emptyMap());
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        record(eventName, eventValues == null ? Collections.<String, Object>emptyMap() : eventValues);
    }

    /** What was tracked so far, oldest first: launches as "app_launch", then the events. */
    public synchronized List<Pair<String, Map<String, Object>>> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(trackedEvents));
    }

    private synchronized void record(String name, Map<String, Object> values) {
        trackedEvents.add(Pair.<String, Map<String, Object>>create(name, new HashMap<>(values)));
        log("event " + name + " " + values);
    }

    private void log(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        } else {
            Log.v(TAG, message);
        }
    }
}
