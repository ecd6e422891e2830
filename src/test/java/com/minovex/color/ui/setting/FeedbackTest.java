/*
 * Hosts RateUsFragment in a bare FragmentActivity, with a star count of 4, against the server
 * StandInServer starts for the class. Each test types into et_input and clicks next. A real
 * message must reach the server trimmed, together with the stars and the package name; it must
 * also set key_rate_finish and finish the host. A text of only spaces must instead show the
 * empty-input toast and keep the host open.
 */
package com.minovex.color.ui.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.minovex.color.Device;
import com.minovex.color.R;
import com.minovex.color.StandInServer;
import com.minovex.color.utils.display.PreferenceUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.PeaceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The feedback form (RateUsFragment, made by its newInstance with the star count; no screen of the app opens it).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * Started once before all tests; its feedback() list is what the form's send is checked
     * against.
     */
    private static PeaceServer server;
    private FragmentActivity host;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop(server);
    }

    @Before
    public void openForm() {
        // Puts the device on Wi-Fi before the form is built.
        Device.onWifi();
        host = Robolectric.setupActivity(FragmentActivity.class);
        Bundle stars = new Bundle();
        // Read by newInstance under the key "starCount"; the 4 set here comes back as the string
        // "4" in the posted feedback.
        stars.putInt("starCount", 4);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, RateUsFragment.newInstance(stars)).commitNow();
        // Runs work the fragment posted to the main looper, so its views are ready before submit
        // clicks them.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theFeedbackWithItsStarsReachesTheServer() throws InterruptedException {
        submit("  Calmer every evening  ");
        List<Map<String, String>> received = server.feedback();
        // The send does not finish on the test thread, so the list is polled up to 50 times, 100
        // ms apart (about 5 s), stopping as soon as one entry arrives.
        for (int i = 0; i < 50 && received.isEmpty(); i++) {
            Thread.sleep(100);
            received = server.feedback();
        }
        assertEquals(1, received.size());
        // The leading and trailing spaces typed in submit are removed before sending.
        assertEquals("Calmer every evening", received.get(0).get("feedback"));
        assertEquals("4", received.get(0).get("star"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), received.get(0).get("app"));
        assertTrue(PreferenceUtils.getBoolean2("key_rate_finish", false));
        assertTrue(host.isFinishing());
    }

    @Test
    public void aBlankFormStaysOpenWithItsMessage() {
        // Spaces only count as empty after the same trimming, so nothing is sent.
        submit("   ");
        assertEquals(host.getString(R.string.feedback_input_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(host.isFinishing());
    }

    private void submit(String text) {
        EditText input = host.findViewById(R.id.et_input);
        input.setText(text);
        host.findViewById(R.id.next).performClick();
    }
}
