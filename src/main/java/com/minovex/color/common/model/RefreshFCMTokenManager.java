/*
 * Registers the device's FCM token with the server by form-posting the token, the default time
 * zone ID such as "Europe/Berlin" and the language code such as "de" to /peace/v1/fcm/registToken.
 */
package com.minovex.color.common.model;

import com.minovex.color.common.http.request.HttpRequest;

import java.util.Locale;
import java.util.TimeZone;

public class RefreshFCMTokenManager extends HttpRequest {

    private static final String API_NAME = "/fcm/registToken";

    public RefreshFCMTokenManager() {
        super("/peace/v1/fcm/registToken");
    }

    /**
     * 注册鉴权用户的token
     *
     * @param token    fcm server的token信息
     * @param callback 回调信息
     */
    public void refreshFCMToken(String token, DataCallback callback) {

        // The inherited mParams is reused, so a second call on the same instance overwrites these
        // three keys.
        mParams.put("token", token);
        mParams.put("timezone", TimeZone.getDefault().getID());
        mParams.put("language", Locale.getDefault().getLanguage());

        writeData(mParams, callback);
    }
}
