/*
 * A button with a band of light that sweeps across it. A background thread sleeps for delay ms and
 * posts a redraw. Each onDraw shifts a rotated gradient by step, paints it over the button and
 * picks the next delay. The thread is started on the first size change, and its loop ends once the
 * view is detached or the animation is disabled.
 */
package com.minovex.color.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

/**
 * 光泽度动画
 */
@SuppressLint("DrawAllocation")
public class SlideShineButton extends Button {
	private Paint paint;
	private Matrix matrix;
	private LinearGradient gradient;
	/**
	 * Thread that drives the redraws; a new one is started only in onSizeChanged, and only while
	 * this field is null.
	 */
	private ShineThread shineThread;
	private boolean attached;
	private float width;

	// 在x方向上的偏移量 值
	private int offset = 0;
	/**
	 * Pixels moved per frame: a twentieth of the width.
	 */
	private int step = 0;
	// 延时
	private int delay = 20;
	private boolean enabled = true;

	public SlideShineButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlideShineButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		matrix = new Matrix();
		paint = new Paint();
		// 抗锯齿
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (enabled) {
			// 对这个移动的设置
			matrix.setTranslate(offset, 0);
			// 旋转40度
			matrix.preRotate(40);
			// 把矩阵设置给渐变
			gradient.setLocalMatrix(matrix);
			// 画笔工具对象drawPaint()，把画笔画到画布上
			canvas.drawPaint(paint);
			offset += step;
			// 越界后从头开始，并等待更长时间
			if (offset > width * 6.0F / 5.0F) {
				offset = 0;
				delay = 2000;
			} else {
				delay = 20;
			}
		} else {
			return;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.attached = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.attached = false;
		// Cleared so a later size change can start a new thread; the old one leaves its loop after
		// its current sleep.
		this.shineThread = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (this.shineThread == null) {
			setupGradient();
			// 启动这个线程
			this.shineThread = new ShineThread();
			this.shineThread.start();
		}
	}

	private class ShineThread extends Thread {
		@Override
		public void run() {
			Log.d("SlideShineButton", "UpdateThread Start");
			try {
				while (attached && enabled) {
					sleep(delay);
					postInvalidate();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.d("SlideShineButton", "UpdateThread Destroy");
		}
	}

	private void setupGradient() {
		width = getWidth();
		step = getWidth() / 20;
		// 用于定义的颜色的渐变
		// colors参数 决定渐变的颜色
		// pos参数 0~1的数字序列 定义颜色渐变的百分比
		gradient = new LinearGradient(-width / 4, 0, 0, 0,
			// 起始颜色、中间颜色、结束颜色
				new int[]{0x00FAFAFA, 0x80FAFAFA, 0x00FAFAFA},
				// 3个float分别设置为0 0.5 1
				new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);

		// The gradient spans a quarter of the width to the left of x = 0 and is brightest in its
		// middle at half alpha. CLAMP keeps everything outside it transparent, and the matrix in
		// onDraw moves and rotates it.
		paint.setShader(gradient);
	}

	/**
	 *
	 * @param enabled 是否开启 渐变动画
	 */
	public void setEnableAnim(boolean enabled) {
		this.enabled = enabled;
	}
}
