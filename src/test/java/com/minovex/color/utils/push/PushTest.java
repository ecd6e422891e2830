/*
 * Drives PushDispatcher with hand-built message maps and checks the notifications posted through
 * Robolectric's shadow NotificationManager. It then follows a notification's content intent to the
 * activity it opens. A separate test sends a token through RefreshFCMTokenManager and asks the
 * class-wide server what it recorded.
 */
package com.minovex.color.utils.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.minovex.color.StandInServer;
import com.minovex.color.common.http.request.HttpRequest;
import com.minovex.color.common.model.RefreshFCMTokenManager;
import com.minovex.color.common.ui.FullActivity;
import com.minovex.color.ui.main.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import server.PeaceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push chain as App's google branch joins it: message data goes to PushDispatcher.dispatch, a new
 * token to RefreshFCMTokenManager.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static PeaceServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop(server);
    }

    /**
     * Reads the notification posted under the given id from the shadow manager.
     */
    private Notification posted(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void bigPictureMessageNotifiesAndItsPackageLinkOpensThatCourse() {
        Map<String, String> message = new HashMap<>();
        message.put("type", "template_big_pic");
        message.put("title", "New course");
        message.put("body", "Letting Go is here");
        // The image URL points at the server; EXTRA_PICTURE being set below shows the picture was
        // loaded into the notification.
        message.put("image", server.baseUrl() + "/peace/v1/files/p1_banner.jpg");
        // The link names the page and its packageId; p1 here is expected to arrive as the course
        // id of the screen the tap opens.
        message.put("routerURL", "peace:///page?page=package&packageId=p1");
        PushDispatcher.dispatch(app, message);

        // The big-picture template is expected under id 10001 and, in the next test, the
        // small-picture one under 10002.
        Notification notification = posted(10001);
        assertEquals("New course", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("default", notification.getChannelId());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));

        // the tap starts MainActivity with ActionEntryActivity on top, which routes the link
        Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), tap[0].getComponent().getClassName());
        // it finishes in onCreate, and Android takes an activity that did so no further
        Robolectric.buildActivity(ActionEntryActivity.class, tap[1]).create();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FullActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("fragment_course_details", opened.getStringExtra("fragment_tag"));
        assertEquals("p1", opened.getStringExtra("params_course_id"));
    }

    @Test
    public void messageWithoutALinkNotifiesAndOpensTheMainScreen() {
        Map<String, String> message = new HashMap<>();
        message.put("type", "template_small_pic");
        message.put("title", "Time to breathe");
        message.put("body", "Two minutes for you");
        PushDispatcher.dispatch(app, message);

        Notification notification = posted(10002);
        assertEquals("Time to breathe", notification.extras.getString(Notification.EXTRA_TITLE));
        // Without a routerURL the content intent holds a single intent, read with getSavedIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void newTokenIsRegisteredWithTheServer() throws InterruptedException {
        // An array so the anonymous callback can set it; it stays false on failure or cancel,
        // whose callbacks do nothing.
        final boolean[] answered = new boolean[1];
        new RefreshFCMTokenManager().refreshFCMToken("token-abc", new HttpRequest.DataCallback() {
            @Override
            public void onDataSuccess(boolean fromCache, String data) {
                answered[0] = true;
            }

            @Override
            public void onDataCancel(String error) {
            }

            @Override
            public void onDataFailed(String error) {
            }
        });
        // Polls at most 200 times with 50 ms sleeps, about 10 s, idling the main looper each time
        // so a callback posted there can run; it stops early once answered.
        for (int i = 0; i < 200 && !answered[0]; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The server keeps the fields sent with the token; the language sent is expected to be the
        // default locale's.
        assertEquals(Locale.getDefault().getLanguage(), server.fcmToken("token-abc").get("language"));
    }
}
