/*
 * Opens course p1 the way a course card does and drives FullActivity's session list and length
 * wheel. StandInServer starts the server and sets peace.server once per class. Before each test,
 * the download service is bound, the details screen is started from a bare activity and built from
 * the intent it sent, and settle() runs the looper until the content is visible. The RecyclerView
 * is then laid out at 1080×600 so view holders exist. Results are read from the intents the screen
 * starts and from PreferenceUtils. bindDownloadService and settle are package-level so that
 * CourseDownloadTest can reuse them.
 */
package com.minovex.color.ui.course;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.minovex.color.Device;
import com.minovex.color.R;
import com.minovex.color.StandInServer;
import com.minovex.color.common.ui.FullActivity;
import com.minovex.color.common.widget.WheelView;
import com.minovex.color.model.course.AudioV2Model;
import com.minovex.color.model.course.Course;
import com.minovex.color.ui.subscription.SubscriptionActivity;
import com.minovex.color.utils.display.PreferenceUtils;

import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.PeaceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailsTest {
    /**
     * Shared by every test. Its baseUrl() prefixes the expected audio URLs.
     */
    private static PeaceServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private FullActivity activity;
    private RecyclerView sessions;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop(server);
    }

    /** Opens "Reduce Stress" (p1: session 1 free, sessions 2 and 3 paid) as a course card does. */
    @Before
    public void openCourse() {
        // The network is set before the screen opens, as it may read the connection type while
        // loading.
        Device.onWifi();
        // Bound before the activity is built, so FileDownloader finds the binder when it connects.
        bindDownloadService(app);
        FullActivity.startCourseDetailsById(Robolectric.setupActivity(Activity.class), "p1", 0);
        // getNextStartedActivity hands over the intent the static starter built, so the screen is
        // built with the extras the app itself sets.
        activity = Robolectric.buildActivity(FullActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        sessions = activity.findViewById(R.id.recyclerView);
        // The content layout only turns visible once the course has loaded from the server.
        settle(() -> activity.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE);
        sessions.measure(0, 0);
        // Without a layout, findViewHolderForAdapterPosition would have no holders to return.
        sessions.layout(0, 0, 1080, 600);
    }

    @Test
    public void aCourseShowsItsSessionsAndPlaysOneAtTheLengthChosenOnTheWheel() {
        assertEquals("Reduce Stress", this.<TextView>view(R.id.title).getText().toString());
        assertEquals(3, sessions.getAdapter().getItemCount());
        assertEquals("Letting Go of Tension", sessionTitle(0));

        WheelView wheel = view(R.id.timeWheelView); // 5, 10, 15 min
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Before this scroll, the first length, 5 min, is selected.
        wheel.scrollTo(0, wheel.getChildAt(0).getHeight() / 5); // one row: the three lengths sit between two blank rows
        // Lifting the finger makes the wheel settle on the row it was scrolled to.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // Levels 1, 2 and 3 match 5, 10 and 15 min, so "2" is the 10 min chosen here.
        assertEquals("2", PreferenceUtils.getString("audio_level"));
        // Laid out again after the wheel's changes, so that holder 0 is found.
        sessions.layout(0, 0, 1080, 600);
        sessions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals("fragment_session_details", play.getStringExtra("fragment_tag"));
        // The URL is built from the server's base, course p1, session 1, the female voice and the
        // chosen 10 min.
        assertEquals(server.baseUrl() + "/peace/v1/files/p1s1_f10.mp3", play.getStringExtra("params_session_time_level_url"));
        assertEquals(10, play.getIntExtra("params_session_time", 0));
    }

    @Test
    public void aPaidSessionOpensTheSubscriptionInsteadOfPlaying() {
        // Session 2 must be scrolled into view and laid out before its holder exists.
        sessions.scrollToPosition(1);
        sessions.layout(0, 0, 1080, 600);
        sessions.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());
        // The subscription screen must be the only screen started, with no playback after it.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aSessionWithoutTheSavedLengthPlaysItsOwnFirstLength() {
        // The fragment's own Course object, so changes to its sessions affect what the screen
        // plays.
        Course course = ReflectionHelpers.getField(activity.getSupportFragmentManager().getFragments().get(0), "course");
        AudioV2Model.FBean voice = course.getSessionList().get(0).getAudioV2().getF(); // p1 plays the female voice
        voice.setSession10(null);
        voice.setSession15(null); // the first session has 5 min only
        PreferenceUtils.putString("audio_level", "3"); // 15 min, chosen on an earlier course's wheel
        GalleryLayoutManager.OnItemSelectedListener swipe = ReflectionHelpers.getField(sessions.getLayoutManager(), "onItemSelectedListener");
        // Swiping to session 2 and back makes the screen work out session 1's length again against
        // the saved level 3.
        swipe.onItemSelected(sessions, null, 1); // the second session's 15 min
        swipe.onItemSelected(sessions, null, 0);
        sessions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn).performClick();
        // Saved level 3 asks for 15 min, which session 1 no longer has, so its only length, 5 min,
        // is played.
        assertEquals(server.baseUrl() + "/peace/v1/files/p1s1_f5.mp3",
                shadowOf(app).getNextStartedActivity().getStringExtra("params_session_time_level_url"));
    }

    private String sessionTitle(int position) {
        TextView title = sessions.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title);
        return title.getText().toString();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Robolectric binds no real service: FileDownloader gets its download service's own binder. One JVM plays both
     * processes, so the new service's messages go straight to the app's side, as they did for the first service.
     */
    static void bindDownloadService(Application app) {
        // Created by Robolectric, so its onBind returns the service's real binder.
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        // Sends the service's messages to the app-side gate within this one JVM.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // Any bindService with this intent is now handed the service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }

    /** Runs the main looper until the condition holds (network answers and downloads arrive on other threads). */
    static void settle(BooleanSupplier condition) {
        // Each round runs 100 ms of looper time and sleeps 10 ms of real time for other threads.
        // After 10 s of real time the assertion fails with "timed out".
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
        }
    }
}
