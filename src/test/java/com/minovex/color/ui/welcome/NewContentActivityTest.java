/*
 * Runs the app's main screen under Robolectric against a PeaceServer started once for the class,
 * then checks which course titles NewContentActivity lists. It first opens MainActivity so the
 * home answer arrives, marks courses as started in CourseDatabase, and backdates the stored last
 * launch time. It then reopens MainActivity, which is expected to start NewContentActivity;
 * shownCourses builds that activity from the captured intent and reads the titles of its list
 * rows. State carries across steps through the database, preferences and the class-wide server, so
 * the steps must run in this order.
 */
package com.minovex.color.ui.welcome;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.StandInServer;
import com.minovex.color.common.data.PeaceConfig;
import com.minovex.color.common.event.ShowNewContentEvent;
import com.minovex.color.common.recommend.CourseDatabase;
import com.minovex.color.ui.home.HomeFragment;
import com.minovex.color.ui.home.MainTabs;
import com.minovex.color.ui.main.MainActivity;
import com.minovex.color.utils.display.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.PeaceServer;

import static org.junit.Assert.assertEquals;

// tall enough that the home's top singles are laid out
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class NewContentActivityTest {
    /**
     * Shared by every test in the class; set in startServer before the first test and stopped in
     * stopServer after the last.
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

    @Test
    public void afterAThreeDayGapTheDialogListsCoursesNotYetInTheUsersList() {
        // a first launch: the home answer is cached
        ActivityController<MainActivity> first = MainTabs.open();
        // Waits until the home fragment's view shows this title, so the home answer has arrived
        // before the activity is torn down.
        MainTabs.waitForTexts(MainTabs.page(first.get(), HomeFragment.class).getView(), "Morning Wake-Up");
        first.pause().stop().destroy();

        // the user has started every guide package but p1, and the server's recommended course
        for (String id : new String[]{"p2", "p3", "p4", "p5", "p6", "p7", "p8", "p9", "p11"}) {
            start(id);
        }
        // 4 × 24 × 3,600,000 ms = 345,600,000 ms, four days back, which puts the stored last
        // launch past the three-day gap the test name asks for.
        PreferenceUtils.putLong2("last_launch_time", System.currentTimeMillis() - 4 * 24 * 3600_000L);
        MainTabs.open();
        String p1 = PeaceConfig.findCourseById(App.appContext, "p1").getName();
        // p1's name is read from PeaceConfig rather than written as a literal; the expected order
        // is the guide package first, then the two recommended titles.
        assertEquals(Arrays.asList(p1, "Morning Wake-Up", "Midday Break"),
                shownCourses(MainTabs.waitForStart(NewContentActivity.class)));

        // later, after "Morning Wake-Up" was started, a push asks for the dialog again
        start("s1");
        EventBus.getDefault().post(new ShowNewContentEvent());
        assertEquals(Arrays.asList(p1, "Midday Break"), shownCourses(MainTabs.waitForStart(NewContentActivity.class)));
    }

    private static void start(String id) {
        // Saves a minimal course record with a progress entry (session 1, timestamp 1); the
        // session id is the course id plus "s1", e.g. "p2s1".
        CourseDatabase.getInstance(App.appContext).saveCourse(id,
                "{\"id\":\"" + id + "\",\"progress\":{\"timestamp\":1,\"sessionIndex\":1,\"sessionId\":\"" + id + "s1\"}}");
    }

    private static List<String> shownCourses(Intent dialog) {
        ListView list = Robolectric.buildActivity(NewContentActivity.class, dialog).setup().get().findViewById(R.id.mListView);
        // Runs pending main-thread work for 100 ms so the list's rows are laid out before they are
        // read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        // Child views cover only laid-out rows; matching the adapter's count proves no row was
        // left off screen, which the h3000dp qualifier makes room for.
        assertEquals(list.getCount(), names.size());
        return names;
    }
}
