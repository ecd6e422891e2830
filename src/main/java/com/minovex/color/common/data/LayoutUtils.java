/*
 * Static view helpers that build a resized-image URL, scroll a list back to its top, and detect
 * the default locale's layout direction to pin a view to the parent's left edge in right-to-left
 * locales.
 */
package com.minovex.color.common.data;

import android.os.Build;
import android.support.v4.text.TextUtilsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.minovex.color.utils.format.StringFormatUtils;

import java.util.Locale;

public class LayoutUtils {

    /**
     * @param url http://host.example/c96b35e61914c8702fc86c1ac4096aa8.jpg
     * @return http://host.example/imageView/crop/w/h/c96b35e61914c8702fc86c1ac4096aa8.jpg
     */
    public static String getCropUrl(String url, int width, int height) {
        // Blank URLs, URLs not starting with http, and a non-positive width are returned
        // unchanged; height is not checked.
        if (StringFormatUtils.isBlank(url) || !url.startsWith("http") ||
            width <= 0) {
            return url;
        }
        // For width 100 and height 50, part 0 (scheme) and part 2 (host, with any port) are kept,
        // '/imageView/crop/100/50/' is inserted, and the parts from index 3 follow, so a path
        // a/b.jpg becomes /imageView/crop/100/50/a/b.jpg.
        String[] arr = url.split("/");
        StringBuilder sb = new StringBuilder();
        sb.append(arr[0]).append("//").append(arr[2]).append("/imageView/crop/");
        sb.append(width).append("/").append(height).append("/");
        for (int k = 3; k < arr.length; k++) {
            sb.append(arr[k]);
            if (k < arr.length - 1) {
                sb.append("/");
            }
        }
        return sb.toString();
    }

    public static boolean scrollToTop(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        // Returns true only when a scroll was started; if position 0 is already the first visible
        // item it returns false. The cast requires a LinearLayoutManager or a subclass.
        if (firstVisibleItem != 0) {
            recyclerView.smoothScrollToPosition(0);
            return true;
        } else {
            return false;
        }
    }

    public static boolean isRtl() {
        int dir = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault());
        return dir == View.LAYOUT_DIRECTION_RTL;
    }

    public static void alignToStart(View view) {
        // Left-to-right locales keep the view's existing alignment; in RTL the view's
        // RelativeLayout params are switched to the parent's left edge.
        if (!isRtl() || view == null) return;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // removeRule exists only from API 17, so on older versions the left rule is added without
        // removing the right one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        view.setLayoutParams(layoutParams);
    }
}
