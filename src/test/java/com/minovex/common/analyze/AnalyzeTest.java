/*
 * Builds Analyze the way the app's startup does for the Google market, then sends two events
 * through AnalyticsTracker. It checks the last entries that Firebase Analytics and AppsFlyer
 * recorded.
 */
package com.minovex.common.analyze;

import android.app.Application;
import android.os.Bundle;
import android.util.Pair;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.minovex.abtest.ABTestManager;
import com.minovex.color.AppConfig;
import com.minovex.color.R;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.display.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AnalyzeTest {

    @Test
    public void builderAsAppRunsItStartsAndEachEventCarriesItsOwnValues() {
        Application app = RuntimeEnvironment.getApplication();
        // Read before build so the expected group id is the same one the builder is given.
        String groupId = ABTestManager.getInstance().getAbTestData().getGroupId();
        // App.initThirdPartySdks, google market
        Analyze.Builder builder = new Analyze.Builder();
        builder.setGAId4UI(AppConfig.GA_ID);
        builder.setFacebookId(app.getString(R.string.facebook_app_id));
        builder.enableFirebase();
        builder.enableAppsFlyer(ScreenUtils.getAndroidId(app));
        builder.setAbTestGroupID(groupId);
        builder.build(app);

        // Sent first so the last entry checked is app_start, and its level=2 must not leak into
        // that entry.
        AnalyticsTracker.trackEventWithValues("guide_click", "level", "2");
        AnalyticsTracker.trackEvent("app_start");
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).getLoggedEvents();
        Pair<String, Bundle> last = events.get(events.size() - 1);
        assertEquals("app_start", last.first);
        // Each Firebase event is expected to carry the group id set through setAbTestGroupID.
        assertEquals(groupId, last.second.getString("abTestGroupId"));
        List<Pair<String, Map<String, Object>>> appsFlyer = AppsFlyerLib.getInstance().getTrackedEvents();
        // AppsFlyer gets app_start with an empty value map, so the earlier event's values were not
        // carried over.
        assertEquals(Pair.create("app_start", Collections.emptyMap()), appsFlyer.get(appsFlyer.size() - 1));
    }
}
