/*
 * Gson model for one category of courses. itemCount is taken as sent and is not derived from
 * itemList.
 */
package com.minovex.color.model.course;

import java.util.List;

@SuppressWarnings("unused")
public class CourseGroup {
    private String categoryId;
    private String category;
    private int itemCount;
    private List<Course> itemList;

    public CourseGroup() {
    }

    public String getCategory() {
        return category;
    }

    public int getItemCount() {
        return itemCount;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public List<Course> getItemList() {
        return itemList;
    }
}
