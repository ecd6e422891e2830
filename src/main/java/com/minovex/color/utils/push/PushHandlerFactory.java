/*
 * Maps a push "type" string to a new handler: "template_big_pic" gives the big-picture handler,
 * "template_small_pic" the plain one, and any other value null.
 */
package com.minovex.color.utils.push;

import android.support.annotation.Nullable;

public class PushHandlerFactory {

    @Nullable
    static BasePushHandler createHandler(String categoryName) {
        BasePushHandler handler = null;
        switch (categoryName) {
            case "template_big_pic":
                handler = new TemplateBigPicHandler();
                break;
            case "template_small_pic":
                handler = new TemplateSmallPicHandler();
                break;
            default:
        }
        return handler;
    }
}
