/*
 * Attaches a RecyclerView scroll listener that sends an analytics event when a downward fling
 * settles, at most once every five seconds per list. onScrolled notes whether the latest movement
 * went down while the list could still scroll both ways. onScrollStateChanged sends the event when
 * the list enters the settling state after such a movement.
 */
package com.minovex.color.utils.display;

import android.support.v7.widget.RecyclerView;

import com.minovex.color.utils.analytics.AnalyticsTracker;

public class ScrollAnalyticsUtils {

    public static void addScrollTracking(RecyclerView recyclerView, String event) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Starts at zero, so the first qualifying fling is tracked straight away.
            private long lastTrackTime;
            private boolean hasScrolled;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Reset on every scroll step, so only the latest step counts. It becomes true only
                // when dy is positive and the list is at neither its top nor its bottom.
                hasScrolled = false;
                if(recyclerView.canScrollVertically(-1) && recyclerView.canScrollVertically(1) && dy >= 0 && dy > 0) {
                    hasScrolled = true;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // SETTLING follows a fling. A drag released without speed goes straight to idle
                // and is not tracked.
                if(newState == RecyclerView.SCROLL_STATE_SETTLING && hasScrolled) {
                    // Track at most once every five seconds.
                    if(System.currentTimeMillis() - lastTrackTime >= 5000L) {
                        lastTrackTime = System.currentTimeMillis();
                        AnalyticsTracker.trackEvent(event);
                    }
                }
            }
        });
    }

}
