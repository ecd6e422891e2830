package com.minovex.color.common.event;

import com.minovex.color.model.me.CourseHistory;

/**
 * Posted when a course history entry has been stored.
 */
public class CourseHistoryCreatedEvent {
    public CourseHistory history;

    public CourseHistoryCreatedEvent(CourseHistory history) {
        this.history = history;
    }
}
