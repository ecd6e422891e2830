/*
 * Base for push handlers: handle() copies the "title", "body", "image" and "routerURL" entries
 * into shared fields, logs the payload, and calls show() only when the subclass's isValid()
 * accepts it. Subclasses read those fields in show(). Missing title, body and image become empty
 * strings, while routerUrl stays null.
 */
package com.minovex.color.utils.push;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Map;

public abstract class BasePushHandler {
    protected String title;
    protected String body;
    protected String imageUrl;
    protected String routerUrl;

    public BasePushHandler() {}

    public void handle(Context context, Map<String, String> data) {
        // Null or empty payloads return before any field is set, so nothing is logged or shown.
        if (data == null || data.size() == 0) {
            return;
        }

        title = data.get("title");
        body = data.get("body");
        imageUrl = data.get("image");
        routerUrl = data.get("routerURL");

        if (title == null) {
            title = "";
        }
        if (body == null) {
            body = "";
        }
        if (imageUrl == null) {
            imageUrl = "";
        }

        logReceived(data);
        if (isValid(data)) {
            show(context, data);
        }
    }

    public abstract boolean isValid(@NonNull Map<String, String> data);

    public abstract void show(Context context, @NonNull Map<String, String> data);

    public abstract void logReceived(@NonNull Map<String, String> data);
}
