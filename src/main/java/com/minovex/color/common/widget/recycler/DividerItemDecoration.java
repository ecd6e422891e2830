/*
 * Draws a divider between each pair of adjacent visible children of a vertical or horizontal list
 * and reserves matching space after each adapter item except the last. RecyclerView first calls
 * getItemOffsets for each child to make room, then calls onDraw, which paints into that room. Each
 * divider is split into three rectangles: an edgePaint strip at each end, of sideInset and
 * endInset pixels, and a dividerPaint strip between them. The fields are protected and nothing
 * here assigns them, so the drawn size and the reserved size depend on whatever sets dividerSize.
 */
package com.minovex.color.common.widget.recycler;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Thickness in pixels, used both as the reserved gap in getItemOffsets and as the drawn strip,
     * so the two always line up.
     */
    protected int dividerSize;
    protected Paint edgePaint;
    protected Paint dividerPaint;
    /**
     * Length of the edgePaint strip at the right end (vertical) or bottom end (horizontal) of each
     * divider.
     */
    protected int endInset;
    /**
     * Length of the edgePaint strip at the left end (vertical) or top end (horizontal) of each
     * divider.
     */
    protected int sideInset;
    /**
     * Compared only with LinearLayoutManager.VERTICAL; any other value takes the horizontal path.
     */
    protected int orientation;

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if(orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c,parent);

        } else {
            drawHorizontal(c,parent);
        }
    }


    /**
     * Each divider spans the padded width. Example: width 1080, no padding, sideInset 32, endInset
     * 16 gives edge strips over x 0–32 and 1064–1080, with the main strip over 32–1064.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // The loop stops one short, so the last visible child gets no divider below it.
        for (int i = 0; i < childCount-1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            // Adding the rounded translationY makes the divider follow a child while it is
            // animating.
            final int top = child.getBottom() + params.bottomMargin +
                    Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + dividerSize;

            c.drawRect(left, top, left + sideInset , bottom, edgePaint);
            c.drawRect(right - endInset, top, right, bottom, edgePaint);
            c.drawRect(left + sideInset , top, right - endInset, bottom, dividerPaint);
        }
    }

    /**
     * This is the vertical version turned on its side: the dividers run from the top padding to
     * the bottom padding, sideInset is taken at the top and endInset at the bottom.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {

        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();


        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount-1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            // The divider starts at the child's right edge plus its right margin, shifted by
            // translationX so it moves with the animation.
            final int left = child.getRight() + params.rightMargin +
                    Math.round(ViewCompat.getTranslationX(child));
            final int right = left + dividerSize;

            c.drawRect(left, top, right , top + sideInset, edgePaint);
            c.drawRect(left, bottom - endInset, right, bottom, edgePaint);
            c.drawRect(left, top + sideInset, right , bottom - endInset, dividerPaint);
        }
    }



    /**
     * Space is reserved under (vertical) or to the right of (horizontal) each item except the one
     * at the last adapter position. Example: 5 items, so positions 0–3 get dividerSize and
     * position 4 gets 0. RecyclerView.NO_POSITION (-1) also differs from the last index, so a view
     * being removed still gets the gap.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if(orientation == LinearLayoutManager.VERTICAL ){
            if(parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() -1) {
                outRect.set(0, 0, 0, dividerSize);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        } else {
            if(parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() -1) {
                outRect.set(0, 0, dividerSize, 0);
            } else {
                outRect.set(0, 0, 0, 0);
            }

        }
    }


}
