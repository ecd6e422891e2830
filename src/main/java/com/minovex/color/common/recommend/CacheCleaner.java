package com.minovex.color.common.recommend;

import android.content.Context;
import android.content.SharedPreferences;

import com.minovex.color.model.me.CourseHistory;
import com.minovex.color.utils.display.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's course history: CourseHistory JSON keyed by history id, kept in the app's own
 * SharedPreferences so it outlives the process. Cleared with the other user data.
 */
public class CacheCleaner {
    private static CacheCleaner instance;

    private final SharedPreferences prefs;

    private CacheCleaner(Context context) {
        prefs = context.getSharedPreferences("course_history", Context.MODE_PRIVATE);
    }

    public static synchronized CacheCleaner getInstance(Context context) {
        if (instance == null) {
            instance = new CacheCleaner(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Stores the entry, replacing one with the same id.
     */
    public void put(String id, String json) {
        prefs.edit().putString(id, json).apply();
    }

    /**
     * Every stored entry, newest first (by timestamp). The list is a new one the caller may
     * change.
     */
    public List<CourseHistory> getCourseHistory() {
        List<CourseHistory> histories = new ArrayList<>();
        for (Object json : prefs.getAll().values()) {
            histories.add(JsonUtils.fromJson((String) json, CourseHistory.class));
        }
        Collections.sort(histories, (a, b) -> Long.compare(b.getTimestamp(), a.getTimestamp()));
        return histories;
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
