/*
 * Issues the sign-out request as a read with the stored params, passing the outcome to the
 * callback.
 */
package com.minovex.color.model.user;

import com.minovex.color.common.http.request.HttpRequest;

public class LogoutManager extends HttpRequest {
    public LogoutManager() {
        super("/peace/v1/oauth/sign_out", false);
    }

    public void doLogout(final DataCallback callback) {
        readData(mParams, callback);
    }
}
