package com.minovex.color.common.ui;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Base of the list adapters. It owns the load-more footer (view type 9990), shown as the last row
 * while loadingMore is set. Subclasses add its getItemCount to their own row count and treat a
 * negative getItemViewType from it as one of their own rows; rows of other types are created and
 * bound here.
 */
public class BaseLoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_LOAD_MORE = 9990;

    private boolean loadingMore;

    /**
     * Shows or hides the load-more footer.
     */
    public void setLoadingMore(boolean loadingMore) {
        if (this.loadingMore != loadingMore) {
            this.loadingMore = loadingMore;
            notifyDataSetChanged();
        }
    }

    /**
     * The number of footer rows: 1 while loading more, else 0.
     */
    @Override
    public int getItemCount() {
        return loadingMore ? 1 : 0;
    }

    /**
     * 9990 for the footer (the last row while loading more), -1 for every other row.
     */
    @Override
    public int getItemViewType(int position) {
        if (loadingMore && position == getItemCount() - 1) {
            return TYPE_LOAD_MORE;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            FrameLayout footer = new FrameLayout(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return new SimpleViewHolder(footer);
        }
        // A row type no subclass builds gets an empty view.
        return new SimpleViewHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_LOAD_MORE) {
            holder.itemView.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
        }
    }

    private static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
