package com.minovex.color.common.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minovex.color.R;

/**
 * A page that loads its data after its view is built. The content from createContentView sits
 * under a loading indicator; onLoadData(false) runs once the view exists. finishLoading ends the
 * loading state, and finishLoading(true) shows a "load failed" text whose tap calls
 * onLoadData(true). With setRecyclerView, scrolling to the end of the list calls onLoadMore while
 * canLoadMore is true.
 */
public abstract class BaseLoadDataFragment extends BaseFragment {

    /**
     * The content view, kept by subclasses that need it after createContentView.
     */
    protected View rootView;
    protected RecyclerView recyclerView;
    protected View loadingView;
    private View loadFailedView;
    private boolean loadingMore;

    /**
     * Builds the page content. container is the frame the content is placed in.
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * Starts loading the page data: false for the load after the view is built, true for a retry
     * from the failed state.
     */
    protected void onLoadData(boolean reload) {
    }

    protected boolean canLoadMore() {
        return false;
    }

    protected void onLoadMore() {
    }

    /**
     * The context with the locale chosen through LocaleHelper.
     */
    protected Context localizeContext(Context context) {
        return LocaleHelper.wrap(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.addView(createContentView(inflater, frame));

        loadingView = new ProgressBar(inflater.getContext());
        frame.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView failedText = new TextView(inflater.getContext());
        failedText.setText(R.string.load_failed_retry);
        failedText.setGravity(Gravity.CENTER);
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        failedText.setPadding(padding, padding, padding, padding);
        failedText.setVisibility(View.GONE);
        failedText.setOnClickListener(v -> {
            loadFailedView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            onLoadData(true);
        });
        loadFailedView = failedText;
        frame.addView(loadFailedView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onLoadData(false);
    }

    /**
     * Ends the loading state (and a load-more footer). failed shows the "load failed" text with
     * its retry tap; false hides it.
     */
    protected void finishLoading(boolean failed) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (loadFailedView != null) {
            loadFailedView.setVisibility(failed ? View.VISIBLE : View.GONE);
        }
        if (loadingMore) {
            loadingMore = false;
            if (recyclerView != null && recyclerView.getAdapter() instanceof BaseLoadMoreAdapter) {
                ((BaseLoadMoreAdapter) recyclerView.getAdapter()).setLoadingMore(false);
            }
        }
    }

    /**
     * Watches the list: when it cannot scroll further down and canLoadMore is true, the adapter
     * shows its load-more footer and onLoadMore is called. finishLoading ends that state.
     */
    protected void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (dy > 0 && !loadingMore && !view.canScrollVertically(1) && canLoadMore()) {
                    loadingMore = true;
                    // The footer is added after the scroll callback; the list must not change inside it.
                    view.post(() -> {
                        if (loadingMore && view.getAdapter() instanceof BaseLoadMoreAdapter) {
                            ((BaseLoadMoreAdapter) view.getAdapter()).setLoadingMore(true);
                        }
                    });
                    onLoadMore();
                }
            }
        });
    }
}
