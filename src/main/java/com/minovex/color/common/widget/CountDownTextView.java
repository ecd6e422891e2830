/*
 * Shows a countdown as text that is redrawn about once a second from onDraw, while a Handler
 * runnable fires the finish event at the end time. setCountDownMS sets endTime and schedules
 * finishRunnable; pause stamps pauseTime and cancels that runnable; resume moves endTime forward
 * by the paused span and schedules it again. pauseTime > 0 serves as the paused flag for onDraw
 * and resume. Because finishRunnable also pauses, onDraw keeps drawing the stored "00:00:00" after
 * the finish.
 */
package com.minovex.color.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.minovex.color.utils.display.DensityUtils;
import com.minovex.color.utils.format.StringFormatUtils;

/**
 * 倒计时的文字。
 * <p>
 * 功能：
 * <p>
 * - 传入倒计时时长，精确到毫秒
 * - 开始时候显示的是本地剩余时间
 * - 时间到了之后显示“00:00:00”，同时结束事件触发
 * <p>
 * - 调用{@link #pause()}后不再更新时间
 * - 调用{@link #resume()}时候，校准本地时间。时间触顶之后触发结束事件
 */

public class CountDownTextView extends AppCompatTextView {

	/**
	 * 基本的文字
	 */
	private String text = "";

	/**
	 * 结束时间
	 */
	private long endTime;

	private long duration;
	/**
	 * 暂停时的时间戳
	 */
	private long pauseTime;

	private Rect textBounds;
	/**
	 * Draw origin of the text: textX centres it horizontally, and textY is the baseline that
	 * centres its bounds vertically.
	 */
	private int textX, textY;
	/**
	 * 事件回调
	 */
	private CountDownListener listener;
	private Handler handler = new Handler();
	private Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			// The finish task does nothing unless a positive duration was set; the listener, if
			// attached, is told.
			if (duration > 0) {
				pause();
				if (null != listener) {
					listener.onCountDownFinished();
				}
				text = "00:00:00";
				updateTextBounds(text);
				invalidate();
			}
		}
	};

	public CountDownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 以固定的示例文字测量大小
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is sized for a fixed sample string, so its width does not change as the
		// remaining time ticks down.
		updateTextBounds("10:10:10 left");
		setMeasuredDimension(
			textBounds.width() + DensityUtils.dpToPx(getContext(), 6.0F),
			textBounds.height()
		);
	}

	private void updateTextBounds(String text) {
		textBounds = new Rect();
		getPaint().getTextBounds(text, 0, text.length(), textBounds);

		// E.g. a 200 px wide view and 120 px wide text give textX = 40.
		textX = getWidth() / 2 - textBounds.width() / 2;
		textY = getHeight() / 2 + textBounds.height() / 2;
	}

	/**
	 * 设置倒计时
	 *
	 * @param millis 倒计时时长（毫秒）
	 */
	public void setCountDownMS(long millis) {
		duration = millis;
		endTime = System.currentTimeMillis() + duration;
		// A paused view stays paused, but its pause stamp restarts at now, so a later resume adds
		// only the time spent paused after this call.
		pauseTime = pauseTime > 0 ? System.currentTimeMillis() : 0;

		text = millis > 0 ? formatTime(duration) : "";

		updateTextBounds(text);
		// 主线程的事件
		handler.removeCallbacks(finishRunnable);
		handler.postDelayed(finishRunnable, duration);
		postInvalidate();
	}

	public void pause() {
		pauseTime = System.currentTimeMillis();
		handler.removeCallbacks(finishRunnable);
	}

	public void resume() {
		// 需要校准时间
		if (pauseTime > 0) {
			// Pushes the end back by the paused span. E.g. with an end of 5000, a pause at 1000
			// and a resume at 3000, the end becomes 7000 and the finish is posted 4000 ms later.
			endTime += System.currentTimeMillis() - pauseTime;
			pauseTime = 0;
			handler.removeCallbacks(finishRunnable);
			handler.postDelayed(finishRunnable, endTime - System.currentTimeMillis());
		}

		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 这里判断下是否是停止的，停止就不更新时间了。
		if (pauseTime > 0) {
			canvas.drawText(text, textX, textY, getPaint());
		} else {
			long now = System.currentTimeMillis();
			long diff = endTime - now;

			if (diff >= 0) {
				// 时间还有
				text = formatTime(diff);
				updateTextBounds(text);

				canvas.drawText(text, textX, textY, getPaint());
				// While running, each draw schedules the next one a second later, and this
				// self-posted redraw makes the text tick. Once the end has passed the loop stops,
				// and an empty string is drawn until finishRunnable sets the final text.
				postInvalidateDelayed(1000);
			} else {
				canvas.drawText("", textX, textY, getPaint());
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the pending finish task so it does not fire after the view leaves the window.
		handler.removeCallbacks(finishRunnable);
	}

	public void setCountDownListener(CountDownListener listener) {
		this.listener = listener;
	}

	/**
	 * @param millis 用于当前的剩余时间
	 *                  按时分秒倒计时
	 */
	private String formatTime(long millis) {
		return StringFormatUtils.formatDuration("%02d:%02d:%02d left", millis);
	}

	public interface CountDownListener {
		// 时间终止的事件
		void onCountDownFinished();
	}
}
