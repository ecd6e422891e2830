/*
 * Draws an image span centred vertically on the line's text instead of resting on the baseline.
 */
package com.minovex.color.common.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable d) {
        super(d);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
        // The text's vertical centre is the midpoint of y+ascent and y+descent, and subtracting
        // half the drawable's bottom centres the image on it. Example: y=100, ascent=-40,
        // descent=10 and bottom=20 give (10+200-40)/2-10 = 75.
        int transY = (fmPaint.descent + y + y + fmPaint.ascent) / 2 - drawable.getBounds().bottom / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
