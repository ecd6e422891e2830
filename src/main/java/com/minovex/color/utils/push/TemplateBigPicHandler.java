/*
 * Handles "template_big_pic" payloads. It accepts a payload only when both title and body are
 * non-empty, then posts an expanded big-picture notification from the fields BasePushHandler
 * filled in.
 */
package com.minovex.color.utils.push;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Map;

public class TemplateBigPicHandler extends BasePushHandler {

    private String titleKey = "title";
    private String bodyKey = "body";

    @Override
    public boolean isValid(@NonNull Map<String, String> data) {
        return !TextUtils.isEmpty(data.get(titleKey)) && !TextUtils.isEmpty(data.get(bodyKey));
    }

    @Override
    public void show(Context context, @NonNull Map<String, String> data) {
        showNotification(context);
    }

    @Override
    public void logReceived(@NonNull Map<String, String> data) {
        android.util.Log.i("BasePushHandler", "Receive audio push data :" + data);
    }

    public void showNotification(Context context) {
        // Fixed id 10001, so each new payload of this kind replaces the previous notification.
        new PushNotifier(context).sendBigPictureNotification(10001, title, body, imageUrl, routerUrl,
                "operation");
    }
}
