/*
 * Gives Gson the full generic type List<Course>, so a JSON array decodes into a list of courses.
 */
package com.minovex.color.ui.welcome

import com.google.gson.reflect.TypeToken
import com.minovex.color.model.course.Course

class CourseListTypeToken : TypeToken<List<Course>>() {

}
