/*
 * Runs the sleep tab: a two-column grid of story cards under a full-width header, over a
 * background image whose blurred copy grows opaque as the list scrolls. Data is requested the
 * first time the tab becomes visible. onDataPreprocessing merges A/B-test values into the raw
 * response and marks downloaded courses, then onDataSuccess parses the result into sleepData and
 * hands its content to SleepAdapter. A refresh load clears dataRequested to request again.
 * Download events from EventBus re-mark the held sleepData and redraw the grid.
 */
package com.minovex.color.ui.sleep;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.event.DownloadSucceedEvent;
import com.minovex.color.common.http.request.HttpRequest;
import com.minovex.color.common.ui.BaseLoadDataFragment;
import com.minovex.color.model.course.Course;
import com.minovex.color.model.course.download.TasksManagerDBController;
import com.minovex.color.model.sleep.SleepData;
import com.minovex.color.model.sleep.SleepItem;
import com.minovex.color.model.sleep.SleepStoryManager;
import com.minovex.color.utils.analytics.AbTestDataMerger;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.display.BlurUtils;
import com.minovex.color.utils.display.DensityUtils;
import com.minovex.color.utils.display.JsonUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SleepFragment extends BaseLoadDataFragment {
    private SleepAdapter adapter;
    private ImageView backgroundImage;
    private ImageView blurBackgroundImage;

    /**
     * Guards onVisible so the request runs once until a refresh clears it.
     */
    private boolean dataRequested;
    /**
     * Last successfully parsed response, which download events re-mark; it is null until a load
     * succeeds.
     */
    private SleepData sleepData;

    /**
     * Paging is off, so onLoadMore is left empty.
     */
    @Override
    protected boolean canLoadMore() {
        return false;
    }

    @Override
    protected void onLoadMore() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matched by EventBus.getDefault().unregister(this) in onDestroy. The two calls must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_sleep, container, false);

        setupBackground();
        setupRecyclerView();

        return rootView;
    }

    private void setupBackground() {
        backgroundImage = rootView.findViewById(R.id.background);
        blurBackgroundImage = rootView.findViewById(R.id.blurBackground);
        // The decoded bitmap is used twice: as is for the background, and through BlurUtils.blur
        // for the overlay whose alpha the scroll listener drives. Disk caching is off for this
        // bundled drawable.
        Glide.with(getContext()).load(R.drawable.ic_sleep_top).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).approximate().into(
                new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        backgroundImage.setImageBitmap(resource);
                        blurBackgroundImage.setImageBitmap(BlurUtils.blur(getContext(), resource));
                    }
                });
    }

    private void setupRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recyclerView);

        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(),
                2, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Story cards take one of the two spans, while the header and any base-class row
                // take the full width, so cards pair up from position 1 on.
                if (adapter.getItemViewType(position) == 9980) {
                    return 1;
                }

                return layoutManager.getSpanCount();
            }
        });
        int leftMargin = DensityUtils.dpToPx(App.appContext, 20);
        int hGap = DensityUtils.dpToPx(App.appContext, 7);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Offsets apply only to story cards. The decrement turns the adapter position into
                // a card index, since the header sits at position 0.
                int pos = parent.getChildAdapterPosition(view);
                if (adapter.getItemViewType(pos) == 9980) {
                    pos--;
                    // The first two cards, indexes 0 and 1, get a negative top of 35% of the
                    // banner height, which pulls the first row up over the header.
                    if (pos <= 1) {
                        outRect.top = - (int) (App.appContext.getResources().getDimension(R.dimen.sleep_banner_height) * 0.35F);
                    }
                    // An even index is the left column, with the 20 dp margin on the left and the
                    // 7 dp gap on the right; an odd index mirrors it. Example: adapter position 4
                    // gives index 3, which is odd, so left is the 7 dp gap and right the 20 dp
                    // margin.
                    int index = pos % 2;
                    outRect.left = index == 0 ? leftMargin : hGap;
                    outRect.right = index == 0 ? hGap : leftMargin;
                    // Rows are separated by twice the column gap.
                    outRect.bottom = hGap * 2;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        adapter = new SleepAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        int bannerHeight = (int) getActivity().getResources().getDimension(R.dimen.sleep_banner_height);
        // The overlay reaches alpha 1 after scrolling a third of the banner height.
        int scrollRange = bannerHeight / 3;

        // 顶部渐变层滚动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Running sum of vertical scroll since the listener was added, positive downward.
            // Example: a 300 px banner gives a range of 100, so 50 px down sets alpha 0.5.
            int totalDy = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                totalDy += dy;
                float alpha = totalDy * 1.f / scrollRange;
                blurBackgroundImage.setAlpha(alpha);
            }
        });
    }

    @Override
    protected void onVisible() {
        if (!dataRequested) {
            dataRequested = true;
            new SleepStoryManager().getStoryData(
                    new HttpRequest.DataCallback() {
                        @Override
                        public void onDataSuccess(boolean fromCache, String data) {
                            SleepData parsed = JsonUtils.fromJson(data, SleepData.class);
                            // An answer without data fails like an error; the rows shown stay.
                            if (parsed == null) {
                                onDataFailed(data);
                                return;
                            }
                            // sleepData is replaced only after a successful parse, so a bad
                            // response keeps the previous one for download events.
                            sleepData = parsed;
                            sleepData.adjustData();
                            adapter.updateItems(sleepData.getContent());
                            finishLoading(false);
                        }

                        @Override
                        public void onDataFailed(String msg) {
                            // The failed state is shown only if nothing was ever loaded. After a
                            // success the header keeps the count above 0, and the old rows stay.
                            finishLoading(adapter.getItemCount() == 0);
                        }

                        @Override
                        public void onDataCancel(String msg) {
                            finishLoading(adapter.getItemCount() == 0);
                        }

                        @Override
                        public String onDataPreprocessing(String result) {
                            // A/B-test values are merged into the raw text first, then
                            // processStoryResponse marks downloaded courses; the returned string
                            // is the one that gets parsed.
                            result = AbTestDataMerger.getInstance().applySleepAbTests(result);
                            return processStoryResponse(result);
                        }
                    });
        }

        // Sent on every visible event, not only the first.
        AnalyticsTracker.trackEvent("sleep_show");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadSucceedEvent(DownloadSucceedEvent event) {
        // 下载完成，刷新页面
        if (adapter != null) {
            // Before the first successful load, sleepData is null and the relink returns at once,
            // so only the redraw happens.
            linkDownloadedCourses(sleepData);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onLoadData(boolean isRefresh) {
        // Only a refresh requests again: it reopens the onVisible guard and calls onVisible, which
        // also sends sleep_show again.
        if (isRefresh) {
            dataRequested = false;
            onVisible();
        }
    }

    public static SleepFragment newInstance() {
        Bundle args = new Bundle();

        SleepFragment fragment = new SleepFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A parse error or a null result returns the body unchanged, so preprocessing keeps the
     * response either way.
     */
    private String processStoryResponse(String body) {
        try {
            Gson gson = new Gson();
            SleepData sleepData = gson.fromJson(body, SleepData.class);
            if (sleepData == null) {
                return body;
            }
            linkDownloadedCourses(sleepData);
            // Re-serializing with Gson means the returned text holds the parsed SleepData fields,
            // not the exact original text.
            return gson.toJson(sleepData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return body;
    }

    private void linkDownloadedCourses(SleepData sleepData) {
        if (sleepData == null) {
            return;
        }

        // Work grows with downloaded courses times items, with one JSON round-trip for each item
        // of a matching type.
        List<Course> dbList = new TasksManagerDBController().getAllCourseData();
        List<SleepItem> content = sleepData.getContent();
        for (Course downloadedCourse : dbList) {
            if (content == null) {
                // Missing content ends the whole scan.
                break;
            }

            for (SleepItem item : content) {
                if (item == null) {
                    // A null item ends the scan of the rest of the list for this downloaded
                    // course.
                    break;
                }
                if (item.getType().equals("package") || item.getType().equals("single")) {
                    Course mainItem =
                            JsonUtils.fromJson(JsonUtils.toJson(item.getData()), Course.class);
                    if (mainItem != null && mainItem.getId().equals(downloadedCourse.getId())) {
                        mainItem.setDownloaded(true);
                        // The item now holds a new Course object marked downloaded in place of its
                        // previous data.
                        item.setData(mainItem);
                    }

                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected String getScreenName() {
        return "sleep";
    }
}
