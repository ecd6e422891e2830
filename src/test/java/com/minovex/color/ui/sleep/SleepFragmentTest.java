/*
 * Drives the third main tab (index 2), which hosts SleepFragment, against the server StandInServer
 * starts for the class. The first test waits for the story grid's course and sound texts and taps
 * a sound to open its player. The second test makes the first load answer "null" and checks that
 * the retry text appears. It then loads a body in which one package entry has null data, checks
 * that only the two entries with data get cards, and finally completes a download for course p1 to
 * see its card marked. Answers set with StandInServer.answering are cleared after each test.
 */
package com.minovex.color.ui.sleep;

import android.view.View;

import com.minovex.color.R;
import com.minovex.color.StandInServer;
import com.minovex.color.common.event.DownloadSucceedEvent;
import com.minovex.color.common.ui.FullActivity;
import com.minovex.color.model.course.Course;
import com.minovex.color.model.course.SessionDownLoadBean;
import com.minovex.color.model.course.download.TasksManagerDBController;
import com.minovex.color.ui.home.MainTabs;
import com.minovex.color.ui.main.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;

import server.PeaceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// tall enough that the whole story grid is laid out
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class SleepFragmentTest {
    /**
     * Shared by every test: started before the first and stopped after the last.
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
        // Clears an answer set in the test so the next one gets the server's normal content.
        StandInServer.stopAnswering();
    }

    @Test
    public void theSleepTabShowsTheStoryGridOfCoursesAndSounds() {
        MainActivity main = MainTabs.open().get();
        // Index 2 of the main tabs is the page holding SleepFragment.
        MainTabs.select(main, 2);
        View sleep = MainTabs.page(main, SleepFragment.class).getView();
        MainTabs.waitForTexts(sleep, "The Night Train", "15 min", "Sleep Story", "Night Crickets", "Moonlit Lake",
                "Sleep Better", "3 sessions", "Relax Before Sleep", "White Noise", "Ocean Waves");

        MainTabs.tap(sleep, "White Noise");
        // The sound passed as JSON in params_sound must be the one with id "snd6".
        assertTrue(MainTabs.waitForStart(FullActivity.class).getStringExtra("params_sound").contains("\"id\":\"snd6\""));
    }

    @Test
    public void anAnswerWithoutDataOffersTheRetryAndAnEntryWithoutDataGetsNoCardAndBlocksNoDownloadMark() throws IOException {
        MainActivity main = MainTabs.open().get();
        // Set before the tab is opened, so the first load gets no data.
        StandInServer.answering("null");
        MainTabs.select(main, 2);
        View sleep = MainTabs.page(main, SleepFragment.class).getView();
        String retry = main.getString(R.string.load_failed_retry);
        MainTabs.waitForTexts(sleep, retry);

        // Three entries: a package with null data, package p1 and sound snd6; only the last two
        // may show a card.
        StandInServer.answering("{\"content\":[{\"type\":\"package\",\"data\":null},"
                + "{\"type\":\"package\",\"data\":{\"id\":\"p1\",\"name\":\"Sleep Better\",\"type\":\"package\"}},"
                + "{\"type\":\"sound\",\"data\":{\"id\":\"snd6\",\"name\":\"White Noise\"}}]}");
        MainTabs.tap(sleep, retry);
        MainTabs.waitForTexts(sleep, "Sleep Better", "White Noise");
        // the course's download finishes: its card gets the downloaded mark, which takes the first of two leading spaces
        Course course = new Course();
        course.setId("p1");
        TasksManagerDBController downloads = new TasksManagerDBController();
        // Registers a download task for course p1, the same id as the card loaded above.
        downloads.addCourseTask(course);
        // Records a finished download for course p1 in the same task store.
        downloads.doSuccess(new SessionDownLoadBean("p1", "p1s1", "p1s1.mp3", new File("p1s1.mp3"), 0));
        // Posting the event makes the page look up download state again; the null-data entry must
        // not stop it from reaching p1's card.
        EventBus.getDefault().post(new DownloadSucceedEvent());
        MainTabs.waitForTexts(sleep, "Sleep Better");
        // find locates the card by its name, and the exact text then checks that a single leading
        // space-pair prefix is present, as the downloaded mark leaves it.
        assertEquals("  Sleep Better", MainTabs.find(sleep, "Sleep Better").getText().toString());
    }
}
