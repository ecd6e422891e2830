package com.minovex.color.utils.display;

import android.content.Context;
import android.provider.Settings;

/**
 * Screen size in pixels, from the context's display metrics, and the device id.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The id AppsFlyer is set up with: the device's ANDROID_ID (null if the device has none).
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
