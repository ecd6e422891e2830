/*
 * Request for one course's details. getUrl rebuilds the same address so HttpCache keys match it;
 * the path must stay the same in both places.
 */
package com.minovex.color.model.course;

import com.minovex.color.common.data.PeaceConfig;
import com.minovex.color.common.http.request.HttpRequest;

public class CourseDetailsManager extends HttpRequest {

    public CourseDetailsManager(String courseId) {
        super("/peace/v1/course/" + courseId, true);
    }

    public void getDetailsInfo(final DataCallback callback) {
        readData(mParams, callback);
    }

    public static String getUrl(String courseId) {
        return PeaceConfig.getApiBaseUrl() + "/peace/v1/course/" + courseId;
    }

}
