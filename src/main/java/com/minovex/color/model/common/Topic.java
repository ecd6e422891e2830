/*
 * Read-only view of an item shown in home lists: thumbnail URL, name, category, download state and
 * placeholder.
 */
package com.minovex.color.model.common;

import android.graphics.drawable.Drawable;

public interface Topic {
    String getSquareImgThumbnailUrl();

    String getName();

    boolean isDownloaded();

    String getCategoryName();

    Drawable getPlaceHolderDrawable();
}
