/*
 * Loads and shows one meditation tab's course groups. onCreate reads the tab's MeditationCategory
 * back from the JSON argument that newInstance wrote, then registers on EventBus.
 * createContentView builds the list with a MeditationCategoryAdapter. onVisible sends the package
 * or singles request once per view. Its callback first rewrites the raw response through
 * AbTestDataMerger and processResponse, then parses it, hands it to the adapter and ends the
 * loading state. A purchase removes the free-trial row, and a finished download marks courses as
 * downloaded and refreshes the list. Loading more pages is turned off.
 */
package com.minovex.color.ui.meditation;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.data.LayoutUtils;
import com.minovex.color.common.event.BillingSucceedEvent;
import com.minovex.color.common.event.DownloadSucceedEvent;
import com.minovex.color.common.http.request.HttpRequest;
import com.minovex.color.common.ui.BaseLoadDataFragment;
import com.minovex.color.model.course.Course;
import com.minovex.color.model.course.CourseGroup;
import com.minovex.color.model.course.download.TasksManagerDBController;
import com.minovex.color.model.meditation.MeditationCategory;
import com.minovex.color.model.meditation.MeditationData;
import com.minovex.color.model.meditation.MeditationManager;
import com.minovex.color.utils.analytics.AbTestDataMerger;
import com.minovex.color.utils.display.DensityUtils;
import com.minovex.color.utils.display.JsonUtils;
import com.minovex.color.utils.display.ScrollAnalyticsUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows one meditation tab: it requests that tab's data the first time the tab becomes visible
 * with a new view, and keeps download flags in sync through EventBus.
 */
public class MeditationCategoryFragment extends BaseLoadDataFragment {

    private static String ARG_CATEGORY = "category";

    private MeditationCategory category;
    private MeditationCategoryAdapter adapter;
    /**
     * Holds the last successful response, or null before the first one; it is kept so that
     * download events can mark its courses again.
     */
    private MeditationData data;

    /**
     * Keeps onVisible from sending a second request; onLoadData with isAuto clears it, and so does
     * onDestroyView, since a new view starts with an empty list.
     */
    private boolean dataRequested;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = JsonUtils.fromJson(getArguments().getString(ARG_CATEGORY), MeditationCategory.class);
        }
        // Paired with unregister in onDestroy, so events arrive for the fragment's whole life,
        // even while it has no view. For that reason the handlers check adapter for null, and
        // markDownloadedCourses returns at once on null data.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_meditation_category_item, null, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        adapter = new MeditationCategoryAdapter(category);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Adds 16 dp below the last adapter position only. That count includes the base class's
        // extra rows, so when a footer is present it gets the space.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position == recyclerView.getAdapter().getItemCount() - 1) {
                    outRect.bottom = DensityUtils.dpToPx(App.appContext, 16);
                }
            }
        });
        setRecyclerView(recyclerView);

        ScrollAnalyticsUtils.addScrollTracking(recyclerView, category.isPackageTab() ?
                "meditation_package_scroll_up" : "meditation_single_scroll_up");

        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingSucceedEvent(BillingSucceedEvent event) {
        if (adapter != null) {
            // Only the free-trial row is removed; the other rows stay as they are, without a
            // reload.
            adapter.removeFreeTrialItem();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadSucceedEvent(DownloadSucceedEvent event) {
        // Before the first answer data is null, so nothing is marked, but the list is still
        // refreshed.
        markDownloadedCourses(data);
        if (adapter != null) {
            //通知adapter更新数据
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onVisible() {
        // The category is read again here when it is still null, because the request choice below
        // and the preprocessing step both read it.
        if (getArguments() != null && category == null) {
            category = JsonUtils.fromJson(getArguments().getString(ARG_CATEGORY), MeditationCategory.class);
        }

        if (!dataRequested) {
            //正常的请求
            HttpRequest.DataCallback dataCallback = new HttpRequest.DataCallback() {
                @Override
                public void onDataSuccess(boolean isCache, String string) {
                    MeditationData parsed = JsonUtils.fromJson(string, MeditationData.class);
                    // An answer without data fails like an error; the rows shown stay.
                    if (parsed == null) {
                        onDataFailed(string);
                        return;
                    }
                    // setData runs before the notify so the list binds the new rows. The marking
                    // pass that follows sets flags on these parsed objects, which are the ones the
                    // rows show.
                    data = parsed;
                    adapter.setData(data);
                    adapter.notifyDataSetChanged();

                    finishLoading(false);
                    markDownloadedCourses(data);
                }

                @Override
                public void onDataCancel(String reason) {
                    // Reports whether the list is still empty, so a failed reload over rows
                    // already shown keeps those rows.
                    finishLoading(adapter.getItemCount() == 0);
                }

                @Override
                public void onDataFailed(String msg) {
                    finishLoading(adapter.getItemCount() == 0);
                }

                @Override
                public String onDataPreprocessing(String string) {
                    // Without a category, the default preprocessing of the base class is used.
                    // Otherwise the tab's A/B merge runs first, and processResponse then adds the
                    // downloaded flags.
                    if (category == null) {
                        return super.onDataPreprocessing(string);
                    } else if (category.isPackageTab()) {
                        String abTestString = AbTestDataMerger.getInstance().applyMeditationPackageAndSessions(string);
                        return processResponse(abTestString);
                    } else {
                        String abTestString = AbTestDataMerger.getInstance().applyMeditationSingleAndSessions(string);
                        return processResponse(abTestString);
                    }
                }
            };

            if (category.isPackageTab()) {
                new MeditationManager().getPackageData(dataCallback);
            } else {
                new MeditationManager().getSinglesData(dataCallback);
            }

            // The flag is set as soon as the request is sent, not when it answers. A failed
            // request is therefore not sent again by onVisible until onLoadData(true) runs or a
            // new view is created.
            dataRequested = true;
        }
    }

    @Override
    protected void onLoadData(boolean isAuto) {
        // Only automatic loads clear the flag and send the request again; calls with false do
        // nothing.
        if (isAuto) {
            dataRequested = false;
            onVisible();
        }
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is handed to LayoutUtils.scrollToTop, and its result is returned to the
            // caller.
            return LayoutUtils.scrollToTop(recyclerView);
        } else {
            return super.handleKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onLoadMore() {

    }

    @Override
    protected boolean canLoadMore() {
        // Load-more stays off for this tab, so onLoadMore is left empty.
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view starts with an empty list, so the next onVisible has to request the data
        // again.
        dataRequested = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    public static MeditationCategoryFragment newInstance(MeditationCategory category) {
        MeditationCategoryFragment fragment = new MeditationCategoryFragment();
        Bundle args = new Bundle();
        // The category travels as a JSON string in the fragment arguments, which Android keeps
        // when it recreates the fragment; onCreate parses it back.
        args.putString(ARG_CATEGORY, JsonUtils.toJson(category));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        // Any tab that is not the single tab is reported as the packages screen.
        return category.isSingleTab() ? "Meditation-Singles" : "Meditation-Packages";
    }

    /**
     * Returns the input unchanged if it parses to null or if anything throws. Otherwise it returns
     * the data re-serialized with the downloaded flags set. The local data shadows the field and
     * is not stored.
     */
    private String processResponse(String string) {
        try {
            Gson gson = new Gson();
            MeditationData data = gson.fromJson(string, MeditationData.class);
            if (data == null) {
                return string;
            }
            markDownloadedCourses(data);
            return gson.toJson(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Example: the download database holds courses A and C, and a group lists A and B, so only A
     * is marked. Flags are only ever set to true, never cleared. Each stored course is compared by
     * id against every featured course and every course in every group.
     */
    private void markDownloadedCourses(MeditationData data) {
        if (data == null) return;
        List<Course> allCourses = new TasksManagerDBController().getAllCourseData();
        List<Course> featuredList = data.getFeaturedList();
        List<CourseGroup> list = data.getItems();
        for (Course allCourse : allCourses) {
            if (featuredList != null) {
                for (Course mFeatured : featuredList) {
                    if (mFeatured.getId().equals(allCourse.getId())) {
                        mFeatured.setDownloaded(true);
                    }
                }
            }
            for (CourseGroup courseGroup : list) {
                if (courseGroup.getItemList() != null) {
                    for (Course course : courseGroup.getItemList()) {
                        if (course.getId().equals(allCourse.getId())) {
                            course.setDownloaded(true);
                        }
                    }
                }
            }
        }

    }
}
