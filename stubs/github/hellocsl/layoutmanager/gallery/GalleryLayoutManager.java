// Stand-in of GalleryLayoutManager (github.hellocsl:GalleryLayoutManager) for this build, which no
// reachable registry serves: a LinearLayoutManager that lays items in a row (or column), pads the
// RecyclerView so that the first and last item can reach its centre, snaps the item nearest to the
// centre there, tells the ItemTransformer of each visible item's distance from the centre (in item
// sizes: 0 centred, -1 one item before, 1 one item after) and tells the OnItemSelectedListener when
// another item comes to rest at the centre.
package github.hellocsl.layoutmanager.gallery;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GalleryLayoutManager extends LinearLayoutManager {

    public interface ItemTransformer {
        void transformItem(GalleryLayoutManager layoutManager, View item, float fraction);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(RecyclerView recyclerView, View item, int position);
    }

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private RecyclerView recyclerView;
    private ItemTransformer itemTransformer;
    private OnItemSelectedListener onItemSelectedListener;
    private int selectedPosition = RecyclerView.NO_POSITION;
    private int initialPosition;

    public GalleryLayoutManager(int orientation) {
        super(null, orientation, false);
    }

    public void setItemTransformer(ItemTransformer itemTransformer) {
        this.itemTransformer = itemTransformer;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Becomes the RecyclerView's layout manager, with the item at selectedPosition centred first.
     */
    public void attach(RecyclerView recyclerView, int selectedPosition) {
        this.recyclerView = recyclerView;
        this.initialPosition = Math.max(selectedPosition, 0);
        recyclerView.setLayoutManager(this);
        recyclerView.setClipToPadding(false);
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                transformItems();
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    selectCentredItem();
                }
            }
        });
        scrollToPosition(initialPosition);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (recyclerView == null || getChildCount() == 0) {
            return;
        }
        // Pads both ends by half of the space left beside one item, so every item can be centred.
        View child = getChildAt(0);
        boolean horizontal = getOrientation() == HORIZONTAL;
        int itemSize = horizontal ? getDecoratedMeasuredWidth(child) : getDecoratedMeasuredHeight(child);
        int space = horizontal ? getWidth() : getHeight();
        int padding = Math.max((space - itemSize) / 2, 0);
        int current = horizontal ? recyclerView.getPaddingLeft() : recyclerView.getPaddingTop();
        if (current != padding) {
            if (horizontal) {
                recyclerView.setPadding(padding, recyclerView.getPaddingTop(), padding, recyclerView.getPaddingBottom());
            } else {
                recyclerView.setPadding(recyclerView.getPaddingLeft(), padding, recyclerView.getPaddingRight(), padding);
            }
            final int position = selectedPosition == RecyclerView.NO_POSITION ? initialPosition : selectedPosition;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    scrollToPositionWithOffset(position, 0);
                }
            });
            return;
        }
        transformItems();
        if (selectedPosition == RecyclerView.NO_POSITION) {
            selectCentredItem();
        }
    }

    private void transformItems() {
        if (itemTransformer == null) {
            return;
        }
        float centre = centreOfParent();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float size = getOrientation() == HORIZONTAL ? getDecoratedMeasuredWidth(child) : getDecoratedMeasuredHeight(child);
            if (size > 0) {
                itemTransformer.transformItem(this, child, (centreOf(child) - centre) / size);
            }
        }
    }

    private void selectCentredItem() {
        View centred = snapHelper.findSnapView(this);
        if (centred == null) {
            return;
        }
        int position = getPosition(centred);
        if (position != selectedPosition) {
            selectedPosition = position;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(recyclerView, centred, position);
            }
        }
    }

    private float centreOfParent() {
        return getOrientation() == HORIZONTAL
                ? getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f
                : getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float centreOf(View child) {
        return getOrientation() == HORIZONTAL
                ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
                : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f;
    }
}
