/*
 * Checks SplashActivity's timed hand-over under Robolectric. On a first run it migrates
 * preferences, waits, then starts FullActivity with the guide fragment and finishes; once the
 * guide flag is stored, it starts MainActivity instead.
 */
package com.minovex.color.ui.welcome;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import com.minovex.color.Device;
import com.minovex.color.common.ui.FullActivity;
import com.minovex.color.ui.main.MainActivity;
import com.minovex.color.utils.display.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Device.onWifi();
    }

    @Test
    public void firstRunHandsOverToTheGuideAfterTheDelayAndLaterRunsToTheMainScreen() {
        // Taken before setup so the delay is measured from creation: idling created + 2400 − now
        // ms brings the clock to 2400 ms after creation, however long setup itself took.
        long created = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // the one-time migration ran
        assertTrue(PreferenceUtils.getBoolean2("v_9_to_10", false));
        ShadowLooper.idleMainLooper(created + 2400 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        // Nothing has started by 2400 ms, and the next 200 ms, up to 2600 ms, must start the
        // guide, so the hand-over falls between the two.
        assertNull(shadowOf(app).getNextStartedActivity());

        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FullActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fragment_guide", next.getStringExtra("fragment_tag"));
        assertTrue(splash.isFinishing());

        // the guide's first page stores this when it shows
        PreferenceUtils.putBoolean2("key_new_user_guide", true);
        Robolectric.setupActivity(SplashActivity.class);
        // 2500 ms covers the same delay; the first run's start was already taken off the queue by
        // getNextStartedActivity, so this reads the second run's start.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
