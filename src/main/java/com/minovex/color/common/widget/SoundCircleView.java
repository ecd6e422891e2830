/*
 * A circular image view that draws a mask bitmap centred over the image unless
 * setDrawBitmap(false) turns it off.
 */
package com.minovex.color.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.minovex.color.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class SoundCircleView extends CircleImageView {

	private Bitmap maskBitmap;
	private Paint paint;
	private boolean drawMask = true;

	public SoundCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskBitmap = BitmapFactory
			.decodeResource(context.getResources(),
				R.drawable.item_sound_list_mask);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public void setDrawBitmap(boolean drawMask) {
		this.drawMask = drawMask;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawMask) {
			// E.g. a 100 px view and a 60 px mask put the mask at 20, 20.
			canvas.drawBitmap(maskBitmap,
				(getWidth() - maskBitmap.getWidth()) / 2,
				(getHeight() - maskBitmap.getHeight()) / 2,
				paint);
		}
	}
}
