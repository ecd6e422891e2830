/*
 * Reports a user's session progress to the server as a JSON body. The endpoint path is fixed with
 * the user id when the object is constructed.
 */
package com.minovex.color.model.course;

import android.text.TextUtils;

import com.minovex.color.common.http.request.HttpRequest;
import com.minovex.color.model.user.UserProxy;

import org.json.JSONObject;

public class CourseProgressManager extends HttpRequest {
    public CourseProgressManager() {
        super("/peace/v1/user/" + UserProxy.getInstance().getUserId() + "/progress", false);
    }

    /**
     * Sends with no callback.
     */
    public void doRequest(Course course, String sessionId, boolean isFinished, String audioType) {
        this.doRequest(course, sessionId, isFinished, audioType, null);
    }

    /**
     * Nothing is sent when there is no user id at call time. Otherwise the course type and id,
     * session id, audio type and finished flag are written. Any exception is logged and the call
     * returns quietly.
     */
    public void doRequest(Course course, String sessionId, boolean isFinished, String audioType, DataCallback callback) {
        String uid = UserProxy.getInstance().getUserId();
        if(TextUtils.isEmpty(uid)){
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("type", course.getType());
            params.put("courseId", course.getId());
            params.put("sessionId", sessionId);
            params.put("audioType", audioType);
            params.put("isFinished", isFinished);

            writeData(params.toString(),callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
