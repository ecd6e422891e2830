/*
 * Caps a RecyclerView's height at the screen height minus 167dp. The cap is computed once when the
 * instance is created, from the application context.
 */
package com.minovex.color.common.widget.recycler;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.minovex.color.App;
import com.minovex.color.utils.display.DensityUtils;
import com.minovex.color.utils.display.ScreenUtils;

public class MaxHeightRecyclerView extends RecyclerView {

    int maxHeight = ScreenUtils.getScreenHeight(App.appContext) - DensityUtils.dpToPx(App.appContext,167);

    public MaxHeightRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The incoming height spec is replaced, whatever its mode, with AT_MOST. The list can
        // still be shorter when its content is smaller. Example: 1920px screen at density 3 gives
        // 1920 − 501 = 1419px.
        heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }
}
