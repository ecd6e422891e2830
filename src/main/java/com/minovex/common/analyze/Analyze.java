/*
 * Sends analytics events to Facebook app events, Firebase Analytics, several Google Analytics
 * trackers and AppsFlyer through one static facade. Callers fill an Analyze.Builder and call
 * build, which runs init to store the Application, work out the A/B group and language tags,
 * create each SDK client and keep the listeners. The track methods then read that shared static
 * state. Before build, every client field is null, so track calls only log and skip the missing
 * backends. trackUI reaches the UI tracker, Firebase, Facebook and the UI listener; trackService
 * reaches Firebase, the service tracker and its listener; track1, track5, track10 and track100
 * each reach one sampled GA tracker.
 */
package com.minovex.common.analyze;

import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;
import java.util.Map;

/**
 * Facebook、Firebase、GA、AppsFlyers
 */
public final class Analyze {
    /**
     * Set from the builder in setListener. The AppsFlyer callback made in initAppsFlyer forwards
     * to whatever this holds at the moment the callback fires, so it may still be null and is
     * checked each time.
     */
    private static Builder.ConversionListener sAppsFlyerConversionListener;
    /**
     * Held from init onward. initAppsFlyer checks it for null, so the call made from
     * Builder.enableAppsFlyer before build does nothing.
     */
    private static Application sContext;
    /**
     * Keys and values that getBundle adds to Firebase and Facebook bundles and that initFirebase
     * sets as Firebase user properties. The values are filled in by initStaticParams.
     */
    private static String abTestLanguageKey = "abTestLanguage";
    private static String abTestLanguageValue;
    private static String abTestGroupIDKey = "abTestGroupId";
    private static String abTestGroupIDValue;

    private static final String APPSFLYER_KEY = "YOUR_APPSFLYER_DEV_KEY";
    private static final String TAG = "Analyze";
    /**
     * isAppsFlyerInit limits initAppsFlyer's setup to one run. sIsAppsFlyerNeed is set straight
     * away by Builder.enableAppsFlyer, before build, and decides in appLaunch whether to send now
     * or keep the launch pending.
     */
    private static boolean isAppsFlyerInit;
    private static boolean sIsAppsFlyerNeed;

    private static FirebaseAnalytics sFirebaseAnalytics;
    private static AppEventsLogger sFBLogger;

    private static Tracker sGATracker4UI;//UI统计用ga
    private static Tracker sGATracker4Service;//广告、网络相关ga
    /**
     * Each optional tracker exists only when its id was given to the builder. Each gets a fixed
     * sample rate in initGA.
     */
    private static Tracker sGATracker10;
    private static Tracker sGATracker1;
    private static Tracker sGATracker5;
    private static Tracker sGATracker100;
    private static boolean hasCacheAppsFlyerAppLaunch; //标示是否有待发送的appLaunch
    /**
     * Called after the SDK calls with the event's name, item and value. These stay null unless a
     * listener was set on the builder.
     */
    private static Builder.EventListener sUIEventListener;
    private static Builder.EventListener sServiceEventListener;

    private Analyze() {
    }

    /**
     * Order matters. initStaticParams must run first so that initFirebase sets user properties
     * with the A/B group and language already stored. This initAppsFlyer call does the real setup
     * when enableAppsFlyer ran before build, because only now is sContext set.
     */
    private static void init(Application application, Builder builder) {
        sContext = application;
        initStaticParams(builder);
        initFacebook(builder.facebookId);
        initFirebase(builder.isFirebaseNeed);
        initAppsFlyer(builder.deviceId);
        initGA(builder);
        setListener(builder);
    }

    /**
     * The short overloads fill a missing item and value with empty strings, which getBundle and
     * generateDataForGA treat as absent.
     */
    public static void trackUI(@NonNull String eventName) {
        trackUI(eventName, "", "");
    }

    public static void trackUI(@NonNull String eventName, String itemName) {
        trackUI(eventName, itemName, "");
    }

    public static void trackUI(@NonNull String eventName, String itemName, String value) {
        trackUI(eventName, itemName, value, null);
    }

    /**
     * 用于记录复杂参数数据
     *
     * @param params              用于记录复杂参数数据
     */
    public static void trackUI(@NonNull String eventName, String itemName, String value, Bundle params) {
        Log.d(TAG, "trackUI:" + eventName + "\t\t" + itemName + "\t\t" + value + "\t\t" + params);
        if (TextUtils.isEmpty(eventName)) {
            Log.d(TAG, "Event name can't be empty !");
            return;
        }

        // Without params, Firebase and Facebook get getBundle's result, which is null when there
        // is neither an item name nor an A/B group. With params, a bundle is always made and
        // params are merged over it, so a params key equal to the item name or an A/B key replaces
        // that entry.
        Bundle bundleForFbAndFireB = getBundle(itemName, value);
        if (params == null) {
            if (sGATracker4UI != null) {
                sGATracker4UI.send(generateDataForGA(eventName, itemName, value));
            }

        } else {
            if (bundleForFbAndFireB == null) {
                bundleForFbAndFireB = new Bundle();
            }
            bundleForFbAndFireB.putAll(params);
            if (sGATracker4UI != null) {
                // GA events have no free-form parameters, so the params are flattened into the
                // action: {a=1, b=x} becomes "a_1_b_x_", in the bundle's key order. This replaces
                // itemName, so the listener below gets the flattened string, but only when the UI
                // tracker exists.
                StringBuilder sb = new StringBuilder();
                for (String key : params.keySet()) {
                    sb.append(key).append("_").append(params.get(key)).append("_");
                }

                itemName = sb.toString();
                sGATracker4UI.send(generateDataForGA(eventName, itemName, value));
            }
        }

        if (sFirebaseAnalytics != null) {
            sFirebaseAnalytics.logEvent(eventName, bundleForFbAndFireB);
        }

        if (sFBLogger != null) {
            sFBLogger.logEvent(eventName, bundleForFbAndFireB);
        }

        if (sUIEventListener != null) {
            sUIEventListener.onEvent(eventName, itemName, value);
        }
    }

    public static void trackUI(@NonNull String eventName, Bundle params) {
        Log.d(TAG, "trackUI:" + eventName + "\t\t" + params);
        if (TextUtils.isEmpty(eventName)) {
            Log.d(TAG, "Event name can't be empty !");
            return;
        }
        // This overload has no item or value of its own, so getBundle only adds the A/B tags or
        // returns null before params are merged. params is required here, since both putAll and
        // the key loop read it directly.
        String itemName = "";
        String value = "";
        Bundle bundleForFbAndFireB = getBundle(itemName, value);
        if (bundleForFbAndFireB == null) {
            bundleForFbAndFireB = new Bundle();
        }
        bundleForFbAndFireB.putAll(params);
        if (sFirebaseAnalytics != null) {
            sFirebaseAnalytics.logEvent(eventName, bundleForFbAndFireB);
        }

        if (sFBLogger != null) {
            sFBLogger.logEvent(eventName, bundleForFbAndFireB);
        }

        if (sGATracker4UI != null) {
            StringBuilder sb = new StringBuilder();
            for (String key : params.keySet()) {
                sb.append(key).append("_").append(params.get(key)).append("_");
            }

            // As in the four-argument trackUI, itemName becomes the flattened params only when the
            // UI tracker exists. Otherwise the listener receives an empty item name.
            itemName = sb.toString();
            sGATracker4UI.send(generateDataForGA(eventName, itemName, value));
        }

        if (sUIEventListener != null) {
            sUIEventListener.onEvent(eventName, itemName, value);
        }
    }


    public static void trackService(String eventName) {
        trackService(eventName, "", "");
    }

    public static void trackService(String eventName, String itemName) {
        trackService(eventName, itemName, "");
    }

    /**
     * 用于统计ad与服务相关的事件记录
     */
    public static void trackService(String eventName, String itemName, String value) {
        Log.d(TAG, "trackSrv:" + eventName + "\t\t" + itemName + "\t\t" + value);
        if (TextUtils.isEmpty(eventName)) {
            Log.d(TAG, "Event name can't be empty !");
            return;
        }

        // Service events go to Firebase and the service GA tracker, but unlike trackUI they do not
        // reach the Facebook logger.
        Bundle bundleForFbAndFireB = getBundle(itemName, value);
        if (sFirebaseAnalytics != null) {
            sFirebaseAnalytics.logEvent(eventName, bundleForFbAndFireB);
        }

        if (sGATracker4Service != null) {
            sGATracker4Service.send(generateDataForGA(eventName, itemName, value));
        } else {
            Log.d(TAG, "Ga Id 4 Service is empty !");
        }
        if (sServiceEventListener != null) {
            sServiceEventListener.onEvent(eventName, itemName, value);
        }
    }

    public static void track10(String eventName) {
        track10(eventName, "", "");
    }

    public static void track10(String eventName, String itemName) {
        track10(eventName, itemName, "");
    }

    /**
     * 只发送到gaId10对应的ga
     */
    public static void track10(String eventName, String itemName, String value) {
        // Sends only to the tracker sampled at 10 percent. Firebase, Facebook and the listeners
        // are not called, but the A/B group still shapes the GA action and label.
        Log.d(TAG, "track10:" + eventName + "\t\t" + itemName + "\t\t" + value);

        if (TextUtils.isEmpty(eventName)) {
            Log.d(TAG, "Event name can't be empty !");
            return;
        }
        if (sGATracker10 != null) {
            sGATracker10.send(generateDataForGA(eventName, itemName, value));
        } else {
            Log.d(TAG, "Ga Id 10 is empty !");
        }
    }

    public static void track1(String eventName) {
        track1(eventName, "", "");
    }

    public static void track1(String eventName, String itemName) {
        track1(eventName, itemName, "");
    }

    /**
     * 只发送到gaId1对应的ga
     */
    public static void track1(String eventName, String itemName, String value) {
        // Sends only to the tracker sampled at 1 percent, with the same A/B shaping as the other
        // GA calls.
        Log.d(TAG, "track1:" + eventName + "\t\t" + itemName + "\t\t" + value);

        if (TextUtils.isEmpty(eventName)) {
            Log.d(TAG, "Event name can't be empty !");
            return;
        }
        if (sGATracker1 != null) {
            sGATracker1.send(generateDataForGA(eventName, itemName, value));
        } else {
            Log.d(TAG, "Ga Id 1 is empty !");
        }
    }

    public static void track5(String eventName) {
        track5(eventName, "", "");
    }

    public static void track5(String eventName, String itemName) {
        track5(eventName, itemName, "");
    }

    /**
     * 只发送到gaId5对应的ga
     */
    public static void track5(String eventName, String itemName, String value) {
        // Sends only to the tracker sampled at 5 percent. Nothing else is notified.
        Log.d(TAG, "track5:" + eventName + "\t\t" + itemName + "\t\t" + value);

        if (TextUtils.isEmpty(eventName)) {
            Log.d(TAG, "Event name can't be empty !");
            return;
        }
        if (sGATracker5 != null) {
            sGATracker5.send(generateDataForGA(eventName, itemName, value));
        } else {
            Log.d(TAG, "Ga Id 5 is empty !");
        }
    }

    public static void track100(String eventName) {
        track100(eventName, "", "");
    }

    public static void track100(String eventName, String itemName) {
        track100(eventName, itemName, "");
    }

    /**
     * 只发送到gaId100对应的ga
     */
    public static void track100(String eventName, String itemName, String value) {
        // Sends only to the tracker sampled at 100 percent. Nothing else is notified.
        Log.d(TAG, "track100:" + eventName + "\t\t" + itemName + "\t\t" + value);

        if (TextUtils.isEmpty(eventName)) {
            Log.d(TAG, "Event name can't be empty !");
            return;
        }
        if (sGATracker100 != null) {
            sGATracker100.send(generateDataForGA(eventName, itemName, value));
        } else {
            Log.d(TAG, "Ga Id 100 is empty !");
        }
    }

    /**
     * 仅用于统计app启动数据
     */
    public static void appLaunch() {
        // While AppsFlyer is not enabled, the launch is kept in hasCacheAppsFlyerAppLaunch so that
        // initAppsFlyer can send it once setup runs. When AppsFlyer is enabled, the pending flag
        // is cleared first so that setup cannot send this launch a second time.
        if (sIsAppsFlyerNeed) {
            hasCacheAppsFlyerAppLaunch = false;
            AppsFlyerLib.getInstance().trackAppLaunch(sContext, APPSFLYER_KEY);
        } else {
            hasCacheAppsFlyerAppLaunch = true;
        }
        // Also recorded as a UI event, which appLaunchWithoutToGaUI skips.
        trackUI("app_launch");
    }

    /**
     * Same AppsFlyer handling as appLaunch, but no app_launch event reaches GA, Firebase, Facebook
     * or the UI listener.
     */
    public static void appLaunchWithoutToGaUI() {
        if (sIsAppsFlyerNeed) {
            hasCacheAppsFlyerAppLaunch = false;
            AppsFlyerLib.getInstance().trackAppLaunch(sContext, APPSFLYER_KEY);
        } else {
            hasCacheAppsFlyerAppLaunch = true;
        }
    }

    public static void screenView(String screenName) {
        // Screen views go only to the UI tracker. The screen name stays set on that tracker, so
        // later hits from it carry the name too.
        if (sGATracker4UI != null) {
            sGATracker4UI.setScreenName(screenName);
            sGATracker4UI.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    private static Bundle getBundle(String itemName, String value) {
        //如果不存在ab实验id，且不存在itemName，则不进行任何跟fb和firebase相关的操作
        if (!TextUtils.isEmpty(abTestGroupIDValue) || !TextUtils.isEmpty(itemName)) {

            // Worked case: itemName "btn", value null, no A/B group and language "zh_tw" give
            // {btn="", abTestLanguage="zh_tw"}. Once a bundle is made, the language entry is
            // always added. An item name equal to an A/B key is overwritten by that key's value.
            Bundle params = new Bundle();

            if (!TextUtils.isEmpty(itemName)) {
                if (value == null) {
                    value = "";
                }
                params.putString(itemName, value);
            }

            if (!TextUtils.isEmpty(abTestGroupIDValue)) {
                params.putString(abTestGroupIDKey, abTestGroupIDValue);
            }
            params.putString(abTestLanguageKey, abTestLanguageValue);

            return params;
        }
        return null;
    }

    /**
     * Builds a GA event hit with the event name as category. Without an A/B group, action and
     * label are the item and value, each set only if non-empty, and the label only when there is
     * an action. With group "A", item "btn" and value "5" give action "btn|abTestGroupId" and
     * label "5|A". An empty value gives label "null|A". An empty item gives action "abTestGroupId"
     * and label "A", and the value is dropped.
     */
    private static Map<String, String> generateDataForGA(String eventName, String itemName, String value) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                .setCategory(eventName);

        if (TextUtils.isEmpty(abTestGroupIDValue)) {
            if (!TextUtils.isEmpty(itemName)) {
                eventBuilder.setAction(itemName);
                if (!TextUtils.isEmpty(value)) {
                    eventBuilder.setLabel(value);
                }
            }
            return eventBuilder.build();
        } else {
            if (!TextUtils.isEmpty(itemName)) {
                eventBuilder.setAction(itemName + "|" + abTestGroupIDKey);

                if (!TextUtils.isEmpty(value)) {
                    eventBuilder.setLabel(value + "|" + abTestGroupIDValue);
                } else {
                    eventBuilder.setLabel("null" + "|" + abTestGroupIDValue);
                }

                return eventBuilder.build();

            } else {
                eventBuilder.setAction(abTestGroupIDKey)
                        .setLabel(abTestGroupIDValue);
                return eventBuilder.build();
            }
        }
    }

    /**
     * Runs without checks, which is why build rejects an empty Facebook id. The logger is created
     * only after sdkInitialize.
     */
    private static void initFacebook(String facebookId) {
        FacebookSdk.setApplicationId(facebookId);
        FacebookSdk.sdkInitialize(sContext);
        sFBLogger = AppEventsLogger.newLogger(sContext);
    }

    private static void initFirebase(boolean isFirebaseNeed) {
        if (isFirebaseNeed) {
            // Firebase receives the A/B group and language as user properties here, using the
            // values initStaticParams has just stored.
            sFirebaseAnalytics = FirebaseAnalytics.getInstance(sContext);
            sFirebaseAnalytics.setUserProperty(abTestGroupIDKey, abTestGroupIDValue);
            sFirebaseAnalytics.setUserProperty(abTestLanguageKey, abTestLanguageValue);
        }
    }

    /**
     * Synchronized, and isAppsFlyerInit is set before the SDK calls, so repeated calls from
     * enableAppsFlyer and from init do the setup at most once. It does nothing until AppsFlyer is
     * enabled, the Application is stored and a device id is known.
     */
    private static synchronized void initAppsFlyer(String deviceId) {
        if (sIsAppsFlyerNeed && !isAppsFlyerInit && sContext != null && deviceId != null) {
            isAppsFlyerInit = true;
            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                @Override
                public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                    Log.i(TAG, "onInstallConversionDataLoaded");
                    if (sAppsFlyerConversionListener != null) {
                        sAppsFlyerConversionListener.onInstallConversionDataLoaded(conversionData);
                    }
                }

                @Override
                public void onInstallConversionFailure(String errorMessage) {
                    Log.i(TAG, "onInstallConversionFailure");
                    if (sAppsFlyerConversionListener != null) {
                        sAppsFlyerConversionListener.onInstallConversionFailure(errorMessage);
                    }
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> conversionData) {
                    Log.i(TAG, "onAppOpenAttribution");
                    if (sAppsFlyerConversionListener != null) {
                        sAppsFlyerConversionListener.onAppOpenAttribution(conversionData);
                    }
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    Log.i(TAG, "onAttributionFailure");
                    if (sAppsFlyerConversionListener != null) {
                        sAppsFlyerConversionListener.onAttributionFailure(errorMessage);
                    }
                }
            };
            AppsFlyerLib.getInstance().setAndroidIdData(deviceId);
            AppsFlyerLib.getInstance().setDebugLog(false);
            AppsFlyerLib.getInstance().init(APPSFLYER_KEY, conversionListener, sContext);
            AppsFlyerLib.getInstance().startTracking(sContext);

            // Sends a launch that appLaunch recorded before AppsFlyer was ready, then clears the
            // flag so it goes out only once.
            if (hasCacheAppsFlyerAppLaunch) {
                hasCacheAppsFlyerAppLaunch = false;
                AppsFlyerLib.getInstance().trackAppLaunch(sContext, APPSFLYER_KEY);
            }

        }
    }

    private static void initGA(Builder builder) {

        // The UI tracker is created without an empty check because build already requires gaId4UI.
        // Every other tracker is created only when its id is non-empty; otherwise it stays null
        // and its track method only logs.
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(sContext);
        sGATracker4UI = googleAnalytics.newTracker(builder.gaId4UI);

        if (!TextUtils.isEmpty(builder.gaId4Service)) {
            sGATracker4Service = googleAnalytics.newTracker(builder.gaId4Service);
        }

        if (!TextUtils.isEmpty(builder.gaId10)) {
            sGATracker10 = googleAnalytics.newTracker(builder.gaId10);
            // setSampleRate takes a percentage, so this tracker keeps about one hit in ten. The
            // trackers below keep 1, 5 and 100 percent.
            sGATracker10.setSampleRate(10.0);
        }

        if (!TextUtils.isEmpty(builder.gaId1)) {
            sGATracker1 = googleAnalytics.newTracker(builder.gaId1);
            sGATracker1.setSampleRate(1.0);
        }

        if (!TextUtils.isEmpty(builder.gaId5)) {
            sGATracker5 = googleAnalytics.newTracker(builder.gaId5);
            sGATracker5.setSampleRate(5.0);
        }
        if (!TextUtils.isEmpty(builder.gaId100)) {
            sGATracker100 = googleAnalytics.newTracker(builder.gaId100);
            sGATracker100.setSampleRate(100.0);
        }

    }

    private static void setListener(Builder builder) {
        // Only non-null listeners replace the stored ones, so building again without a listener
        // keeps the one from an earlier build.
        if (builder.eventUIListener != null) {
            sUIEventListener = builder.eventUIListener;
        }
        if (builder.eventServiceListener != null) {
            sServiceEventListener = builder.eventServiceListener;
        }
        if (builder.mAppsFlyerConversionListener != null) {
            sAppsFlyerConversionListener = builder.mAppsFlyerConversionListener;
        }
    }


    private static void initStaticParams(Builder builder) {
        abTestGroupIDValue = builder.abTestGroupID;

        String languageTemp;
        // The country is lowercased before the check. A default locale with language "zh" and
        // country "HK" or "TW" gives "zh_tw", while "zh" with "CN" stays "zh".
        String country = Locale.getDefault().getCountry().toLowerCase();
        String language = Locale.getDefault().getLanguage();
        languageTemp = language;
        if ("hk".equals(country) || "tw".equals(country)) {
            languageTemp = language + "_tw";
        }
        abTestLanguageValue = languageTemp;
    }

    /**
     * Collects settings for build. Every setter only stores a value, except enableAppsFlyer: it
     * sets the shared sIsAppsFlyerNeed flag at once and tries AppsFlyer setup, so that part takes
     * effect even if build is never called.
     */
    public static class Builder {

        private String gaId4UI;
        private String gaId4Service;
        private String gaId5;
        private String gaId10;
        private String gaId1;
        private String gaId100;
        private String facebookId;
        private String abTestGroupID;
        private boolean isFirebaseNeed = false;
        private String deviceId;
        private EventListener eventUIListener;
        private EventListener eventServiceListener;
        private ConversionListener mAppsFlyerConversionListener;

        public void setGAId4UI(String gaId4UI) {
            this.gaId4UI = gaId4UI;
        }

        public void setGaId4Service(String gaId4Service) {
            this.gaId4Service = gaId4Service;
        }

        public void setGaId10(String gaId10) {
            this.gaId10 = gaId10;
        }

        public void setGaId1(String gaId1) {
            this.gaId1 = gaId1;
        }

        public void setGaId5(String gaId5) {
            this.gaId5 = gaId5;
        }

        public void setGaId100(String gaId100) {
            this.gaId100 = gaId100;
        }

        public void setAbTestGroupID(String abTestGroupID) {
            this.abTestGroupID = abTestGroupID;
        }

        public void setFacebookId(String facebookId) {
            this.facebookId = facebookId;
        }

        public void enableFirebase() {
            isFirebaseNeed = true;
        }

        public void enableAppsFlyer(String deviceId) {
            this.deviceId = deviceId;
            sIsAppsFlyerNeed = true;
            initAppsFlyer(deviceId);
        }

        public void setUIEventListener(EventListener listener) {
            this.eventUIListener = listener;
        }

        public void setServiceEventListener(EventListener listener) {
            this.eventServiceListener = listener;
        }

        public void setAppsFlyerConversionListener(ConversionListener listener) {
            this.mAppsFlyerConversionListener = listener;
        }

        /**
         * Both ids are required because initGA and initFacebook use them without checks. A missing
         * one throws IllegalArgumentException before init changes any static state.
         */
        public void build(Application application) {
            if (TextUtils.isEmpty(gaId4UI)) {
                throw new IllegalArgumentException("gaId4UI is necessary !");
            }
            if (TextUtils.isEmpty(facebookId)) {
                throw new IllegalArgumentException("facebook Id is necessary !");
            }
            init(application, this);
        }

        /**
         * Receives each tracked event after the SDK calls. The item and value may be empty, and
         * for trackUI with params the item may be the flattened params string.
         */
        public interface EventListener {
            void onEvent(@NonNull String eventName, @Nullable String itemName, @Nullable String value);
        }

        /**
         * Matches the four AppsFlyer conversion callbacks. The adapter in initAppsFlyer logs each
         * one and passes the same arguments through.
         */
        public interface ConversionListener {
            void onInstallConversionDataLoaded(Map<String, String> conversionData);

            void onInstallConversionFailure(String errorMessage);

            void onAppOpenAttribution(Map<String, String> conversionData);

            void onAttributionFailure(String errorMessage);
        }
    }
}
