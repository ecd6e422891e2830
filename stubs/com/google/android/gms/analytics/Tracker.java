// Stand-in of Google Analytics for Android for this build: a tracker that keeps the hits it is
// given (with its tracking id, screen name and sample rate added) and logs each one, instead of
// sending them to Google.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private static final String TAG = "GAv4";

    private final Map<String, String> params = new HashMap<>();
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker(String trackingId) {
        params.put("&tid", trackingId);
    }

    public void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    public void setSampleRate(double sampleRate) {
        params.put("&sf", Double.toString(sampleRate));
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(params);
        sent.putAll(hit);
        synchronized (sentHits) {
            sentHits.add(sent);
        }
        Log.d(TAG, "hit: " + sent);
    }

    /** The hits sent so far, oldest first. */
    public List<Map<String, String>> getSentHits() {
        synchronized (sentHits) {
            return Collections.unmodifiableList(new ArrayList<>(sentHits));
        }
    }
}
