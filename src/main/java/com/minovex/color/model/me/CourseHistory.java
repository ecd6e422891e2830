/*
 * Records one course session a user took: when it happened, the session's position and id, and the
 * full course and session objects. The factory stamps a fresh entry from the current clock, while
 * entries parsed from JSON carry server timestamps in seconds until convert2LocalTime scales them.
 * toCourse folds the entry back into its course as progress and session duration, and
 * getThumbnailUrl asks for a square crop of the course card image.
 */
package com.minovex.color.model.me;

import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.data.LayoutUtils;
import com.minovex.color.model.course.Course;
import com.minovex.color.model.course.CourseProgress;
import com.minovex.color.model.course.CourseSession;
import com.minovex.color.utils.display.HashUtils;

public class CourseHistory {

    private String id;
    private long timestamp;
    private int sessionIndex;
    private String sessionId;
    private Course course;
    private CourseSession session;

    public String getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getSessionIndex() {
        return sessionIndex;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Course getCourse() {
        return course;
    }

    public CourseSession getSession() {
        return session;
    }

    public static CourseHistory createFromCourseAndSession(Course course, int sessionIndex, CourseSession session) {
        CourseHistory courseHistory = new CourseHistory();

        // The id is a hash of the current millisecond time, read separately from the timestamp on
        // the next line.
        courseHistory.id = HashUtils.hash(String.valueOf(System.currentTimeMillis()));
        courseHistory.timestamp = System.currentTimeMillis();
        courseHistory.sessionId = session.getId();
        courseHistory.sessionIndex = sessionIndex;
        courseHistory.course = course;
        courseHistory.session = session;

        return courseHistory;
    }

    public String getThumbnailUrl() {
        int dimension = (int) App.appContext.getResources().getDimension(R.dimen.me_history_item_wh);
        return LayoutUtils.getCropUrl(course.getCardImg(), dimension, dimension);
    }

    /**
     * Changes the held course object itself, attaching progress built from this entry, and returns
     * it; it returns null when no course is held.
     */
    public Course toCourse() {
        if (course != null) {
            course.setProgress(new CourseProgress(timestamp, sessionIndex, sessionId));
            course.setSessionDuration(session.getSessionDuration());
        }
        return course;
    }

    // Seconds to milliseconds
    public void convert2LocalTime() {
        // A second call multiplies again, so each parsed entry must be converted exactly once; 90
        // becomes 90000.
        timestamp *= 1000L;
    }

}
