package com.minovex.color.ui.sound;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.minovex.color.Device;
import com.minovex.color.R;
import com.minovex.color.StandInServer;
import com.minovex.color.common.music.MusicThreadService;
import com.minovex.color.common.ui.FullActivity;
import com.minovex.color.model.sound.MeditationSound;
import com.minovex.color.ui.home.MainTabs;
import com.minovex.color.utils.display.PreferenceUtils;
import com.minovex.color.utils.push.ActionEntryActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.PeaceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundDetailsTest {
    /**
     * One server serves every test of the class; startServer creates it and stopServer stops it.
     */
    private static PeaceServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built anew in each setUp; the screen reaches it only through the binder registered below.
     */
    private MusicThreadService service;
    /**
     * Set by startPlayer; a second call replaces the first activity.
     */
    private FullActivity activity;
    /**
     * Only its id is set, in setUp; the tests use it to ask whether snd2's audio is stored and
     * where.
     */
    private final MeditationSound sound = new MeditationSound();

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
        // Runs after every test and pairs with StandInServer.answering, which one test calls with
        // "null".
        StandInServer.stopAnswering();
    }

    @Before
    public void setUp() {
        Device.onWifi();
        // Every data source reports a 60 000 ms duration and no preparation delay, so the shadow
        // player can prepare and play any URL.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // Robolectric binds no real service: the player and FileDownloader get their services' own binders
        service = Robolectric.buildService(MusicThreadService.class).create().get();
        // Binding to MusicThreadService hands back the binder of the service built just above, so
        // the screen and the test share one instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicThreadService.class), service.onBind(new Intent()));
        // FileDownloader binds its separate-process service by this intent; the shadow returns
        // that service's own binder, so downloads actually run.
        Intent download = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(download, download.getComponent(),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(download));
        sound.setId("snd2");
    }

    @Test
    public void openingASoundPlaysItInALoopAndStoresItsAudio() {
        openSound();
        // The label reads position/count: snd2 is second in the server's list of eight.
        assertEquals("2/8", this.<TextView>view(R.id.progress).getText().toString());
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(service, "musicPlayer").isLooping());
        settle("audio not stored", sound::isDownloaded);
        // The stored file must have exactly the byte length of the file the server serves from its
        // content folder.
        assertEquals(new File("stubs/server/content/files/placeholder.mp3").length(), sound.getAudioLocalStorageFile().length());
    }

    @Test
    public void aStreamedSoundResumesWhenAudioFocusComesBack() {
        openSound();
        settle("audio not stored", sound::isDownloaded);
        // as while the download still runs: no stored copy to resume from
        assertTrue(sound.getAudioLocalStorageFile().delete());
        // The listener of the last focus request is the app's own handler, so calling it directly
        // plays the part of the system.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        // The pause passes through the service's looper, so both loopers are idled before the
        // check.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        ShadowLooper.idleMainLooper();
        idleService();
        assertFalse(service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // On regaining focus with no stored copy, playback must start again from snd2's stream
        // URL.
        settleUntilPlaying("snd2_waves.mp3");
    }

    @Test
    public void aSoundPickedInTheSoundDialogPlays() {
        openSound();
        // switchLayout opens the dialog that lists the sounds page by page.
        activity.findViewById(R.id.switchLayout).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup pages = dialog.findViewById(R.id.viewpager);
        RecyclerView firstPage = (RecyclerView) pages.getChildAt(0);
        // Position 4 is the fifth sound of the first page, which the server serves as
        // snd5_crickets.mp3.
        firstPage.findViewHolderForAdapterPosition(4).itemView.performClick();
        settleUntilPlaying("snd5_crickets.mp3");
        assertFalse(dialog.isShowing());
        // The screen's pager follows the pick, moving to the same position 4.
        assertEquals(4, this.<ViewPager>view(R.id.viewpager).getCurrentItem());
    }

    @Test
    public void theCountdownPausesPlaybackWhenItEnds() {
        openSound();
        activity.findViewById(R.id.time).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView times = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        times.findViewHolderForAdapterPosition(0).itemView.performClick(); // 15 min
        // Worked numbers: 15 × 60 − 1 = 899 s still plays; 2 s more makes 901 s, past the 900 s
        // end, so playback must be paused.
        ShadowLooper.idleMainLooper(15 * 60 - 1, TimeUnit.SECONDS);
        idleService();
        assertTrue(service.isPlaying());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        idleService();
        assertFalse(service.isPlaying());
    }

    @Test
    public void backFinishesThePlayerAndCountsTheStudy() {
        openSound();
        // Read before pressing back, so the check is relative to whatever earlier tests counted.
        int studied = PreferenceUtils.getInt("key_study_course_times", 0);
        // One back press both finishes the screen and adds exactly one to the study counter.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(studied + 1, PreferenceUtils.getInt("key_study_course_times", 0));
    }

    @Test
    public void aSoundShownBeforeThePlayerServiceConnectsPlaysOnceItConnects() {
        openSound(); // keeps the sound list, so the next player shows it at once
        // Pausing first makes the later assertFalse prove that nothing restarts playback before
        // the connection.
        service.pauseMusic();
        ComponentName player = new ComponentName(app, MusicThreadService.class);
        // The next player's bindService then gets no connection, so its fragment has no service to
        // play through.
        shadowOf(app).declareComponentUnbindable(player);
        startPlayer();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the track change has run, with no player yet
        idleService();
        assertFalse(service.isPlaying());
        Fragment details = activity.getSupportFragmentManager().findFragmentByTag("fragment_sound_details");
        // The test hands the connection over itself, with the service's binder; the pending sound
        // must then start.
        ReflectionHelpers.<ServiceConnection>getField(details, "serviceConnection")
                .onServiceConnected(player, service.onBind(new Intent()));
        settle("never played", service::isPlaying);
    }

    @Test
    public void anAnswerWithoutDataOffersTheRetry() throws IOException {
        // The server answers with the body "null", and the player must show the retry text.
        StandInServer.answering("null");
        startPlayer();
        MainTabs.waitForTexts(activity.getWindow().getDecorView(), app.getString(R.string.load_failed_retry));
    }

    /** Opens "Ocean Waves" and waits until it plays. */
    private void openSound() {
        startPlayer();
        settleUntilPlaying("snd2_waves.mp3");
    }

    /** Starts the player on "Ocean Waves" (snd2, the second of the stand-in's sounds) through its deep link. */
    private void startPlayer() {
        // ActionEntryActivity reads the link and starts FullActivity; the test builds that started
        // intent through create, start and resume.
        Robolectric.buildActivity(ActionEntryActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("peace:///page?page=sound&soundId=snd2"))).create();
        activity = Robolectric.buildActivity(FullActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void idleService() {
        // Player commands run on the service's own looper, which is read from its private "looper"
        // field; until it is idled, they have no effect.
        shadowOf(ReflectionHelpers.<Looper>getField(service, "looper")).idle();
    }

    /** Runs the main and the player's loopers until the condition holds (network answers arrive on other threads). */
    private void settle(String what, BooleanSupplier done) {
        // The deadline is 20 s of wall time, not looper time, because the answers come from real
        // threads.
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            // Each turn advances the main looper's clock by 100 ms and then runs the service's
            // looper.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            idleService();
            if (done.getAsBoolean()) {
                return;
            }
            // Fails with the given message once the deadline has passed.
            assertTrue(what, System.currentTimeMillis() < deadline);
        }
    }

    /** Settles until the player plays the given file of the stand-in. */
    private void settleUntilPlaying(String file) {
        // The expected source is the server's base URL plus the file path; the player's source
        // must equal it exactly.
        DataSource source = DataSource.toDataSource(server.baseUrl() + "/peace/v1/files/" + file);
        settle("never played " + file, () -> {
            MediaPlayer player = ReflectionHelpers.getField(service, "musicPlayer");
            // musicPlayer stays null until the service creates it, so null counts as not playing
            // yet.
            return player != null && service.isPlaying() && source.equals(shadowOf(player).getDataSource());
        });
    }
}
