/*
 * Request bound to the "/peace/v1/home" path, whose getData sends the stored parameters through
 * readData to the callback.
 */
package com.minovex.color.model.home;

import com.minovex.color.common.http.request.HttpRequest;

public class HomeManager extends HttpRequest {
    public HomeManager() {
        super("/peace/v1/home", true);
    }

    public void getData(HttpRequest.DataCallback callback) {
        readData(mParams, callback);
    }
}
