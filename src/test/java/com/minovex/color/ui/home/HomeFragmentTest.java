/*
 * Robolectric tests of the home page's sections against a PeaceServer shared by the class; each
 * test opens the main screen through MainTabs. The h3000dp height lets every section be laid out
 * so its texts can be found. Clearing CourseDatabase before each test keeps a course started in
 * one test from changing the header of the next. The tests cover the sections and their taps, the
 * retry text after a failed load, a purchase event that arrives with no view, and a started course
 * whose details are not cached.
 */
package com.minovex.color.ui.home;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.StandInServer;
import com.minovex.color.common.data.PeaceConfig;
import com.minovex.color.common.event.BillingSucceedEvent;
import com.minovex.color.common.recommend.CourseDatabase;
import com.minovex.color.common.ui.FullActivity;
import com.minovex.color.model.course.Course;
import com.minovex.color.ui.main.MainActivity;
import com.minovex.color.utils.display.JsonUtils;
import com.minovex.color.utils.io.AssetReader;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import server.PeaceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// tall enough that every home section is laid out
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class HomeFragmentTest {
    private static PeaceServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop(server);
    }

    @Before
    public void noCourseStarted() {
        // With no saved course, the header falls back to the skip-package course read from assets,
        // which is what the first and last tests expect.
        CourseDatabase.getInstance(App.appContext).clear();
    }

    @Test
    public void homeShowsTheServersSectionsAndItsTapsOpenTheirScreens() {
        MainActivity main = MainTabs.open().get();
        View home = MainTabs.page(main, HomeFragment.class).getView();
        // header: the skip-package course, as no guide course was chosen; find peace; top packages; top singles; sounds
        String skipPackage = JsonUtils.fromJson(AssetReader.readAsset(main, PeaceConfig.getSkipPackageFile()), Course.class).getName();
        List<String> shown = MainTabs.waitForTexts(home, "For You", skipPackage, "Breathe", "Ease Anxiety",
                "Top Packages", "Sleep Better", "Top Singles", "Morning Wake-Up", "Sounds", "Ocean Waves");
        // One line starts with "Free today: " but the rest of its text varies, so only the prefix
        // is checked; the list of shown texts serves as the failure message.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("Free today: ")));

        // Tapping the "Sleep Better" card starts the details screen with p2's course JSON in
        // params_course.
        MainTabs.tap(home, "Sleep Better");
        Intent details = MainTabs.waitForStart(FullActivity.class);
        assertTrue(details.getStringExtra("params_course").contains("\"id\":\"p2\""));

        // Tapping the "Top Packages" heading switches the main pager to page 1 instead of starting
        // a screen.
        MainTabs.tap(home, "Top Packages");
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void aFailedLoadShowsTheRetryTextAndItsTapLoadsAgain() {
        // A path under the base that does not exist makes the home load fail. The property is
        // restored before the retry tap, which is what lets the second load reach the server.
        String base = PeaceConfig.getApiBaseUrl();
        System.setProperty("peace.server", base + "/gone");
        MainActivity main = MainTabs.open().get();
        View home = MainTabs.page(main, HomeFragment.class).getView();
        String failed = main.getString(R.string.load_failed_retry);
        MainTabs.waitForTexts(home, failed);

        System.setProperty("peace.server", base);
        MainTabs.tap(home, failed);
        // After the retry, the sections appear and the failure text is gone.
        assertFalse(MainTabs.waitForTexts(home, "Morning Wake-Up").contains(failed));
    }

    @Test
    public void aPurchaseBeforeTheHomeViewExistsIsTakenQuietly() {
        // The fragment is added without a container, so it never creates a view. The billing event
        // must then be taken with no view and without throwing.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).create();
        HomeFragment home = new HomeFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(home, null).commitNow();
        assertNull(home.getView());
        home.onBillingSucceedEvent(new BillingSucceedEvent());
        host.destroy();
    }

    @Test
    public void aStartedPackageWithoutCachedDetailsLeavesTheHeaderToTheRecommendedCourse() {
        // p3 is stored with progress but with only its id as course data. The header must then
        // keep the skip-package course and the "For You" title.
        CourseDatabase.getInstance(App.appContext).saveCourse("p3",
                "{\"id\":\"p3\",\"progress\":{\"timestamp\":1,\"sessionIndex\":2,\"sessionId\":\"p3s2\"}}");
        MainActivity main = MainTabs.open().get();
        String skipPackage = JsonUtils.fromJson(AssetReader.readAsset(main, PeaceConfig.getSkipPackageFile()), Course.class).getName();
        // "For You", not the started course's progress title
        MainTabs.waitForTexts(MainTabs.page(main, HomeFragment.class).getView(), skipPackage, "For You");
    }
}
