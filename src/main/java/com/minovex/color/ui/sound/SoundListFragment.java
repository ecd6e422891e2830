/*
 * Sound tab: a vertical list backed by SoundListAdapter, with load-more turned off. The first
 * onVisible fetches the sound data, passing the raw response through the A/B test merger before it
 * is parsed. The callbacks never clear the loading flag, so later visits only log the show event
 * until a user reload clears it and fetches again. Success replaces the rows; failure or
 * cancellation keeps the rows shown and passes true to finishLoading only when the list is empty.
 */
package com.minovex.color.ui.sound;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.color.R;
import com.minovex.color.common.http.request.HttpRequest;
import com.minovex.color.common.ui.BaseLoadDataFragment;
import com.minovex.color.model.meditation.MeditationManager;
import com.minovex.color.model.sound.MeditationSoundData;
import com.minovex.color.utils.analytics.AbTestDataMerger;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.display.JsonUtils;

public class SoundListFragment extends BaseLoadDataFragment {
    private View rootView;
    private SoundListAdapter adapter;
    /**
     * Set by the first request and cleared only by a user reload, so showing the tab again does
     * not request again.
     */
    private boolean loading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_meditation_sound, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        adapter = new SoundListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        setRecyclerView(recyclerView);

        return rootView;
    }

    @Override
    protected void onLoadMore() {

    }

    @Override
    protected boolean canLoadMore() {
        // No paging: the whole list comes from a single request.
        return false;
    }

    @Override
    protected void onLoadData(boolean fromUser) {
        // Only user-driven reloads fetch again; other calls rely on onVisible.
        if (fromUser) {
            loading = false;
            onVisible();
        }
    }

    @Override
    protected void onVisible() {
        if (!loading) {
            loading = true;
            HttpRequest.DataCallback callback = new HttpRequest.DataCallback() {
                @Override
                public void onDataSuccess(boolean fromCache, String response) {
                    MeditationSoundData data = JsonUtils.fromJson(response, MeditationSoundData.class);
                    // An answer without data fails like an error; the rows shown stay.
                    if (data == null) {
                        onDataFailed(response);
                        return;
                    }
                    adapter.setSounds(data.getItems());
                    adapter.notifyDataSetChanged();
                    finishLoading(false);
                }

                @Override
                public void onDataCancel(String response) {
                    finishLoading(adapter.getItemCount() == 0);
                }

                @Override
                public void onDataFailed(String response) {
                    finishLoading(adapter.getItemCount() == 0);
                }

                @Override
                public String onDataPreprocessing(String response) {
                    return AbTestDataMerger.getInstance().applySoundAbTests(response);
                }
            };
            new MeditationManager().getSoundData(callback);
        }
        // Logged on every call, whether or not a request started.
        AnalyticsTracker.trackEvent("soundlist_show");
    }

    @Override
    protected String getScreenName() {
        return "Sound";
    }

    public static SoundListFragment newInstance() {
        SoundListFragment fragment = new SoundListFragment();
        // An empty arguments bundle, so getArguments is never null.
        fragment.setArguments(new Bundle());
        return fragment;
    }

}
