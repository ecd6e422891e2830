/*
 * A TextView that centres its text and right drawable together as one block. onLayout measures the
 * text and uses right padding to shrink the text area to the block's width. onDraw then shifts the
 * canvas right by half the leftover space.
 */
package com.minovex.color.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * android 原生textView的compoundDrawableRight摆放规则，是根据其文字长度决定。
 * 假如textView文字长度，在其大容器（xml的布局长度和父布局的测量长度）是在中间，其drawableRight在大容器的最右边。
 * 本组件的需求是要实现文字与drawableRight整体居中布局
 */
public class RightDrawableTextView extends TextView {

	private float textWidth;
	private float contentWidth;// 文字和图标的总长度
	private Drawable[] compoundDrawables;

	public RightDrawableTextView(Context context) {
		super(context);
		cacheCompoundDrawables();
	}

	public RightDrawableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cacheCompoundDrawables();
	}

	public RightDrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		cacheCompoundDrawables();
	}

	private void cacheCompoundDrawables() {
		// Cached at construction and again at each layout, so compound drawables set later are
		// seen by onLayout. Index 2 is the right drawable (left, top, right, bottom).
		compoundDrawables = getCompoundDrawables();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		cacheCompoundDrawables();
		textWidth = getPaint().measureText(getText().toString());
		Drawable drawableRight = compoundDrawables[2];
		int width = getWidth();
		if (null != drawableRight) {
			int drawableRightIntrinsicWidth = drawableRight.getIntrinsicWidth();
			int compoundDrawablePadding = getCompoundDrawablePadding();//附加宽度
			contentWidth = textWidth + drawableRightIntrinsicWidth + compoundDrawablePadding;
			// E.g. width 300, text 100, drawable 24 and padding 8 give a content width of 132, a
			// right padding of 168 and an onDraw shift of 84.
			int padding = (int) (width - contentWidth);
			setPadding(0, 0, padding, 0);
		}
	}

	public void setText(String text) {

		String oldText = getText().toString();
		// text must not be null. Identical text returns early, so no relayout is requested.
		if (text.equals(oldText)) {
			return;
		}

		super.setText(text);

		// The new layout pass reruns onLayout, which recomputes the widths for the new text.
		requestLayout();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.translate((getWidth() - contentWidth) / 2f, 0);
		super.onDraw(canvas);
	}
}
