package com.minovex.color.ui.sleep;

import android.view.View;

import com.minovex.color.StandInServer;
import com.minovex.color.common.ui.FullActivity;
import com.minovex.color.ui.home.MainTabs;
import com.minovex.color.ui.main.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.PeaceServer;

import static org.junit.Assert.assertTrue;

// tall enough that the whole story grid is laid out
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class SleepFragmentTest {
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
    public void theSleepTabShowsTheStoryGridOfCoursesAndSounds() {
        MainActivity main = MainTabs.open().get();
        MainTabs.select(main, 2);
        View sleep = MainTabs.page(main, SleepFragment.class).getView();
        MainTabs.waitForTexts(sleep, "The Night Train", "15 min", "Sleep Story", "Night Crickets", "Moonlit Lake",
                "Sleep Better", "3 sessions", "Relax Before Sleep", "White Noise", "Ocean Waves");

        MainTabs.tap(sleep, "White Noise");
        assertTrue(MainTabs.waitForStart(FullActivity.class).getStringExtra("params_sound").contains("\"id\":\"snd6\""));
    }
}
