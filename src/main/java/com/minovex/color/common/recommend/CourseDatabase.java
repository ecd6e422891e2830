package com.minovex.color.common.recommend;

import android.content.Context;
import android.content.SharedPreferences;

import com.minovex.color.model.course.Course;
import com.minovex.color.utils.display.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The "my meditation" list: every course the user has started, as Course JSON keyed by course
 * id, kept in the app's own SharedPreferences so it outlives the process.
 */
public class CourseDatabase {
    private static CourseDatabase instance;

    private final SharedPreferences prefs;

    private CourseDatabase(Context context) {
        prefs = context.getSharedPreferences("course_database", Context.MODE_PRIVATE);
    }

    public static synchronized CourseDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CourseDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The stored JSON of the course, or null when it is not in the list.
     */
    public String get(String id) {
        return prefs.getString(id, null);
    }

    /**
     * Adds the course to the list, or replaces the stored copy.
     */
    public void saveCourse(String id, String json) {
        prefs.edit().putString(id, json).apply();
    }

    /**
     * Every stored course, in no particular order. The list is a new one the caller may change.
     */
    public List<Course> getMeditationCourses() {
        List<Course> courses = new ArrayList<>();
        for (Object json : prefs.getAll().values()) {
            courses.add(JsonUtils.fromJson((String) json, Course.class));
        }
        return courses;
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
