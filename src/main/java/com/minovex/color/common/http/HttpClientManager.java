package com.minovex.color.common.http;

import c.a.j;
import c.m;
import c.p;
import c.s;
import c.t;
import c.v;
import c.y;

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

/**
 * Enum singleton. The constructor runs once, so country, language, timezone and screen size are
 * captured at first use and stay fixed for the process even if the locale changes.
 */
public enum HttpClientManager {

    INSTANCE;

    /**
     * Computed once when the class loads, so the "today" header keeps that day for the life of the
     * process.
     */
    private static String dayStamp = DateUtils2.getTodayCompact();

    private v mLongTimeClient;

    private final m mCookieJar;

    private final String mPackageName;
    private final String mVersionName;
    private final String mTimezone;
    private final String mVersionNumber;
    private final String mCountry;
    private final String mLanguage;

    private final String mFrameSize;

    private v mClient;

    private t mInterceptor;

    HttpClientManager() {
        this.mPackageName = App.getAppPackageName();
        this.mVersionName = App.getVersionName();
        this.mVersionNumber = String.valueOf(App.getVersionCode());
        this.mTimezone = TimeZone.getDefault().getID();
        // Market "china" always reports "CN", in line with PeaceConfig.isMainlandChina.
        this.mCountry = AppConfig.MARKET.equals("china") ? "CN" : Locale.getDefault().getCountry();
        this.mLanguage = Locale.getDefault().getLanguage();
        // Width then height, for example "1080*1920".
        this.mFrameSize = ScreenUtils.getScreenWidth(App.appContext) + "*" + ScreenUtils.getScreenHeight(App.appContext);

        // Cookies persist in shared preferences across app restarts.
        mCookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.appContext));
        // Must run before getLongTimeClient, which installs mInterceptor when it builds the
        // client.
        initHeaderInterceptor();
    }

    public v getLongTimeClient() {
        // Built on the first call and then reused, with timeout values of 15, 30 and 30 seconds.
        if (mLongTimeClient == null) {
            mLongTimeClient = new v.a_2()
                    .a(mInterceptor)
                    .a(15, TimeUnit.SECONDS)
                    .b(30, TimeUnit.SECONDS)
                    .c(30, TimeUnit.SECONDS)
                    .a(mCookieJar)
                    .a();
        }

        return mLongTimeClient;
    }

    public s.a_2 buildRequest(String url) {
        return s.e(url).n();
    }

    public p.a_2 newFormBuilder() {
        return new p.a_2();
    }

    // Adds the common client headers to every request.
    private void initHeaderInterceptor() {
        // Every request through this client gets the same set of client headers.
        mInterceptor = chain -> {
            y original = chain.a();

            y request = original.e()
                    .b("User-Agent", j.a() + " " + mPackageName + "/" + mVersionName)
                    .b("today", dayStamp)
                    .b("app", mPackageName)
                    .b("version", mVersionName)
                    .b("versionNum", mVersionNumber)
                    .b("platform", "android")
                    .b("country", mCountry)
                    .b("language", mLanguage)
                    .b("frameSize", mFrameSize)
                    .b("apiVersion", "1")
                    .b("timezone", mTimezone)
                    .a();

            return chain.a(request);
        };
    }
}
