package com.minovex.color.model.me;

import com.minovex.color.App;
import com.minovex.color.common.recommend.CacheCleaner;
import com.minovex.color.common.recommend.CourseDatabase;
import com.minovex.color.model.course.Course;
import com.minovex.color.utils.display.JsonUtils;

import java.util.List;

/**
 * Wrapper matching the history response body, whose itemList holds the entries.
 */
public class CourseHistoryData {

    private List<CourseHistory> itemList;

    /**
     * Each entry is converted to milliseconds before it is cached, so the cached JSON already
     * holds local time. Returns null when the JSON cannot be parsed.
     */
    public static List<CourseHistory> loadFromJSON(String json) {
        CourseHistoryData historyData = JsonUtils.fromJson(json, CourseHistoryData.class);
        if (historyData != null) {
            for (CourseHistory courseHistory : historyData.itemList){
                courseHistory.convert2LocalTime();
                CacheCleaner.getInstance(App.appContext).put(
                        courseHistory.getId(), JsonUtils.toJson(courseHistory));
            }
            return historyData.itemList;
        } else {
            return null;
        }
    }

    /**
     * Stores each entry as a course keyed by course id, its progress time converted to
     * milliseconds. A later entry with the same course id replaces an earlier one; an entry
     * without a course is skipped.
     */
    public static void saveMyMeditationToDB(String json) {
        CourseHistoryData historyData = JsonUtils.fromJson(json, CourseHistoryData.class);
        if (historyData != null) {
            for (CourseHistory courseHistory : historyData.itemList){
                courseHistory.convert2LocalTime();
                Course course = courseHistory.toCourse();
                if (course == null) {
                    continue;
                }
                CourseDatabase.getInstance(App.appContext).saveCourse(
                        course.getId(), JsonUtils.toJson(course));
            }
        }
    }
}
