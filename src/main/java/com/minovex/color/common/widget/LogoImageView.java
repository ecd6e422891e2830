/*
 * An image view that draws the bitmap given to setImageBitmap itself, unscaled at the top-left, on
 * top of whatever the image view draws.
 */
package com.minovex.color.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class LogoImageView extends AppCompatImageView {

	private Bitmap logoBitmap;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LogoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// The bitmap is kept here and not passed to the superclass, so the image view's own
		// scaling and drawable are not used for it.
		this.logoBitmap = bm;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (null != logoBitmap) {
			canvas.drawBitmap(logoBitmap, 0, 0, paint);
		}
	}
}
