/*
 * Reads the given user's ongoing courses from the per-user endpoint, passing whatever mParams
 * already holds.
 */
package com.minovex.color.model.me;

import com.minovex.color.common.http.request.HttpRequest;

public class OnGoingManager extends HttpRequest {

    public OnGoingManager(String userId) {
        super("/peace/v1/user/" + userId +"/ongoing", false);
    }

    public void getData(DataCallback callback) {
        readData(mParams, callback);
    }
}
