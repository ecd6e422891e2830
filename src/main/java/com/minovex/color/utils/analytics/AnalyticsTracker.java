/*
 * Sends named analytics events to Analyze.trackUI and to AppsFlyer's trackEvent. An event goes
 * with no parameters, with one name/value pair, or with every entry of a Bundle. Events whose
 * names end in "_uv" go out at most once per calendar day: the last send time is stored under the
 * event name through PreferenceUtils. All three entry points reuse one static map for the
 * AppsFlyer parameters, and each catches and prints exceptions instead of passing them to the
 * caller.
 */
package com.minovex.color.utils.analytics;

import android.os.Bundle;
import android.text.format.DateUtils;

import com.appsflyer.AppsFlyerLib;
import com.minovex.color.App;
import com.minovex.color.utils.display.PreferenceUtils;
import com.minovex.color.utils.format.StringFormatUtils;
import com.minovex.common.analyze.Analyze;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AnalyticsTracker {
    /**
     * Holds only the parameters of the event being sent, because each track method clears it
     * before filling it.
     */
    private static Map<String, Object> trackedParams = new HashMap<>();

    /**
     * Passing a null name and value sends the event through the parameterless branch of
     * trackEventWithValues.
     */
    public static void trackEvent(String event) {
        try {
            trackEventWithValues(event, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackEventWithValues(String event, String paramName, String value) {
        try {
            if (StringFormatUtils.isBlank(event)) {
                return;
            }

            // "_uv" events are sent at most once per day
            if (event.endsWith("_uv")) {
                // With the default 0L (never sent) isToday is false, so the event goes out and the
                // time is saved. A stored time from earlier today drops the event.
                if (DateUtils.isToday(PreferenceUtils.getLong2(event, 0L))) {
                    return;
                }
                // The time is saved before sending, so the day counts as used even if a later step
                // throws.
                PreferenceUtils.putLong2(event, System.currentTimeMillis());
            }

            // If either the param name or the value is blank, the event is sent without
            // parameters. trackedParams is one shared static map and is cleared for each event.
            trackedParams.clear();
            // isBlank also treats the literal text "null" as blank, so a value of "null" sends the
            // bare event.
            if (StringFormatUtils.isBlank(paramName) || StringFormatUtils.isBlank(value)) {
                Analyze.trackUI(event);
            } else {
                Analyze.trackUI(event, paramName, value);
                trackedParams.put(paramName, value);
            }
            AppsFlyerLib.getInstance().trackEvent(App.appContext, event, trackedParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackEventWithBundle(String event, Bundle bundle) {
        try {
            // Unlike trackEventWithValues, a null or empty bundle drops the event instead of
            // sending it without parameters.
            if (StringFormatUtils.isBlank(event) || bundle == null || bundle.size() == 0) {
                return;
            }
            // The once-per-day check comes after the bundle check, so a rejected empty bundle does
            // not use up the day's send.
            if (event.endsWith("_uv")) {
                if (DateUtils.isToday(PreferenceUtils.getLong2(event, 0L))) {
                    return;
                }
                PreferenceUtils.putLong2(event, System.currentTimeMillis());
            }
            // Analyze receives the Bundle itself, while AppsFlyer gets a map copy of its entries.
            Analyze.trackUI(event, bundle);
            trackedParams.clear();
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                // Bundle values can be of any type, so map values are not limited to strings.
                trackedParams.put(key, bundle.get(key));
            }
            AppsFlyerLib.getInstance().trackEvent(App.appContext, event, trackedParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
