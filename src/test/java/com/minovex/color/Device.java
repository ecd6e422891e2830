package com.minovex.color;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** The device the app runs on under Robolectric: its network is named as a phone names it. */
public final class Device {
    private Device() {
    }

    /** Connects the device to Wi-Fi ("WIFI", as NetworkInfo.getTypeName answers on a phone). */
    public static void onWifi() {
        connect(ConnectivityManager.TYPE_WIFI, "WIFI");
    }

    /** Connects the device to mobile data ("MOBILE"). */
    public static void onMobile() {
        connect(ConnectivityManager.TYPE_MOBILE, "MOBILE");
    }

    private static void connect(int type, String typeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(info);
    }
}
