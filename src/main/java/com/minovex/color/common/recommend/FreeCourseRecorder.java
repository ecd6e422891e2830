package com.minovex.color.common.recommend;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which course was the daily free course on each date (yyyyMMdd), in the app's own
 * SharedPreferences so it outlives the process.
 */
public class FreeCourseRecorder {
    private static FreeCourseRecorder instance;

    private final SharedPreferences prefs;

    private FreeCourseRecorder(Context context) {
        prefs = context.getSharedPreferences("free_course", Context.MODE_PRIVATE);
    }

    public static synchronized FreeCourseRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new FreeCourseRecorder(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Records courseId as the free course of date, replacing an earlier record for that date.
     */
    public void record(String date, String courseId) {
        prefs.edit().putString(date, courseId).apply();
    }

    /**
     * The free course id recorded for date, or null.
     */
    public String get(String date) {
        return prefs.getString(date, null);
    }
}
