/*
 * Sets up the application process. At startup it stores the application context, forces a locale
 * for one market and starts third-party SDKs. On the google market it also starts Facebook,
 * analytics, push and purchase handling. Static helpers load the package's PackageInfo on first
 * use. A lifecycle callback counts started activities so it can log when the app moves to the
 * foreground or background. The context has to be stored before SDK setup because the listeners
 * and helpers here read it.
 */
package com.minovex.color;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.debugkit.core.DebugKit;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.liulishuo.filedownloader.FileDownloader;
import com.minovex.abtest.ABTestManager;
import com.minovex.abtest.model.ABTestData;
import com.minovex.abtest.model.ABTestSettings;
import com.minovex.color.common.billing.BillingManager;
import com.minovex.color.common.event.BillingSucceedEvent;
import com.minovex.color.common.http.request.HttpRequest;
import com.minovex.color.common.model.RefreshFCMTokenManager;
import com.minovex.color.common.ui.LocaleHelper;
import com.minovex.color.ui.subscription.SubscriptionActivity;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.display.PreferenceUtils;
import com.minovex.color.utils.display.ScreenUtils;
import com.minovex.color.utils.push.PushDispatcher;
import com.minovex.common.analyze.Analyze;
import com.minovex.purchase.PurchaseManager;
import com.minovex.purchase.config.PurchaseListener;
import com.minovex.push.service.PushServiceManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class App extends Application {

    /**
     * Assigned in onCreate and null until then. The static helpers and listeners in this class
     * read it.
     */
    public static Context appContext;
    /**
     * Cached by loadPackageInfo on first use. It stays null if it is queried before appContext is
     * set.
     */
    private static PackageInfo packageInfo;

    // number of started activities, used to detect foreground/background switches
    private static int foregroundCount;

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come before applyLocale and initThirdPartySdks, because the AB test settings,
        // the Facebook setup and the push and purchase callbacks all use appContext.
        appContext = getApplicationContext();
        applyLocale();
        initThirdPartySdks();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the market locale again after each configuration change, the same way as at
        // startup.
        applyLocale();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate runs, so classes in secondary dex files can
        // load when the SDKs start.
        MultiDex.install(this);
    }

    /**
     * The order of calls matters: the AB test manager is set up before the google block, because
     * the analytics builder reads its group id. Umeng and the lifecycle callback are set up for
     * every market.
     */
    private void initThirdPartySdks() {
        FileDownloader.setup(getApplicationContext());
        CrashReport.initCrashReport(getApplicationContext(), AppConfig.CRASH_APP_ID, false);
        DebugKit.setDebug(false);

        //init abTest
        ABTestManager.getInstance().init(new ABTestSettings().setContext(appContext).setInitListener(new ABTestManager.InitListener() {
            @Override
            public void onInitSuccess(ABTestData abTestData) {
                AnalyticsTracker.trackEvent("load_ab_test_complete");
            }

            @Override
            public void onInitFailure() {
                AnalyticsTracker.trackEvent("load_ab_test_failure");
            }
        }).setDebug(false).setDefaultConfigFileName("abtest_config.json"));

        // Facebook, the analytics builder, push and purchase are set up only when MARKET equals
        // "google".
        if (isGoogleChannel()) {
            FacebookSdk.sdkInitialize(appContext);
            FacebookSdk.setIsDebugEnabled(false);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            Analyze.Builder builder = new Analyze.Builder();
            builder.setGAId4UI(AppConfig.GA_ID);
            builder.setFacebookId(getString(R.string.facebook_app_id));
            builder.enableFirebase();
            builder.enableAppsFlyer(ScreenUtils.getAndroidId(this));
            // Reads the group id from the AB test manager initialised above, so that setup must
            // stay earlier in this method.
            builder.setAbTestGroupID(ABTestManager.getInstance().getAbTestData().getGroupId());
            builder.build(this);

            initPush();
            initPurchase();
        }
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", AppConfig.CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setScenarioType(appContext, MobclickAgent.EScenarioType.E_UM_NORMAL);

        // Registered last. foregroundCount starts at 0, so the first activity start is logged as
        // entering the foreground.
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private void initPush() {
        Log.d("initPush", " initPush !!!");
        // Each new push token is sent to the server through RefreshFCMTokenManager. Success,
        // cancel and failure are only logged.
        PushServiceManager.getInstance().setPushListener(new PushServiceManager.PushListener() {
            @Override
            public void onNewToken(String refreshedToken) {
                Log.d("initPush", "refreshedToken = " + refreshedToken);
                RefreshFCMTokenManager fcmTokenManager = new RefreshFCMTokenManager();
                fcmTokenManager.refreshFCMToken(refreshedToken, new HttpRequest.DataCallback() {

                    @Override
                    public void onDataSuccess(boolean isFirst, String response) {
                        Log.i("initPush", "onDataSuccess _________________________________ " + response);
                    }

                    @Override
                    public void onDataCancel(String traceId) {
                        Log.i("initPush", "onDataCancel _________________________________ " + traceId);
                    }

                    @Override
                    public void onDataFailed(String traceId) {
                        Log.i("initPush", "onDataFailed _________________________________ " + traceId);
                    }
                });
            }

            @Override
            public void onMessageReceived(Map<String, String> message) {
                Log.d("initPush", "onMessageReceived _________________________________ " + message);
                // Incoming message data is handed to PushDispatcher together with the application
                // context.
                PushDispatcher.dispatch(appContext, message);
            }
        });
    }

    private void initPurchase() {
        // BillingManager is passed in as the billing backend, and the listener below reads VIP
        // state, product and price from it.
        PurchaseManager.getInstance().init(this, BillingManager.getInstance());
        PurchaseManager.getInstance().setPurchaseListener(new PurchaseListener() {
            @Override
            public void onPurchasesUpdated(List<Purchase> list) {
                // The previous VIP flag is compared with the current one, and the current one is
                // stored before the check. Success events fire only on a change from non-VIP to
                // VIP. For example, stored false and now true logs the purchase once. A later
                // update with true and true logs nothing.
                boolean lastRecord = PreferenceUtils.getBoolean2("last_record_is_vip", false);
                boolean isVip = BillingManager.getInstance().isVip();
                PreferenceUtils.putBoolean2("last_record_is_vip", isVip);
                if (!lastRecord && isVip) {
                    Bundle bundle = new Bundle();
                    bundle.putString("productId", BillingManager.getInstance().getProductId());
                    bundle.putString("from", SubscriptionActivity.getFrom());
                    bundle.putString("performance", SubscriptionActivity.getPerformance());
                    bundle.putString("platform", "google");
                    AnalyticsTracker.trackEventWithBundle("did_finish_purchase", bundle);

                    MobclickAgent.onEvent(App.appContext, "__cust_event_4");

                    EventBus.getDefault().post(new BillingSucceedEvent());

                    // AppsFlyer purchase event
                    Map<String, Object> map = new HashMap<>();
                    // Revenue comes from BillingManager's price, and the currency is always "USD".
                    map.put("af_revenue", BillingManager.getInstance().getPrice());
                    map.put("af_content_type", BillingManager.getInstance().getProductId());
                    map.put("af_content_id", BillingManager.getInstance().getProductId());
                    map.put("af_currency", "USD");
                    AppsFlyerLib.getInstance().trackEvent(App.appContext, "af_purchase", map);
                    // Set only on the non-VIP to VIP change, after all the purchase events have
                    // been sent.
                    PreferenceUtils.putBoolean2("key_do_free_trial", true);

                }
            }

            @Override
            public void onReady() {
            }
        });
    }

    /**
     * Loads the PackageInfo only once, and only after appContext is set. Of the three getters,
     * only getAppPackageName checks for a null result; it returns an empty string instead.
     */
    private static void loadPackageInfo() {
        if (packageInfo == null && appContext != null) {
            try {
                packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // Looking up the app's own package is turned into an unchecked exception, so
                // callers don't have to handle NameNotFoundException.
                throw new RuntimeException("NameNotFoundException when querying own package. Should not happen", e);
            }
        }
    }

    public static String getVersionName() {
        loadPackageInfo();
        return packageInfo.versionName;
    }

    public static int getVersionCode() {
        loadPackageInfo();
        return packageInfo.versionCode;
    }

    public static String getAppPackageName() {
        loadPackageInfo();
        return packageInfo == null ? "" : packageInfo.packageName;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes the trim level on to Glide so it can shrink its memory caches.
        Glide.get(this).trimMemory(level);
    }

    private void applyLocale() {
        // Only the "china" market forces Chinese. Other markets leave the locale unchanged.
        if (AppConfig.MARKET.equals("china")) {
            LocaleHelper.setLocale(this, Locale.CHINESE);
        }
    }

    public static boolean isGoogleChannel() {
        return AppConfig.MARKET.equals("google");
    }

    /**
     * The field is created with the App instance, before onCreate registers it.
     */
    private ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Logs the change from 0 to 1 started activities. When one activity opens another, the
            // new one starts (count 2) before the old one stops (count 1), so no event is logged.
            if (foregroundCount == 0) {
                AnalyticsTracker.trackEvent("app_enter_foregroud");
            }
            foregroundCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Decrements first, so the event fires only when the last started activity stops.
            foregroundCount--;
            if (foregroundCount == 0) {
                AnalyticsTracker.trackEvent("app_enter_backgroud");
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

}
