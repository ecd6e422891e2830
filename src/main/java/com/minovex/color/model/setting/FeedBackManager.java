package com.minovex.color.model.setting;

import android.os.Build;

import com.minovex.color.App;
import com.minovex.color.common.http.request.HttpRequest;
import com.minovex.color.utils.format.DateUtils2;

public class FeedBackManager extends HttpRequest {

    public FeedBackManager() {
        // A full URL on its own host, unlike the relative paths of the other requests; the system
        // property peace.server points it at a stand-in too (README).
        super(System.getProperty("peace.server", "http://feedback-server.example") + "/feedback");
    }

    public void writeFeedBack(String content, int star, String resolution,
                              String version, String versionCode, DataCallback dataCallback) {
        mParams.put("device_version", String.valueOf(Build.VERSION.SDK_INT));
        mParams.put("device_display", Build.DISPLAY);
        mParams.put("device_resolution", resolution);
        mParams.put("device_brand", Build.BRAND);
        // The same version string is sent under both version and version_name.
        mParams.put("version", version);
        mParams.put("version_name", version);
        mParams.put("version_code", versionCode);
        mParams.put("app", App.appContext.getPackageName());
        mParams.put("feedback", content);
        mParams.put("today", DateUtils2.getTodayCompact());
        // Every value is sent as a string, including the star rating.
        mParams.put("star", String.valueOf(star));

        writeData(mParams, dataCallback);
    }
}
