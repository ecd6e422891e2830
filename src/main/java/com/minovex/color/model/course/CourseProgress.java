/*
 * Progress through a course: the index of the next session to open, the last session id, and when
 * it changed. It is stored inside the course JSON in CourseDatabase and read back by
 * createFromMeditationDAOById. Course.canOpen and Course.isStudy compare session positions against
 * sessionIndex.
 */
package com.minovex.color.model.course;

import android.content.Context;

import com.minovex.color.common.recommend.CourseDatabase;
import com.minovex.color.utils.display.JsonUtils;

@SuppressWarnings("unused")
public class CourseProgress {
    private long timestamp;
    private int sessionIndex;
    private String sessionId;

    public CourseProgress() {
    }

    public CourseProgress(long timestamp, int sessionIndex, String sessionId) {
        this.timestamp = timestamp;
        this.sessionIndex = sessionIndex;
        this.sessionId = sessionId;
    }

    /**
     * Stamps the current time; Course.getProgress uses it to start at index 0.
     */
    public CourseProgress(int sessionIndex, String sessionId) {
        this.sessionIndex = sessionIndex;
        this.sessionId = sessionId;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * The index moves to the session after the one finished, while sessionId keeps the finished
     * one. Example: finishing session 2 sets index 3, which opens sessions 0–3.
     */
    public void finishSession(int sIndex, String sId) {
        this.sessionIndex = sIndex + 1;
        this.sessionId = sId;
        this.timestamp = System.currentTimeMillis();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getSessionIndex() {
        return sessionIndex;
    }

    /**
     * One-based for display: internal index 3 shows as 4.
     */
    public int getSessionIndexForUI() {
        return sessionIndex + 1;
    }

    public String getSessionId() {
        return sessionId;
    }

    //<editor-fold desc="LocalDB">
    public static CourseProgress createFromMeditationDAOById(Context context, String id) {
        CourseProgress progress = null;

        try {
            String json = CourseDatabase.getInstance(context).get(id);
            Course course = JsonUtils.fromJson(json, Course.class);
            if (course != null) {
                progress = course.getProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return progress;
    }
    //</editor-fold>
}
