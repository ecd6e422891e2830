/*
 * A ListView that measures itself at the full height of its rows instead of scrolling within a
 * bounded height.
 */
package com.minovex.color.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class CustomListView extends ListView {
	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// 用最大高度测量，使列表完全展开
		int expandSpec = View.MeasureSpec.makeMeasureSpec(
			Integer.MAX_VALUE >> 2,
			View.MeasureSpec.AT_MOST
		);
		// The size is shifted right by 2 because MeasureSpec keeps the mode in the top two bits,
		// so this is the largest size it can carry.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
