/*
 * Sorts the active connection into an integer code held in a static field: 0 for none or
 * unavailable, 1 for Wi-Fi, and for mobile data a class worked out by resolveMobileNetworkType.
 * getNetworkType refreshes that field through updateNetworkType before returning it, so each call
 * reads the current connection. isNetworkConnected is a separate check that leaves the stored code
 * alone.
 */
package com.minovex.color.utils.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Locale;

public class NetworkUtils {

	/**
	 * Starts at -1. A connection whose type name is neither "wifi" nor "mobile" leaves the
	 * previous value in place.
	 */
	private static int networkType = -1;
	public static final void updateNetworkType(Context context) {
		NetworkInfo activeNetworkInfo = null;
		try {
			// A failed service lookup, including a null manager, is caught and leaves the info
			// null, which the next check stores as 0.
			activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
			networkType = 0;
		} else {
			Log.e("NetworkReceiver", "" + activeNetworkInfo.getTypeName().toLowerCase(Locale.ENGLISH));
			// Lowercasing with Locale.ENGLISH keeps the comparison independent of the device
			// language.
			if (activeNetworkInfo.getTypeName().toLowerCase(Locale.ENGLISH).equals("wifi")) {
				networkType = 1;
			} else if (activeNetworkInfo.getTypeName().toLowerCase(Locale.ENGLISH).equals("mobile")) {
				networkType = resolveMobileNetworkType(context);
			}
		}
	}

	public static final int getNetworkType(Context context) {
		updateNetworkType(context);
		return networkType;
	}

	@SuppressWarnings("deprecation")
	private static final int resolveMobileNetworkType(Context context) {
		// Base mapping: GPRS, EDGE, CDMA and 1xRTT give 3; UMTS, EVDO 0/A and the HSPA family give
		// 4; any other type gives 2. The reflection checks below can then override it.
		int networkClass = 3;
		TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		switch (teleManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			networkClass = 3;
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
			networkClass = 4;
			break;
		default:
			networkClass = 2;
		}
		// Build.VERSION.SDK is a string, so it is parsed before comparing it with the API levels
		// that guard each field lookup.
		int sdk_version = Integer.valueOf(android.os.Build.VERSION.SDK);
		Field fld = null;
		try {
			Class<?> cls = Class.forName("android.telephony.TelephonyManager");
			if (sdk_version >= Build.VERSION_CODES.HONEYCOMB) {
				fld = cls.getField("NETWORK_TYPE_LTE");
				// Compares the constant's value with the current type as strings. For example, on
				// an LTE connection both print the same number, so the default 2 becomes 5.
				if (fld != null && fld.get(null) != null && fld.get(null).toString().equals(String.valueOf(teleManager.getNetworkType()))) {
					networkClass = 5;
				}
				fld = cls.getField("NETWORK_TYPE_EHRPD");
				if (fld != null && fld.get(null) != null && fld.get(null).toString().equals(String.valueOf(teleManager.getNetworkType()))) {
					networkClass = 4;
				}
			}
			if (sdk_version >= Build.VERSION_CODES.GINGERBREAD) {
				fld = cls.getField("NETWORK_TYPE_EVDO_B");
				if (fld != null && fld.get(null) != null && fld.get(null).toString().equals(String.valueOf(teleManager.getNetworkType()))) {
					networkClass = 4;
				}
			}
			if (sdk_version >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				fld = cls.getField("NETWORK_TYPE_HSPAP");
				if (fld != null && fld.get(null) != null && fld.get(null).toString().equals(String.valueOf(teleManager.getNetworkType()))) {
					networkClass = 4;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return networkClass;
	}
	
	/**
	 * Returns false for a null context or a failed manager lookup. Otherwise it reports whether
	 * the active network is connected.
	 */
	public static final boolean isNetworkConnected(Context context) {
		if (context == null)
			return false;
		NetworkInfo activeNetworkInfo = null;
		try {
			activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
	}

}
