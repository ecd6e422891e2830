/*
 * Uploads the current user's meditation stats (total time, days in a row, completed session count)
 * as a JSON body to the per-user status endpoint.
 */
package com.minovex.color.model.me;

import android.text.TextUtils;

import com.minovex.color.common.http.request.HttpRequest;
import com.minovex.color.common.model.MeditationAnalyzeData;
import com.minovex.color.model.user.UserProxy;

import org.json.JSONObject;

public class StatusManager extends HttpRequest {

    public StatusManager() {
        // The path takes the user id at construction. doRequest rechecks the id at call time and
        // sends nothing when it is empty.
        super("/peace/v1/user/" + UserProxy.getInstance().getUserId() + "/status", false);
    }

    public void doRequest(MeditationAnalyzeData data) {
        doRequest(data, null);
    }

    public void doRequest(MeditationAnalyzeData data, DataCallback dataCallback) {
        String userId = UserProxy.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            // todayTime is always sent as 0, whatever data holds.
            jsonObject.put("todayTime", 0);
            jsonObject.put("totalTime", data.getTotalTime());
            jsonObject.put("daysInRow", data.getDaysInRow());
            jsonObject.put("complatedSessionCount", data.getComplatedSessionCount());

            writeData(jsonObject.toString(), dataCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
