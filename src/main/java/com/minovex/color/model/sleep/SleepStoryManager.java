/*
 * Fetches sleep stories from the topic endpoint by adding topic=sleepStory to the shared params
 * before readData.
 */
package com.minovex.color.model.sleep;

import com.minovex.color.common.http.request.HttpRequest;

public class SleepStoryManager extends HttpRequest {

    public SleepStoryManager() {
        super("/peace/v1/topic", true);
    }

    public void getStoryData(DataCallback callback) {
        mParams.put("topic", "sleepStory");
        readData(mParams, callback);
    }
}
