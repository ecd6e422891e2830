/*
 * Read-only holder for a featured course list and a list of course groups. It has no setters or
 * constructor, so both stay null unless set by reflection.
 */
package com.minovex.color.model.meditation;

import com.minovex.color.model.course.Course;
import com.minovex.color.model.course.CourseGroup;

import java.util.List;

public class MeditationData {

    private List<Course> featuredList;
    private List<CourseGroup> items;

    public List<Course> getFeaturedList() {
        return featuredList;
    }

    public List<CourseGroup> getItems() {
        return items;
    }
}
