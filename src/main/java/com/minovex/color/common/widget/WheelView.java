/*
 * Vertical scroll picker for session rows. setItems pads the list with offset blank entries at
 * each end and builds one centred TextView row per entry. The first row built sets the row height,
 * and the picker sizes itself to offset*2+1 rows. While scrolling, onScrollChanged restyles the
 * nearest row through refreshItemView and highlightItem. When the finger lifts, scrollTask polls
 * scrollY until it stops, snaps to the nearest row and reports the choice through notifySelected
 * to the listener. setOffset has to come before setItems, because padding and row count read
 * offset.
 */
package com.minovex.color.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minovex.color.R;
import com.minovex.color.model.course.AudioV2Model;
import com.minovex.color.utils.display.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件
 */
public class WheelView extends ScrollView {

    public static final String TAG = "WheelView";
    private Context context;
    private LinearLayout itemContainer;
    private List<AudioV2Model.FBean.SessionBean> items;
    /**
     * Index into the padded list, not the caller's list. The real item index is currentIndex -
     * offset, and the default of 1 matches the default offset of 1.
     */
    private int currentIndex = 1;//选中的索引
    private int viewWidth;
    /**
     * Stays 0 until createItemView measures the first row. All scroll arithmetic divides by it, so
     * items must be set before any scroll check runs.
     */
    private int itemHeight = 0;
    /**
     * Milliseconds between scroll polls, used by startScrollerTask, scrollTask and setSelection's
     * delay value.
     */
    private int scrollCheckDelay = 50;
    private int offset = 1; // 偏移量（需要在最前面和最后面补全）
    private int visibleCount;
    private Runnable scrollTask;
    /**
     * scrollY seen at the previous poll. Two equal readings in a row mean scrolling has stopped.
     */
    private int lastScrollY;
    private OnWheelViewListener listener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private List<AudioV2Model.FBean.SessionBean> getItems() {
        return items;
    }

    public void setItems(List<AudioV2Model.FBean.SessionBean> list) {
        if (null == items) {
            items = new ArrayList<>();
        }

        if(itemContainer != null){
            itemContainer.removeAllViews();
        }
        items.clear();
        items.addAll(list);
        // Each pass adds one blank entry at both ends. For offset 1 and [A, B] the list becomes
        // [blank, A, B, blank].
        for (int i = 0; i < offset; i++) { // 前面和后面补全
            items.add(0, new AudioV2Model.FBean.SessionBean());
            items.add(new AudioV2Model.FBean.SessionBean());
        }

        buildItemViews();
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Moves the selection to the first real row. Call it before setItems, since padding and
     * visible height use the new offset.
     */
    public void setOffset(int offset) {
        this.offset = offset;
        currentIndex = offset;
    }

    /**
     * Includes the blank padding entries.
     */
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    private void init(Context context) {
        this.context = context;
        setOverScrollMode(OVER_SCROLL_NEVER);
        this.setVerticalScrollBarEnabled(false);
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        // The LinearLayout is the ScrollView's single child, and every row goes into it.
        this.addView(itemContainer);

        // 滚动监听器
        scrollTask = new Runnable() {
            @Override
            public void run() {
                int scrollY = getScrollY();
                // Snaps to the nearest row boundary. Example with itemHeight 60 and offset 1: a
                // stop at 130 gives remainder 10 and quotient 2, so the wheel scrolls back to 120
                // and currentIndex becomes 3. A stop at 160 (remainder 40 ≥ 30) scrolls on to 180
                // and currentIndex becomes 4.
                if (lastScrollY - scrollY == 0) { //如果相差为0，说明已经停下来
                    final int remainder = lastScrollY % itemHeight;
                    final int quotient = lastScrollY / itemHeight;
                    if (remainder == 0) {
                        currentIndex = quotient + offset;
                        notifySelected();
                    } else {
                        if (remainder >= itemHeight / 2) {
                            WheelView.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    smoothScrollTo(0, lastScrollY - remainder + itemHeight);
                                    currentIndex = quotient + offset + 1;
                                    notifySelected();
                                }
                            });
                        } else {
                            WheelView.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    smoothScrollTo(0, lastScrollY - remainder);
                                    currentIndex = quotient + offset;
                                    notifySelected();
                                }
                            });
                        }

                    }
                } else {
                    // Still moving, so record the position and poll again later.
                    lastScrollY = getScrollY();
                    postDelayed(scrollTask, scrollCheckDelay);
                }
            }
        };
    }

    /**
     * Called on touch release. Scrolling from a fling continues, and the polling loop waits for it
     * to settle.
     */
    public void startScrollerTask() {
        lastScrollY = getScrollY();
        postDelayed(scrollTask, scrollCheckDelay);
    }

    private void buildItemViews() {

        // For offset 1 this gives 3 visible rows: the selected one and one on each side.
        visibleCount = offset * 2 + 1;
        View itemView = null;

        for (AudioV2Model.FBean.SessionBean item : items) {
            itemView = createItemView(item);
            itemContainer.addView(itemView);
        }

        // Applies the initial highlight before any scrolling has happened.
        refreshItemView(0);
    }

    private RelativeLayout createItemView(AudioV2Model.FBean.SessionBean item) {
        RelativeLayout rl = new RelativeLayout(context);
        TextView tv = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 125f), LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv.setLayoutParams(params);
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        // Rows with duration 0 get no text, so the padding entries show as blank spaces.
        if (item != null && item.getDuration() != 0) {
            tv.setText(context.getString(R.string.home_top_singles_subtitle, item.getDuration()));
        }
        tv.setGravity(Gravity.CENTER);
        int padding = dpToPx(15);
        tv.setPadding(padding, padding, padding, padding);
        // Only the first row created measures the height. Container and picker then become
        // itemHeight*visibleCount tall, e.g. 60px rows and offset 1 give 180px. The picker's own
        // layout params are cast to RelativeLayout.LayoutParams, so it must already be laid out
        // inside a RelativeLayout.
        if (0 == itemHeight) {
            itemHeight = measureViewHeight(tv);
            itemContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight * visibleCount));

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();
            this.setLayoutParams(new RelativeLayout.LayoutParams(lp.width, itemHeight * visibleCount));
        }
        rl.addView(tv);
        return rl;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        super.onScrollChanged(l, t, oldl, oldt);
        // t is the new scrollY, so the highlight follows the finger during a drag.
        refreshItemView(t);
    }

    private void refreshItemView(int y) {
        {
            Log.e(TAG, "refreshItemView = " + currentIndex + " y = " + y);
            // Same rounding as scrollTask, except that a remainder of exactly half a row stays on
            // the upper row here. Example with itemHeight 60 and offset 1: y=90 gives remainder
            // 30, which is not greater than 30, so row 2 is highlighted.
            if (y != 0) {
                final int remainder = y % itemHeight;
                final int quotient = y / itemHeight;
                if (remainder == 0) {
                    highlightItem(quotient + offset);
                } else {
                    if (remainder > itemHeight / 2) {
                        highlightItem(quotient + offset + 1);
                    } else {
                        highlightItem(quotient + offset);
                    }
                }
                return;
            }
            Log.e("refreshItemView === ", itemContainer.getChildAt(itemContainer.getChildCount() - 1).getBottom() + "");
            {
                // At scroll 0, once the last row has a nonzero bottom, row offset (the first real
                // item) is highlighted. Otherwise currentIndex is used.
                if (itemContainer.getChildAt(itemContainer.getChildCount() - 1).getBottom() != 0) {
                    highlightItem(offset);
                } else {
                    highlightItem(currentIndex);
                }
                return;
            }


        }
    }


    /**
     * 高亮当前选中的item
     */
    private void highlightItem(int position) {
        // Restyles every row so that only the row at position looks selected.
        int count = itemContainer.getChildCount();

        for (int i = 0; i < count; i++) {
            // Every row is a RelativeLayout whose first child is its TextView, as createItemView
            // builds them.
            TextView textView = (TextView) ((RelativeLayout) itemContainer.getChildAt(i)).getChildAt(0);
            if (null == textView) {
                break;
            }

            // Position 0 and the last position are padding slots, so the method returns without
            // changing any styling.
            if(position == 0||position == count - 1){
                return;
            }

            // The selected row gets white bold 18sp text and the selection background. All others
            // get dimmed 13sp normal text and no background.
            if (position == i) {
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setTextSize(18);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setBackground(context.getResources().getDrawable(R.drawable.status_session_selected));
            } else {
                textView.setTextColor(Color.parseColor("#40ffffff"));
                textView.setTextSize(13);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                textView.setBackground(null);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "w: " + w + ", h: " + h + ", oldw: " + oldw + ", oldh: " + oldh);
        // Records the width and clears any background drawable whenever the size changes.
        viewWidth = w;
        setBackgroundDrawable(null);
    }


    private void notifySelected() {
        // index and item come from the padded list, so index still includes offset, unlike
        // getSelectedIndex.
        int index = currentIndex%items.size();

        if (listener != null) {
            listener.onItemSelected(index, items.get(index));
        }
    }

    public void setSelection(int position) {
        Log.e(TAG,"setSeletion = "+position);
        // position is 1-based. Example with itemHeight 60: position 3 gives p=2, currentIndex
        // offset+2 and a scroll to 120. The scroll runs 50 ms later using itemHeight as it is
        // then, and it falls back to the top if it throws.
        final int p = position - 1;
        currentIndex = offset + p;
      postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    scrollTo(0, p * itemHeight);
                }catch (Exception e){
                    Log.e(TAG,"setSeletion = "+e.getMessage());
                    scrollTo(0, 0);
                }

            }
        }, 50);

    }

    public  AudioV2Model.FBean.SessionBean  getSelectedItem() {
        // Returns the padded-list entry at currentIndex, which can be a blank padding entry.
        return items.get(currentIndex);
    }

    public int getSelectedIndex() {
        // 0-based index among the caller's items.
        return currentIndex - offset;
    }

    @Override
    public void fling(int velocityY) {
        // Dividing the velocity by 3 makes flings travel a third as fast, so they move fewer rows
        // before the snap.
        super.fling(velocityY / 3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            startScrollerTask();
        }

        return super.onTouchEvent(ev);
    }

    public OnWheelViewListener getOnWheelViewListener() {
        return listener;
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        listener = onWheelViewListener;
    }

    /**
     * Rounds to the nearest pixel. Example: 15dp at density 1.5 is 22.5 + 0.5, which truncates to
     * 23.
     */
    private int dpToPx(float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private int measureViewHeight(View view) {
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Unspecified width and a very large AT_MOST height let the TextView report its natural
        // single-line height with padding.
        int heightSpec = MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST);
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredHeight();
    }

    /**
     * Callback with an empty default. Override onItemSelected to receive snapped selections.
     */
    public static class OnWheelViewListener {
        public void onItemSelected(int position, AudioV2Model.FBean.SessionBean item) {
        }
    }

}
