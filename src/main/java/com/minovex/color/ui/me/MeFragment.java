/*
 * Shows the me page: a toolbar whose menu opens settings, and a list of the user's meditation
 * history under a summary header. History loads on a background thread from the local cache and
 * falls back to the server when the cache is empty and a user is logged in. Results are sorted
 * newest first and handed to the adapter on the UI thread. The loading flag blocks overlapping
 * loads. The fragment listens on EventBus from onCreate to onDestroy, longer than its view lives,
 * so the handlers check the adapter before refreshing.
 */
package com.minovex.color.ui.me;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.event.BillingSucceedEvent;
import com.minovex.color.common.event.CourseHistoryCreatedEvent;
import com.minovex.color.common.event.MyMeditationListChangedEvent;
import com.minovex.color.common.event.UserLoginStateChangedEvent;
import com.minovex.color.common.http.request.HttpRequest;
import com.minovex.color.common.recommend.CacheCleaner;
import com.minovex.color.common.ui.BaseFragment;
import com.minovex.color.common.ui.SecondLevelActivity;
import com.minovex.color.model.me.CourseHistory;
import com.minovex.color.model.me.CourseHistoryData;
import com.minovex.color.model.me.HistoryManager;
import com.minovex.color.model.user.UserProxy;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.display.ActivityUtils;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeFragment extends BaseFragment {

    private ViewGroup rootView;
    private RecyclerView recyclerView;
    private MeAdapter adapter;
    /**
     * True while a load runs; set before the worker starts and cleared in displayHistory or in the
     * request's cancel and failure callbacks.
     */
    private boolean loading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_me, container, false);
        initToolbar();
        initRecyclerView();

        return rootView;
    }


    private void initToolbar() {

        Toolbar toolbar = rootView.findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.activity_toolbar);
        toolbar.inflateMenu(R.menu.me);
        // Any menu item opens settings; returning false leaves the click unconsumed.
        toolbar.setOnMenuItemClickListener( item -> {
            AnalyticsTracker.trackEvent("me_setting_click");
            SecondLevelActivity.startSettings(getActivity());
            return false;
        });


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MeAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        // The first load starts as soon as the list exists.
        loadHistory();
    }

    private void loadHistory() {
        // A call made while a load is running is dropped, not queued.
        if (loading) {
            return;
        }
        loading = true;
        new Thread() {
            @Override
            public void run() {
                List<CourseHistory> history = CacheCleaner.getInstance(App.appContext).getCourseHistory();

                // The server is asked only when the local cache is empty and a user is logged in;
                // otherwise the cache result is shown, even if it is empty.
                if (history.size() == 0 && UserProxy.getInstance().isLogin()) {
                    new HistoryManager(UserProxy.getInstance().getUserId())
                            .getHistoryData(new HttpRequest.DataCallback() {
                                @Override
                                public void onDataSuccess(boolean isEmpty, String data) {
                                    // Loading is cleared inside displayHistory after the parsed
                                    // list is handed on.
                                    displayHistory(CourseHistoryData.loadFromJSON(data));
                                }

                                @Override
                                public void onDataCancel(String message) {
                                    loading = false;
                                }

                                @Override
                                public void onDataFailed(String message) {
                                    loading = false;
                                }
                            });
                } else {
                    // An empty list still reaches the adapter and leaves only the header with its
                    // empty hint.
                    displayHistory(history);
                }
            }
        }.start();
    }

    private void displayHistory(List<CourseHistory> history) {
        if (history != null) {
            // The arguments are swapped so that newer entries come first: with timestamps 100 and
            // 200, obj1 at 100 compares as greater and is placed after 200.
            Collections.sort(history, (CourseHistory obj1, CourseHistory obj2) -> {
                long time1 = obj2.getTimestamp();
                long time2 = obj1.getTimestamp();

                return time1 < time2 ? -1 : (time1 == time2 ? 0 : 1);
            });

            // The adapter is updated only while the fragment is active. Otherwise the result is
            // dropped. The activity is read once, as the fragment may be detached meanwhile.
            Activity activity = getActivity();
            if (ActivityUtils.isFragmentActive(this) && activity != null) {
                activity.runOnUiThread(() -> {
                    adapter.updateItems(history);
                });
            }
        }
        // Cleared even when the list is null or the fragment is inactive, so later loads are not
        // blocked.
        loading = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMyMeditationListChangedEvent(MyMeditationListChangedEvent myMeditationListChangedEvent) {
        if (adapter != null) {
            // Rebinding makes the header reread the shared meditation data.
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseHistoryCreatedEvent(CourseHistoryCreatedEvent event) {
        if (adapter != null) {
            // The new entry goes right after the header, then the whole list rebinds so that the
            // header's empty hint and totals update.
            adapter.insertHistory(1, event.history);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingSucceedEvent(BillingSucceedEvent billingSucceedEvent) {
        if (adapter != null) {
            // Rebinding refreshes the header's VIP badge and subscribe entry.
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLoginStateChangedEvent(UserLoginStateChangedEvent event) {
        // If a load is already running, this call returns without reloading. The rebind below
        // still refreshes the header's login state. Without a view there is nothing to refresh:
        // creating it loads the history.
        if (adapter != null) {
            loadHistory();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Logged each time the base fragment reports the page visible.
        AnalyticsTracker.trackEventWithValues("me_show", null, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered here to match the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    public static Fragment newInstance() {
        return new MeFragment();
    }

}
