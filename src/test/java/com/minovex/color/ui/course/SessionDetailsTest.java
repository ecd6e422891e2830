/*
 * Robolectric tests of the session player and its loading spinner, all run against one PeaceServer
 * that StandInServer starts for the class. The main test follows one path: sign in through WeChat,
 * open a course's details, tap the first session row, and let MusicThreadService play the 5-minute
 * track to its end by advancing the main looper. It then checks the local stats, the course
 * database, the history cache and the server's progress list, and finally opens the share screen.
 * bindServices must run before any screen binds the music or download service, because it
 * registers the service binders with the shadow application. The other two tests cover a server
 * answer with no data and a cancelled spinner.
 */
package com.minovex.color.ui.course;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.minovex.color.Device;
import com.minovex.color.R;
import com.minovex.color.StandInServer;
import com.minovex.color.common.CommonDataManager;
import com.minovex.color.common.event.SoundSelectedEvent;
import com.minovex.color.common.model.MeditationAnalyzeData;
import com.minovex.color.common.music.MusicThreadService;
import com.minovex.color.common.recommend.CacheCleaner;
import com.minovex.color.common.recommend.CourseDatabase;
import com.minovex.color.common.ui.FullActivity;
import com.minovex.color.common.ui.SecondLevelActivity;
import com.minovex.color.model.course.Course;
import com.minovex.color.model.me.CourseHistory;
import com.minovex.color.model.user.UserProxy;
import com.minovex.color.ui.me.WechatLogin;
import com.minovex.color.utils.display.ActivityUtils;
import com.minovex.color.utils.display.JsonUtils;
import com.minovex.color.utils.io.StorageUtils;
import com.minovex.color.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import server.PeaceServer;

import static com.minovex.color.ui.course.CourseDetailsTest.bindDownloadService;
import static com.minovex.color.ui.course.CourseDetailsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionDetailsTest {
    /**
     * Shared by every test in the class: it is started in startServer and stopped in stopServer,
     * so the progress the playback test reads is what this one server recorded.
     */
    private static PeaceServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by bindServices; idleService and the playback checks read this instance's player and
     * looper, so bindServices must run first.
     */
    private MusicThreadService service;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop(server);
    }

    /** A signed-in user plays the first session of "Reduce Stress" (p1) to its end: 5 minutes, the wheel's first. */
    @Test
    public void aSessionPlayedToItsEndIsRecordedAndOpensTheFinishScreen() {
        Device.onWifi();
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli()); // the streak counts days: not the epoch's
        // Every media source reports a 300,000 ms duration, so a session runs 5 minutes. That is
        // why advancing the looper 300 s ends it and why the total time reads 300 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300_000, 0));
        bindServices();
        Activity host = Robolectric.setupActivity(Activity.class);
        String userId = signInWithWeChat(host);

        FullActivity.startCourseDetailsById(host, "p1", 0);
        // The details screen is built from the intent that startCourseDetailsById queued.
        // getNextStartedActivity also removes that intent, so the next call returns the session's
        // play intent.
        FullActivity details = Robolectric.buildActivity(FullActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        settle(() -> details.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE);
        RecyclerView sessions = details.findViewById(R.id.recyclerView);
        // The list is measured and laid out by hand so that row 0 has a view holder whose button
        // can be clicked.
        sessions.measure(0, 0);
        sessions.layout(0, 0, 1080, 600);
        sessions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        // The first row plays at the wheel's first length, 5 minutes, which matches the 300 s
        // media duration set above.
        assertEquals(5, play.getIntExtra("params_session_time", 0));
        Robolectric.buildActivity(FullActivity.class, play).setup();
        // Each settle round runs the service's looper, so that both the main track and the looping
        // effect can start.
        settle(() -> {
            idleService();
            return service.isPlaying() && service.isEffectPlaying();
        });
        MediaPlayer sound = ReflectionHelpers.getField(service, "effectPlayer"); // the session's default: snd1, rain
        assertEquals(DataSource.toDataSource(server.baseUrl() + "/peace/v1/files/snd1_rain.mp3"), shadowOf(sound).getDataSource());
        assertTrue(sound.isLooping());

        // Advancing the main looper by the whole 300 s lets playback complete. The following
        // settle runs the service looper until the finish screen's intent is queued.
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        settle(() -> {
            idleService();
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Intent finish = shadowOf(app).getNextStartedActivity();
        assertEquals("fragment_share", finish.getStringExtra("fragment_tag"));
        // One finished 5-minute session gives a completed count of 1 and a total of 300 seconds.
        // The stored course's session index moves from 0 to 1, and the history holds one entry,
        // for p1s1.
        MeditationAnalyzeData stats = CommonDataManager.getInstance().getMeditationData();
        assertEquals(1, stats.getComplatedSessionCount());
        assertEquals(300, stats.getTotalTime());
        Course stored = JsonUtils.fromJson(CourseDatabase.getInstance(app).get("p1"), Course.class);
        assertEquals(1, stored.getProgress().getSessionIndex());
        List<CourseHistory> history = CacheCleaner.getInstance(app).getCourseHistory();
        assertEquals(1, history.size());
        assertEquals("p1s1", history.get(0).getSessionId());
        // The server holds two progress entries for this user, and the second is the finished
        // session's.
        List<Map<String, Object>> progress = server.progress(userId);
        assertEquals(2, progress.size());
        assertEquals("f5", progress.get(1).get("audioType"));
        assertEquals(true, progress.get(1).get("isFinished"));

        // The share screen shows the course title, 5 minutes and a 1-day streak. By this point the
        // details screen has been asked to finish.
        ActivityController<FullActivity> shareScreen = Robolectric.buildActivity(FullActivity.class, finish).setup();
        FullActivity share = shareScreen.get();
        assertEquals("Reduce Stress", this.<TextView>view(share, R.id.courseTitle).getText().toString());
        assertEquals("5", this.<TextView>view(share, R.id.minus).getText().toString());
        assertEquals("1", this.<TextView>view(share, R.id.days).getText().toString());
        assertTrue(details.isFinishing());

        // The system share button starts a chooser. Its wrapped EXTRA_INTENT is a PNG send whose
        // stream Uri uses the app's file provider, and the image file must already be written and
        // non-empty.
        share.findViewById(R.id.system).performClick();
        settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri card = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.minovex.color.fileprovider", card.getAuthority());
        assertTrue(new File(StorageUtils.getStorageDir(app, "colorImage"), "shareImage.png").length() > 0);

        shareScreen.pause().stop().destroy(); // the first finish offers the reminder
        assertEquals(SecondLevelActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A session opened by its course id takes its course from the server. An answer without data leaves the screen as
     * it was, and a sound picked before the player and the sound list are ready leaves no spinner.
     */
    @Test
    public void aCourseAnswerWithoutDataLeavesTheScreenAsItWasAndAnEarlySoundPickNoSpinner() throws IOException {
        Device.onWifi();
        bindServices();
        ActivityUtils.hideLoading(); // none left from before
        // Until stopAnswering runs in finally, StandInServer answers with the body null. Later
        // tests therefore get normal answers even if an assertion here fails.
        StandInServer.answering("null");
        try {
            FullActivity.startSessionDetailsByTime(Robolectric.setupActivity(Activity.class), "p1", 0, null, 5);
            ActivityController<FullActivity> screen = Robolectric.buildActivity(FullActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            long answered = System.currentTimeMillis() + 2000; // the server on this machine answers well before
            // Real time is waited here, not looper time, because the answer arrives over the
            // network. Once it has arrived, the screen must still be open.
            settle(() -> System.currentTimeMillis() > answered);
            assertFalse(screen.get().isFinishing());
            EventBus.getDefault().post(new SoundSelectedEvent(1)); // the sound picker is not open yet
            // No dialog at all means the early pick put up no loading spinner.
            assertNull(ShadowDialog.getLatestDialog());
            screen.pause().stop().destroy();
        } finally {
            StandInServer.stopAnswering();
        }
    }

    /** The spinner of a sound switch (cancelable) that the user cancels tells its listener and gives way to the next. */
    @Test
    public void aCancelledLoadingSpinnerCallsItsListenerAndTheNextOneShows() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AtomicBoolean cancelled = new AtomicBoolean();
        ActivityUtils.hideLoading();
        // The spinner is cancelable and has a cancel listener. Dialog.cancel delivers the listener
        // call through a handler, so the main looper is idled before the flag is checked.
        ActivityUtils.showLoading(activity, "loading", true, dialog -> cancelled.set(true));
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(cancelled.get());
        // A new spinner must show after the cancelled one. hideLoading then removes it so that no
        // spinner is left for later tests.
        ActivityUtils.showLoading(activity, "loading", true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ActivityUtils.hideLoading();
    }

    /**
     * Creates the music service directly and registers its binder for the bind intent, so the
     * screens' bindService calls reach this instance. bindDownloadService does the same for
     * downloads.
     */
    private void bindServices() {
        service = Robolectric.buildService(MusicThreadService.class).create().get();
        Intent bind = new Intent(app, MusicThreadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        bindDownloadService(app);
    }

    /**
     * Primes the WeChat SDK's sign-in answer, starts the sign-in and builds WXEntryActivity from
     * the queued intent. It waits until UserProxy reports a login, then returns the user id that
     * the server's progress is keyed by.
     */
    private String signInWithWeChat(Activity host) {
        WXAPIFactory.signInForTest("o-ines", "Ines", "");
        new WechatLogin(host).startSignIn();
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        settle(() -> UserProxy.getInstance().isLogin());
        return UserProxy.getInstance().getUserId();
    }

    /**
     * Runs the messages queued on the service's own looper, which is read by reflection from its
     * private field.
     */
    private void idleService() {
        shadowOf(ReflectionHelpers.<Looper>getField(service, "looper")).idle();
    }

    /**
     * A generic findViewById, so the caller can pick the view type with an explicit type argument.
     */
    private <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
