package com.minovex.color.utils.display;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for the context's screen density.
 */
public class DensityUtils {

    /**
     * Rounded to the nearest pixel, e.g. 10dp at density 3 gives 30px.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
