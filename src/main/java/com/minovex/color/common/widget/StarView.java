/*
 * A star rating bar that draws count stars from two bitmaps: filled for the first selectedCount
 * stars and empty for the rest. Releasing a touch sets selectedCount from the x position and
 * notifies the listener. When playing, each onDraw starts a short fade on the last filled star.
 * The fade's end advances selectedCount by one after 150 ms and redraws, so the stars fill one by
 * one and then start over.
 */
package com.minovex.color.common.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.minovex.color.R;
import com.minovex.color.utils.display.DensityUtils;

/**
 * 评论的星级系统。
 */
public class StarView extends View {
	private int spacing;
	private int count;
	private int starWidth;
	private Bitmap filledBitmap, emptyBitmap;
	private Paint paint, highlightPaint;
	private int selectedCount;
	private boolean playing;
	private ValueAnimator highlightAnimator;
	private OnStarSelectedListener listener;
	private boolean enabled = true;

	public StarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public StarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StarView);
		if (null != typedArray) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

			// Count defaults to 5 and spacing to 10dp.
			playing = typedArray.getBoolean(R.styleable.StarView_animate, false);

			count = typedArray.getInt(R.styleable.StarView_starCount, 5);

			//星星间距
			spacing = (int) typedArray.getDimension(R.styleable.StarView_spacing, DensityUtils.dpToPx(context, 10.0F));

			filledBitmap = BitmapFactory.decodeResource(context.getResources(), typedArray.getResourceId(R.styleable.StarView_filledStar, -1));
			emptyBitmap = BitmapFactory.decodeResource(context.getResources(), typedArray.getResourceId(R.styleable.StarView_emptyStar, -1));

			// starWidth comes from the filled bitmap alone. Without both bitmaps the view measures
			// normally and draws nothing.
			if (filledBitmap != null && emptyBitmap != null) {
				starWidth = filledBitmap.getWidth();
			}
			typedArray.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (filledBitmap != null && emptyBitmap != null) {
			// E.g. 5 stars 40 px wide with 10 px spacing measure 5·40 + 4·10 = 240 px.
			setMeasuredDimension(starWidth * count + spacing * (count - 1), filledBitmap.getHeight());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (filledBitmap == null || emptyBitmap == null) return;

		for (int i = 0; i < count; i++) {
			Paint targetPaint = paint;

			if (i == selectedCount - 1) {
				// The last selected star gets the empty bitmap underneath and the filled one drawn
				// in highlightPaint on top, so its fade shows over the empty star.
				canvas.drawBitmap(emptyBitmap, starWidth * i + spacing * i, 0, paint);
				targetPaint = highlightPaint;
			}

			canvas.drawBitmap(
				i < selectedCount ? filledBitmap : emptyBitmap,
				starWidth * i + spacing * i,
				0,
				targetPaint
			);
		}

		if (playing) {
			startHighlightAnimation();
		}
	}

	private void startHighlightAnimation() {
		if (highlightAnimator == null) {
			// Only one highlight runs at a time. The redraws posted by its own updates call back
			// here but find the animator set, until the end task clears it.
			highlightAnimator = ValueAnimator.ofInt(150, 255);
			highlightAnimator.setDuration(150);
			highlightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					highlightPaint.setAlpha((int) animation.getAnimatedValue());
					postInvalidate();
				}
			});
			highlightAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					postDelayed(new Runnable() {
						@Override
						public void run() {
							selectedCount = selectedCount + 1;
							// Past the last star the count wraps to 0; with count 5 it goes 5, 6,
							// then 0, so the next round starts with no star filled.
							selectedCount = selectedCount > count ? 0 : selectedCount;
							highlightAnimator = null;
							postInvalidate();
						}
					}, 150);
				}

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});

			highlightAnimator.start();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enabled) {
			// Touches are consumed while disabled, so they go no further.
			return true;
		}
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			// With 40 px stars and 10 px spacing, a release at x = 95 gives 95 / 50 = 1, so 2
			// stars. A release past either edge keeps the count within 1 to count.
			selectedCount = Math.max(1, Math.min(count, (int) (event.getX() / (starWidth + spacing)) + 1));

			if (!playing) postInvalidate();

			if (null != listener) {
				listener.onStarSelected(selectedCount);
			}
		}
		return true;
	}

	public void setPlaying(boolean playing) {
		boolean wasPlaying = this.playing;
		this.playing = playing;
		// Only a switch from off to on posts a redraw, which starts the loop. Switching off lets a
		// running highlight finish, and that highlight still advances the count once.
		if (!wasPlaying && this.playing) {
			postInvalidate();
		}
	}

	public void setCurrentStarCount(int selectedCount) {
		// Values above count fill every star, and 0 or less fill none.
		this.selectedCount = selectedCount;
		invalidate();
	}

	/**
	 * @param listener 设置星星的回调事件
	 */
	public void setOnItemSelectedListener(OnStarSelectedListener listener) {
		this.listener = listener;
	}

	public interface OnStarSelectedListener {
		void onStarSelected(int position);
	}
}
