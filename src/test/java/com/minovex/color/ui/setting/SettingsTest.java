/*
 * Opens the settings screen through SecondLevelActivity.startSettings from a plain Activity,
 * catches the started intent and builds SecondLevelActivity from it. The first test lays out the
 * list of seven rows and taps each row in turn, checking the intent that row starts: the reminder
 * page, the store listing, a wrapped text share, a mail to support, the privacy and terms URLs,
 * and a social page chosen by region. The second test taps the first toolbar menu item nine times
 * with timed gaps. Only a fifth tap within one second may open the developer page
 * (MoreInfoFragment), whose first line reports the SDK level.
 */
package com.minovex.color.ui.setting;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;

import com.minovex.color.Device;
import com.minovex.color.R;
import com.minovex.color.common.data.PeaceConfig;
import com.minovex.color.common.ui.SecondLevelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SecondLevelActivity settings;

    /** The Me tab's menu opens the settings (SecondLevelActivity.startSettings); the user is logged out. */
    @Before
    public void openSettings() {
        Device.onWifi();
        // a phone has been up longer than the one second the five taps are counted in
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        SecondLevelActivity.startSettings(Robolectric.setupActivity(Activity.class));
        // Each started intent is read once with getNextStartedActivity, so later taps see only
        // what they themselves start.
        settings = open(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void eachRowFiresItsIntent() {
        RecyclerView rows = settings.findViewById(R.id.recyclerView);
        // Without a measure and layout the list binds no rows, and
        // findViewHolderForAdapterPosition in tap would return null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // Positions 0 to 6 below depend on exactly seven rows in this order.
        assertEquals(7, rows.getAdapter().getItemCount());

        Intent reminder = tap(rows, 0);
        // The reminder row restarts SecondLevelActivity, which must put ReminderSettingFragment in
        // the content container.
        assertTrue(page(open(reminder)) instanceof ReminderSettingFragment);
        assertView("market://details?id=" + app.getPackageName(), tap(rows, 1));
        // Row 2 starts an intent that carries the actual share intent in EXTRA_INTENT.
        Intent share = tap(rows, 2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://"));
        Intent support = tap(rows, 3);
        assertEquals(Intent.ACTION_SENDTO, support.getAction());
        assertEquals("mailto:feedback@mail.example", support.getDataString());
        assertView(PeaceConfig.getPrivacyUrl(), tap(rows, 4));
        assertView(PeaceConfig.getTermsUrl(), tap(rows, 5));
        // The expected page depends on PeaceConfig.isChineseRegion at the time the test runs.
        assertView(PeaceConfig.isChineseRegion() ? "https://weibo.com/peaceapp/home?topnav=1&wvr=6"
                : "https://www.facebook.com/PeaceMeditationAPP/", tap(rows, 6));
    }

    @Test
    public void fiveTapsWithinASecondOpenTheDeveloperPage() {
        Toolbar toolbar = settings.findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.activity_toolbar);
        Menu menu = toolbar.getMenu();
        // four quick taps, a pause, then five quick taps: only the last one completes five within a second
        for (int tap = 1; tap <= 9; tap++) {
            // Clock trace in ms: taps 1 to 4 at 100, 200, 300, 400; tap 5 at 1400; taps 6 to 9 at
            // 1500 to 1800. The span of the last five taps is 1300 for taps 5 to 8, and 1800 −
            // 1400 = 400 only at tap 9.
            ShadowSystemClock.advanceBy(Duration.ofMillis(tap == 5 ? 1000 : 100));
            menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
            if (tap < 9) {
                // A null next started activity means that the tap opened nothing yet.
                assertNull("tap " + tap, shadowOf(app).getNextStartedActivity());
            }
        }
        SecondLevelActivity dev = open(shadowOf(app).getNextStartedActivity());
        assertTrue(page(dev) instanceof MoreInfoFragment);
        ListView lines = dev.findViewById(R.id.recyclerView);
        assertEquals("Android Version : " + android.os.Build.VERSION.SDK_INT, lines.getAdapter().getItem(0));
    }

    /**
     * Builds the activity through its full setup and idles the main looper so that posted fragment
     * work has run.
     */
    private static SecondLevelActivity open(Intent intent) {
        SecondLevelActivity activity = Robolectric.buildActivity(SecondLevelActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * SecondLevelActivity places its page in android.R.id.content, so this returns the hosted
     * fragment.
     */
    private static android.support.v4.app.Fragment page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Returns the intent the click started, or null if it started none.
     */
    private Intent tap(RecyclerView rows, int position) {
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Checks both the VIEW action and the exact data string.
     */
    private static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
