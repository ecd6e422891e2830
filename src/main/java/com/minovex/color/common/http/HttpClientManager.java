/*
 * Single-instance holder of the HTTP client used by the connection classes. The constructor
 * captures app and device facts once (package, version, timezone, country, language and screen
 * size) and builds a persistent cookie jar and a header interceptor. getLongTimeClient lazily
 * builds one client from these, and that client stamps every request with the captured values.
 * Because the values are fixed at construction, later locale or timezone changes do not reach the
 * headers within the same process.
 */
package com.minovex.color.common.http;

import okhttp3.internal.Version;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.minovex.color.App;
import com.minovex.color.AppConfig;
import com.minovex.color.utils.display.ScreenUtils;
import com.minovex.color.utils.format.DateUtils2;

import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public enum HttpClientManager {

    INSTANCE;

    /**
     * Computed once when the class loads, so the 'today' header keeps the day of loading for the
     * whole life of the process.
     */
    private static String dayStamp = DateUtils2.getTodayCompact();

    private OkHttpClient mLongTimeClient;

    private final CookieJar mCookieJar;

    private final String mPackageName;
    private final String mVersionName;
    private final String mTimezone;
    private final String mVersionNumber;
    private final String mCountry;
    private final String mLanguage;

    private final String mFrameSize;

    private OkHttpClient mClient;

    private Interceptor mInterceptor;

    HttpClientManager() {
        this.mPackageName = App.getAppPackageName();
        this.mVersionName = App.getVersionName();
        this.mVersionNumber = String.valueOf(App.getVersionCode());
        this.mTimezone = TimeZone.getDefault().getID();
        // A china-market build reports CN whatever the device locale says.
        this.mCountry = AppConfig.MARKET.equals("china") ? "CN" : Locale.getDefault().getCountry();
        this.mLanguage = Locale.getDefault().getLanguage();
        // Width and height are joined with '*', so a width of 1080 and a height of 1920 give
        // '1080*1920'.
        this.mFrameSize = ScreenUtils.getScreenWidth(App.appContext) + "*" + ScreenUtils.getScreenHeight(App.appContext);

        // Cookies are persisted in shared preferences, so they survive app restarts.
        mCookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.appContext));
        initHeaderInterceptor();
    }

    public OkHttpClient getLongTimeClient() {
        // Created on the first call and reused afterwards, with 15 s to connect and 30 s each to
        // read or write.
        if (mLongTimeClient == null) {
            mLongTimeClient = new OkHttpClient.Builder()
                    .addInterceptor(mInterceptor)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .cookieJar(mCookieJar)
                    .build();
        }

        return mLongTimeClient;
    }

    public HttpUrl.Builder newUrlBuilder(String url) {
        // HttpUrl.parse returns null for a string it cannot parse, so a malformed url throws
        // NullPointerException here.
        return HttpUrl.parse(url).newBuilder();
    }

    public FormBody.Builder newFormBuilder() {
        return new FormBody.Builder();
    }

    // Adds the common client headers to every request.
    private void initHeaderInterceptor() {
        mInterceptor = chain -> {
            Request original = chain.request();

            // addHeader appends rather than replaces, so a header the caller has already set is
            // sent twice.
            Request request = original.newBuilder()
                    .addHeader("User-Agent", Version.userAgent() + " " + mPackageName + "/" + mVersionName)
                    .addHeader("today", dayStamp)
                    .addHeader("app", mPackageName)
                    .addHeader("version", mVersionName)
                    .addHeader("versionNum", mVersionNumber)
                    .addHeader("platform", "android")
                    .addHeader("country", mCountry)
                    .addHeader("language", mLanguage)
                    .addHeader("frameSize", mFrameSize)
                    .addHeader("apiVersion", "1")
                    .addHeader("timezone", mTimezone)
                    .build();

            return chain.proceed(request);
        };
    }
}
