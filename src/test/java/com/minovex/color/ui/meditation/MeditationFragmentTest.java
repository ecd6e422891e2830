/*
 * Drives the second main tab (index 1), which hosts MeditationFragment, under Robolectric against
 * the server StandInServer starts once for the class. The first test walks the package page (its
 * groups, the tip and the trial bar, then closing the tip and tapping the bar), then switches the
 * inner tabs to the single page and taps two of its sessions. The second test detaches and
 * reattaches the kept fragment so that its view is rebuilt. The third test makes the first load
 * fail and checks that the retry loads again. Canned answers set with StandInServer.answering are
 * cleared after each test.
 */
package com.minovex.color.ui.meditation;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.minovex.color.R;
import com.minovex.color.StandInServer;
import com.minovex.color.common.ui.FullActivity;
import com.minovex.color.ui.home.MainTabs;
import com.minovex.color.ui.main.MainActivity;
import com.minovex.color.ui.subscription.SubscriptionActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.List;

import server.PeaceServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// tall enough that every group of a page is laid out
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class MeditationFragmentTest {
    /**
     * Shared by every test in the class: it is started before the first test and stopped after the
     * last.
     */
    private static PeaceServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop(server);
    }

    @After
    public void stopAnswering() {
        // Clears an answer set with StandInServer.answering, so a "null" or hand-written body
        // cannot leak into the next test.
        StandInServer.stopAnswering();
    }

    @Test
    public void thePackageAndSinglePagesShowTheirGroupsTheTipAndTheTrialBar() {
        MainActivity main = MainTabs.open().get();
        // Index 1 of the main tabs is the page that holds MeditationFragment; its view is read
        // only after the selection.
        MainTabs.select(main, 1);
        View meditation = MainTabs.page(main, MeditationFragment.class).getView();
        String tip = main.getString(R.string.meditation_tip_package);
        String trialBar = "Try Peace Premium free for 7 days";
        MainTabs.waitForTexts(meditation, tip, "Getting Started", "Mindfulness Basics", "Stress & Anxiety",
                "Reduce Stress", trialBar, "Personal Growth", "Improve Focus");

        // The close id comes from a second R class; the texts waited for afterwards must no longer
        // include the package tip.
        meditation.findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.close).performClick();
        List<String> shown = MainTabs.waitForTexts(meditation, "Getting Started");
        assertFalse(shown.contains(tip));
        MainTabs.tap(meditation, trialBar);
        // The subscription screen is started with a params_from extra that names the trial bar as
        // its source.
        assertTrue(MainTabs.waitForStart(SubscriptionActivity.class).getStringExtra("params_from").contains("freetrial_bar"));

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        MainTabs.waitForTexts(meditation, main.getString(R.string.meditation_tip_single), "Through the Day",
                "Morning Wake-Up", "Quick Breaks", "Evening", "Moonlit Lake");
        // a single with no free session asks for the subscription; one with a free session opens its details
        MainTabs.tap(meditation, "Midday Break");
        MainTabs.waitForStart(SubscriptionActivity.class);
        MainTabs.tap(meditation, "Morning Wake-Up");
        // The course passed as JSON in params_course must be the free session "s1".
        assertTrue(MainTabs.waitForStart(FullActivity.class).getStringExtra("params_course").contains("\"id\":\"s1\""));
    }

    @Test
    public void aNewViewOfTheKeptPageSetsUpItsTabsAndLoadsItsGroupsAgain() {
        MainActivity main = MainTabs.open().get();
        MainTabs.select(main, 1);
        MeditationFragment page = MainTabs.page(main, MeditationFragment.class);
        MainTabs.waitForTexts(page.getView(), "Getting Started");
        // as a pager or the back stack does it: the view goes and comes back, the instance stays
        FragmentManager fragments = main.getSupportFragmentManager();
        // Both commits run at once: detach drops the view and attach builds a new one, so
        // page.getView() returns a fresh view that must fill in its groups again.
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        MainTabs.waitForTexts(page.getView(), "Getting Started", "Stress & Anxiety");
    }

    @Test
    public void anAnswerWithoutDataOffersTheRetryAndASingleGroupKeepsTheTrialBar() throws IOException {
        MainActivity main = MainTabs.open().get();
        // Set before the tab is selected, so the page's very first load gets a body without data.
        StandInServer.answering("null");
        MainTabs.select(main, 1);
        View meditation = MainTabs.page(main, MeditationFragment.class).getView();
        String retry = main.getString(R.string.load_failed_retry);
        MainTabs.waitForTexts(meditation, retry);

        // One category with an empty itemList and no featured entries; the trial bar must still
        // appear when there is only this one group.
        StandInServer.answering("{\"featuredList\":[],\"items\":[{\"category\":\"Only Group\",\"itemList\":[]}]}");
        MainTabs.tap(meditation, retry);
        MainTabs.waitForTexts(meditation, "Only Group", "Try Peace Premium free for 7 days");
    }
}
