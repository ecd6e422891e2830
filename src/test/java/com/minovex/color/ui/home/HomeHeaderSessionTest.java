/*
 * Robolectric tests of the home header's session rows and start button. The first test reads the
 * skip package's sessions from the asset file that PeaceConfig names and waits for their titles.
 * It then taps a free row and expects the player's intent, and taps a paid row and expects the
 * subscription screen. The second test builds a HomeAdapter by hand around a course with no
 * sessions and checks that its start button starts nothing.
 */
package com.minovex.color.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.minovex.color.Device;
import com.minovex.color.R;
import com.minovex.color.StandInServer;
import com.minovex.color.common.data.PeaceConfig;
import com.minovex.color.common.ui.FullActivity;
import com.minovex.color.model.course.Course;
import com.minovex.color.model.course.CourseSession;
import com.minovex.color.model.home.HomeData;
import com.minovex.color.ui.main.MainActivity;
import com.minovex.color.ui.subscription.SubscriptionActivity;
import com.minovex.color.utils.display.JsonUtils;
import com.minovex.color.utils.display.PreferenceUtils;
import com.minovex.color.utils.io.AssetReader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import server.PeaceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class HomeHeaderSessionTest {
    private static PeaceServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop(server);
    }

    /** The header lists the sessions of the guide's skip package (p11: the first free, the second paid). */
    @Test
    public void aFreeSessionRowOpensThePlayerAndAPaidOneTheSubscription() {
        PreferenceUtils.putString("audio_level", "2"); // 10 min, as chosen on a course's wheel
        MainActivity main = MainTabs.open().get();
        View home = MainTabs.page(main, HomeFragment.class).getView();
        List<CourseSession> sessions = JsonUtils.fromJson(AssetReader.readAsset(main, PeaceConfig.getSkipPackageFile()),
                Course.class).getSessionList();
        MainTabs.waitForTexts(home, sessions.get(0).getTitle(), sessions.get(1).getTitle());

        MainTabs.tap(home, sessions.get(0).getTitle());
        Intent play = MainTabs.waitForStart(FullActivity.class);
        assertEquals("fragment_session_details", play.getStringExtra("fragment_tag"));
        assertEquals("p11", play.getStringExtra("params_course_id"));
        // The stored level 2 selects the 10-minute file and a session time of 10 for the play
        // intent.
        assertTrue(play.getStringExtra("params_session_time_level_url").endsWith("p11s1_f10.mp3"));
        assertEquals(10, play.getIntExtra("params_session_time", 0));

        MainTabs.tap(home, sessions.get(1).getTitle());
        MainTabs.waitForStart(SubscriptionActivity.class);
    }

    @Test
    public void theStartButtonOfAHeaderCourseWithoutSessionsOpensNothing() {
        Device.onWifi();
        // An empty HomeData that holds only a recommended course, whose session list is empty.
        HomeData data = JsonUtils.fromJson("{}", HomeData.class);
        data.setRecommendCourse(JsonUtils.fromJson("{\"id\":\"p0\",\"name\":\"Soon\",\"sessions\":[]}", Course.class));
        HomeAdapter adapter = new HomeAdapter();
        adapter.setHomeData(data);
        // The holder is created and bound directly, without a RecyclerView, so the button click
        // runs the adapter's own listener.
        RecyclerView.ViewHolder header = adapter.onCreateViewHolder(new FrameLayout(Robolectric.setupActivity(Activity.class)), 9980);
        adapter.onBindViewHolder(header, 0);
        header.itemView.findViewById(R.id.btn).performClick();
        // An empty queue on the shadow application means the click started no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
