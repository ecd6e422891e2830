/*
 * Downloads course p10 through FullActivity against the server that StandInServer starts.
 * openCourse() binds the download service, opens the course, waits for its content and checks for
 * the download icon. downloadOnWifi() then clicks that icon and settles until it shows the
 * completion icon. Tests check the stored files, the download records through
 * TasksManagerDBController, the size prompt on mobile data, playback from a stored file through
 * MusicThreadService, and that a pause event before the course loads shows no dialog. iconOf()
 * tells the button's states apart by the resource its drawable came from.
 */
package com.minovex.color.ui.course;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minovex.color.Device;
import com.minovex.color.R;
import com.minovex.color.StandInServer;
import com.minovex.color.common.event.DownloadPauseEvent;
import com.minovex.color.common.music.MusicThreadService;
import com.minovex.color.common.ui.FullActivity;
import com.minovex.color.model.course.download.CourseDownLoadPresenter;
import com.minovex.color.model.course.download.TasksManagerDBController;
import com.minovex.color.utils.io.StorageUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import server.PeaceServer;

import static com.minovex.color.ui.course.CourseDetailsTest.bindDownloadService;
import static com.minovex.color.ui.course.CourseDetailsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads "Your First Meditation" (p10: two free sessions, a female voice of 5, 10 and 15 minutes each). */
@RunWith(RobolectricTestRunner.class)
public class CourseDownloadTest {
    /**
     * Two sessions × three lengths of the female voice: six files.
     */
    private static final String[] FILES = {"p10s1_f5.mp3", "p10s1_f10.mp3", "p10s1_f15.mp3",
            "p10s2_f5.mp3", "p10s2_f10.mp3", "p10s2_f15.mp3"};
    private static PeaceServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Files are stored in a folder named after the course title under the app's "colorImage"
     * storage directory.
     */
    private final File folder = new File(StorageUtils.getStorageDir(app, "colorImage"), "Your First Meditation");
    private FullActivity activity;
    /**
     * Set by openCourse(), which every test that clicks it calls first.
     */
    private ImageView button;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop(server);
    }

    @Test
    public void theDownloadStoresEverySessionFileAndEndsComplete() {
        downloadOnWifi();
        // When the download is complete, the progress text is hidden and the button takes no more
        // clicks.
        assertEquals(View.GONE, activity.findViewById(R.id.downLoadProgress).getVisibility());
        assertFalse(button.isClickable());
        for (String file : FILES) {
            assertEquals(file, 2016, new File(folder, file).length()); // the stand-in's placeholder.mp3
        }
        // The database marks p10 as downloaded and keeps no unfinished task.
        assertTrue(new TasksManagerDBController().courseDownloaded("p10"));
        assertTrue(new TasksManagerDBController().getAllDownLoadingTask().isEmpty());
    }

    @Test
    public void onMobileDataItAsksFirstWithTheFilesSize() {
        Device.onMobile();
        openCourse();
        // Read from the first fragment by reflection, to wait for its size total.
        CourseDownLoadPresenter presenter = ReflectionHelpers.getField(
                activity.getSupportFragmentManager().getFragments().get(0), "downloadPresenter");
        // The prompt shows this total, so clicking before it is known would ask with a size of 0.
        settle(() -> presenter.getTotalBytes() > 0); // the sizes are asked on another thread
        button.performClick();
        // On mobile data, the click opens this dialog instead of starting the download.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        String asked = dialog.getContentView().getText().toString();
        // The folder must already exist and be empty, or list() would not give a length of 0.
        assertEquals(0, folder.list().length); // nothing downloaded before the answer

        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The download only starts after the positive answer.
        settle(this::isComplete);
        long bytes = 0;
        for (String file : FILES) {
            bytes += new File(folder, file).length();
        }
        // The prompt must name the sum of the stored files' sizes; six files of 2016 bytes give
        // "12096".
        assertEquals(app.getString(R.string.download_4g_confirm, String.valueOf(bytes)), asked);
    }

    @Test
    public void aDownloadedSessionPlaysFromItsStoredFile() {
        downloadOnWifi();
        // Every data source reports 60 s, so the player can prepare the stored file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        MusicThreadService service = Robolectric.buildService(MusicThreadService.class).create().get();
        // bindService for MusicThreadService is handed this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicThreadService.class), service.onBind(new Intent()));
        RecyclerView sessions = activity.findViewById(R.id.recyclerView);
        sessions.measure(0, 0);
        sessions.layout(0, 0, 1080, 600);
        sessions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn).performClick(); // 5 min chosen
        // Building the started screen sets off the playback request to the service.
        Robolectric.buildActivity(FullActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        DataSource stored = DataSource.toDataSource(new File(folder, "p10s1_f5.mp3").getAbsolutePath());
        settle(() -> {
            // The service handles playback on its own looper, which must be run as well as the
            // main one.
            shadowOf(ReflectionHelpers.<Looper>getField(service, "looper")).idle();
            MediaPlayer player = ReflectionHelpers.getField(service, "musicPlayer");
            // Done once the player's source is the stored file's path rather than a server URL.
            return player != null && stored.equals(shadowOf(player).getDataSource());
        });
    }

    @Test
    public void aNetworkChangeBeforeTheCourseHasLoadedAsksNothing() {
        Device.onMobile();
        // No course p0 exists on the server, so loading fails.
        FullActivity.startCourseDetailsById(Robolectric.setupActivity(Activity.class), "p0", 0); // the server has no p0
        activity = Robolectric.buildActivity(FullActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        settle(() -> ShadowToast.getLatestToast() != null); // the load failed
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkType(TelephonyManager.NETWORK_TYPE_LTE); // 4G, where the prompt is offered
        EventBus.getDefault().post(new DownloadPauseEvent());
        assertNull(ShadowDialog.getLatestDialog()); // its OK would continue a download that this screen never set up
    }

    /** Opens the course as a course card does, and waits for its download button's state. */
    private void openCourse() {
        // Bound before the activity is built, as in CourseDetailsTest.
        bindDownloadService(app);
        FullActivity.startCourseDetailsById(Robolectric.setupActivity(Activity.class), "p10", 0);
        activity = Robolectric.buildActivity(FullActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        button = activity.findViewById(R.id.downLoadImage);
        settle(() -> activity.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the button's state is set 200 ms after the course shows
        // Before any click, the button shows the download icon.
        assertEquals(R.drawable.icon_nav_download_white, iconOf(button));
    }

    private void downloadOnWifi() {
        Device.onWifi();
        openCourse();
        button.performClick();
        // Straight after the click, the progress shows "0%".
        assertEquals("0%", ((TextView) activity.findViewById(R.id.downLoadProgress)).getText().toString());
        settle(this::isComplete);
    }

    private boolean isComplete() {
        // The completion icon is the sign that the whole course has been stored.
        return iconOf(button) == R.drawable.nav_icon_complete_white;
    }

    private static int iconOf(ImageView image) {
        // 0 stands for no drawable. Otherwise the value is the resource id that Robolectric
        // recorded the drawable was created from.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
