/*
 * A check box drawn by hand. When checked it paints a white circle and a full arc in arcPaint;
 * otherwise it draws the unchecked bitmap at the top-left. The standard check box drawing is then
 * laid on top.
 */
package com.minovex.color.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GuideCheckBox extends AppCompatCheckBox {

	private Paint paint;
	private Paint arcPaint;
	//线宽
	private int strokeWidth;
	private Bitmap uncheckedBitmap;
	private RectF bounds;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The arc rectangle is inset by half the stroke width so a stroke of that width stays
		// inside the view.
		bounds = new RectF(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Asks for a redraw on every touch event, before the check box itself handles the event.
		invalidate();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isChecked()) {
			paint.setColor(Color.WHITE);
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
			canvas.drawArc(bounds, 0, 360, true, arcPaint);
		} else {
			canvas.drawBitmap(uncheckedBitmap, 0, 0, paint);
		}
		super.onDraw(canvas);
	}

	public GuideCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
