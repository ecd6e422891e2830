/*
 * Robolectric test that an unfinished course download resumes only on Wi-Fi. It seeds
 * TasksManagerDBController with one course task and six session tasks that point at files on the
 * PeaceServer, binds a real FileDownloadService, and opens MainActivity on mobile data. A
 * connectivity broadcast on mobile data must post a DownloadPauseEvent, seen by the test's own
 * EventBus subscriber, and must leave every task pending. A second broadcast on Wi-Fi must
 * download all the files, after which no task is left.
 */
package com.minovex.color.ui.main;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.minovex.color.Device;
import com.minovex.color.StandInServer;
import com.minovex.color.common.event.DownloadPauseEvent;
import com.minovex.color.model.course.Course;
import com.minovex.color.model.course.SessionDownLoadBean;
import com.minovex.color.model.course.download.TasksManagerDBController;
import com.minovex.color.utils.display.JsonUtils;
import com.minovex.color.utils.display.PreferenceUtils;
import com.minovex.color.utils.io.StorageUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import server.PeaceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadResumeTest {
    /**
     * Three files for each of two p10 sessions. file.substring(0, 5) takes the session id from
     * each name, for example "p10s1" from "p10s1_f5.mp3".
     */
    private static final String[] FILES = {"p10s1_f5.mp3", "p10s1_f10.mp3", "p10s1_f15.mp3",
            "p10s2_f5.mp3", "p10s2_f10.mp3", "p10s2_f15.mp3"};
    private static PeaceServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by onDownloadPause; the mobile-data broadcast must turn it true.
     */
    private boolean pauseEvent;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop(server);
    }

    @Subscribe
    public void onDownloadPause(DownloadPauseEvent event) {
        pauseEvent = true;
    }

    @Test
    public void anInterruptedDownloadWaitsOnMobileDataAndResumesOnWifi() {
        // what a course download leaves when the process ends before its files are in
        TasksManagerDBController db = new TasksManagerDBController();
        db.addCourseTask(JsonUtils.fromJson("{\"id\":\"p10\",\"name\":\"Your First Meditation\"}", Course.class));
        File folder = StorageUtils.getStorageDir(app, "colorImage/Your First Meditation");
        for (String file : FILES) {
            // Each session task saves into the course's folder under the file's own name, which is
            // where the final length check looks.
            db.addSessionTask(new SessionDownLoadBean("p10", file.substring(0, 5),
                    server.baseUrl() + "/peace/v1/files/" + file, new File(folder, file), 0));
        }
        Device.onMobile();
        // The launch country is stored before MainActivity opens, as in the other main-screen
        // tests.
        PreferenceUtils.putString("key_last_country", Locale.getDefault().getCountry());
        // The download service is created in this process and its binder registered for the bind
        // intent, so the downloader talks to this instance rather than a separate process.
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        // Registered before MainActivity opens and the broadcast is sent, so the pause event is
        // not missed; it is unregistered at the end.
        EventBus.getDefault().register(this);
        Robolectric.buildActivity(MainActivity.class).setup();

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertTrue(pauseEvent);
        // All six tasks are still in the database; pausing dropped none of them.
        assertEquals(FILES.length, db.getAllDownLoadingTask().size());

        Device.onWifi();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The main looper is idled in 100 ms steps until the database marks p10 as downloaded, and
        // the test fails after 10 s of real time.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!db.courseDownloaded("p10")) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertTrue("timed out", System.currentTimeMillis() < deadline);
        }
        for (String file : FILES) {
            assertEquals(file, 2016, new File(folder, file).length()); // the stand-in's placeholder.mp3
        }
        // Completed tasks leave the downloading list, so it ends empty.
        assertTrue(db.getAllDownLoadingTask().isEmpty());
        EventBus.getDefault().unregister(this);
    }
}
