/*
 * Fetches a user's course history from the per-user history endpoint, sending the current time in
 * whole seconds as lastTimestamp.
 */
package com.minovex.color.model.me;

import com.minovex.color.common.http.request.HttpRequest;

public class HistoryManager extends HttpRequest {

    public HistoryManager(String userId) {
        super("/peace/v1/user/" + userId +"/history", false);
    }

    public void getHistoryData(DataCallback callback) {
        long time = System.currentTimeMillis() / 1000;
        mParams.put("lastTimestamp", String.valueOf(time));
        readData(mParams, callback);
    }
}
