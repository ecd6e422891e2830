/*
 * A round play/pause button: a white inner circle with a play or pause icon, surrounded by
 * translucent rings whose radii are animated. A release toggles playing, which either grows the
 * rings to their rest radii and then sets them breathing, or shrinks them to their pressed radii.
 * Every animator calls postInvalidate, so onDraw follows the current radii. The rings are built in
 * onLayout once the view has a size, and touches are handled only after setTouchable(true).
 */
package com.minovex.color.common.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.minovex.color.R;
import com.minovex.color.common.model.SimpleAnimationListener;

import java.util.ArrayList;
import java.util.List;

public class PlayButton extends View {

	/**
	 * Colour of every ring: white at low alpha. The rings are concentric filled circles, so
	 * overlaps get brighter toward the centre.
	 */
	private final int ringColor = Color.parseColor("#26FFFFFF");
	private Paint paint;
	private int centerX, centerY;
	private List<Dot> dots;
	private boolean pressed, playing, touchable;
	private PlayButtonListener listener;
	/**
	 * Number of rings; computeX splits the space between the inner circle and the view edge into
	 * this many equal bands.
	 */
	private int dotCount = 3;
	/**
	 * Radius of the white inner circle, and also the starting radius of every ring.
	 */
	private float innerRadius;
	private Bitmap playBitmap, pauseBitmap;

	public PlayButton(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		playBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_play);
		pauseBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_pause);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		innerRadius = context.getResources().getDimension(R.dimen.session_details_btn_inner_wh);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;

		// Rings are created once, and only after the view has a size, because each Dot derives its
		// radii from getWidth() when constructed. An empty list left by an early startAnimation is
		// filled here too.
		if (centerX > 0 && centerY > 0 && (dots == null || dots.isEmpty())) {
			dots = new ArrayList<>();
			for (int i = 0; i < dotCount; i++) {
				dots.add(new Dot(i));
			}
		}
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		//background
		paint.setColor(ringColor);
		// Each dot's currentX is used as a ring radius. There are none before a layout with a size.
		if (dots != null) {
			for (Dot dot : dots) {
				canvas.drawCircle(centerX, centerY, dot.currentX, paint);
			}
		}

		//bg icon
		paint.setColor(Color.WHITE);
		if (pressed) {
			// The pressed state dims the inner circle to 60% alpha (153).
			paint.setAlpha((int) (255 * 0.6));
		} else {
			paint.setAlpha(255);
		}
		canvas.drawCircle(centerX, centerY, innerRadius, paint);

		// Alpha goes back to opaque so the icon is not dimmed along with the circle.
		if (pressed) {
			paint.setAlpha(255);
		}

		if (playing) {
			canvas.drawBitmap(pauseBitmap,
				centerX - pauseBitmap.getWidth() / 2,
				centerY - pauseBitmap.getHeight() / 2,
				paint);
		} else {
			canvas.drawBitmap(playBitmap,
				centerX - playBitmap.getWidth() / 2,
				centerY - playBitmap.getHeight() / 2,
				paint);
		}
	}

	public void startAnimation() {

		// If called before layout, this list stays empty until onLayout creates the rings.
		if (dots == null) {
			dots = new ArrayList<>();
		}

		playing = true;
		for (int i = 0; i < dots.size(); i++) {
			Dot dot = dots.get(i);

			// Only the last ring gets the end listener. Its rest animation is the longest (400,
			// 700 and 1000 ms for three rings), so all rings start breathing together once every
			// ring has reached rest, and only if still playing.
			ValueAnimator animator = dot.animateToRest(i == dots.size() - 1 ? new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (playing) {
						for (int j = 0; j < dots.size(); j++) {
							Dot sDot = dots.get(j);
							sDot.startBreathing().start();
						}
					}
				}
			} : null);

			animator.start();
		}
	}

	public void stopAnimation(SimpleAnimationListener listener) {
		playing = false;
		if (dots != null) {
			for (int i = 0; i < dots.size(); i++) {
				Dot dot = dots.get(i);
				// Shrink durations are 400, 600 and 800 ms for three rings, so the caller's
				// listener, attached to the last ring, fires when all of them have finished.
				ValueAnimator animator = dot.animateToPressed(i == dots.size() - 1 ? listener : null);
				animator.start();
			}
		}
	}

	public void reset() {
		listener = null;
		if (dots != null) {
			for (int i = 0; i < dots.size(); i++) {
				Dot dot = dots.get(i);
				// Animations stop where they are: the radii keep their current values and no
				// further redraw is posted.
				dot.cancelAnimation();
			}
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Returning false lets the gesture go to other views.
		if (!touchable) return false;

		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				pressed = true;
				invalidate();
				break;

			case MotionEvent.ACTION_UP:
				pressed = false;
				break;

			case MotionEvent.ACTION_CANCEL:
				pressed = false;
				break;
		}

		// The toggle happens on release only. The following startAnimation or stopAnimation drives
		// the redraws, and the listener sees the new playing state.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			playing = !playing;
			if (playing) {
				startAnimation();
			} else {
				stopAnimation(null);
			}

			if (listener != null) {
				listener.onPlayToggled(this);
			}
		}

		return true;
	}

	public void setListener(PlayButtonListener listener) {
		this.listener = listener;
	}

	public interface PlayButtonListener {
		void onPlayToggled(PlayButton button);
	}

	/**
	 * One ring. currentX is its radius as drawn; restX, spreadX and pressedX are its target radii,
	 * fixed when the ring is built.
	 */
	private class Dot {
		int index;
		float currentX, restX, spreadX, pressedX;
		ValueAnimator animator;

		public Dot(int index) {
			this.index = index;
			currentX = innerRadius;
			restX = computeX(this.index);
			//display 位移的动画 休息 （静态） 按下（静态）
			pressedX = innerRadius + (restX - innerRadius) / (2.7f);
			//动态的时候 会有像素扩散的动画
			// 每个像素点都会 变大 收缩
			if (index == 0) {
				// E.g. width 300 and inner radius 60 give rest radii 90, 120 and 150. Ring 0 then
				// has pressedX ≈ 71.1 and spreadX ≈ 69.4, and ring 1 has spreadX = 105, half way
				// between ring 0's rest radius and its own.
				spreadX = innerRadius + (restX - pressedX) / 2;
			} else {
				spreadX = computeX(index - 1) + (restX - computeX(index - 1)) / 2;
			}
		}

		/**
		 * Rest radius of ring index: the inner radius plus index + 1 equal bands of the space out
		 * to half the view's width. It reads getWidth(), so it depends on the view having been
		 * laid out.
		 */
		private float computeX(int index) {
			// Radius + (index + 1) * average x
			return innerRadius + (index + 1) * ((getWidth() / 2 - innerRadius) / dotCount);
		}

		public ValueAnimator animateToRest(Animator.AnimatorListener listener) {
			cancelAnimation();

			// Each animation starts from the current radius, so a cancelled animation is continued
			// smoothly from where it stopped.
			animator = ValueAnimator.ofFloat(currentX, restX);
			animator.addUpdateListener(animation -> {
				currentX = (float) animation.getAnimatedValue();
				postInvalidate();
			});
			if (listener != null) animator.addListener(listener);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.setDuration(index * 300 + 400);
			return animator;
		}

		public ValueAnimator startBreathing() {
			cancelAnimation();
			animator = ValueAnimator.ofFloat(currentX, spreadX);
			animator.addUpdateListener(animation -> {
				// 当前的动画的值
				currentX = (float) animation.getAnimatedValue();
				postInvalidate();
			});
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			// Ring 1 breathes for 1800 ms with no delay. The others breathe for 1500 ms after a
			// delay of 800 ms (ring 0) or 1400 ms (ring 2), so the rings pulse out of step,
			// reversing forever between their rest and spread radii.
			animator.setDuration((index == 1 ? 300 : 0) + 1500);
			animator.setStartDelay(index == 1 ? 0 : index * 300 + 800);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.setRepeatMode(ValueAnimator.REVERSE);
			return animator;
		}

		public ValueAnimator animateToPressed(Animator.AnimatorListener listener) {
			cancelAnimation();

			animator = ValueAnimator.ofFloat(currentX, pressedX);
			animator.addUpdateListener(animation -> {
				currentX = (float) animation.getAnimatedValue();
				postInvalidate();
			});
			if (listener != null) animator.addListener(listener);
			// 动画差值器
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.setDuration(index * 200 + 400);
			return animator;
		}

		/**
		 * The listeners are removed before cancel(), so an attached end listener receives no end
		 * callback from the cancel.
		 */
		private void cancelAnimation() {
			if (animator != null) {
				animator.removeAllUpdateListeners();
				animator.removeAllListeners();
				animator.cancel();
				animator = null;
			}
		}
	}

}
