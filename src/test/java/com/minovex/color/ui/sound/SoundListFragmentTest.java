/*
 * Robolectric tests of the sounds tab of MainActivity, fed by StandInServer. The first test sends
 * the app's requests through a local HTTP gate that holds each request until a latch opens.
 * Meanwhile it seeds HttpCache under the exact discover URL, checks that the cached list shows
 * first, and after releasing the gate checks that the server's list replaces it both on screen and
 * in the cache. The second test checks the retry text when the answer is "null".
 */
package com.minovex.color.ui.sound;

import android.view.View;

import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.StandInServer;
import com.minovex.color.common.data.PeaceConfig;
import com.minovex.color.common.recommend.HttpCache;
import com.minovex.color.ui.home.MainTabs;
import com.minovex.color.ui.main.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import server.PeaceServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SoundListFragmentTest {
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
        StandInServer.stopAnswering();
    }

    @Test
    public void theSoundsTabShowsTheCachedListUntilTheServersListArrives() throws IOException {
        // the app asks through a gate that holds each request until it is opened, then passes it to the stand-in
        CountDownLatch open = new CountDownLatch(1);
        // Bound to loopback on port 0, so the system picks a free port, which is read back for the
        // property below.
        HttpServer gate = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gate.createContext("/", exchange -> {
            try {
                // Every request blocks here until open.countDown, so only the cached list can show
                // during that time.
                open.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body;
            // Forwards the same path and query to StandInServer and relays the body with status
            // 200.
            try (InputStream in = new URL(server.baseUrl() + exchange.getRequestURI()).openStream()) {
                body = in.readAllBytes();
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        gate.start();
        // Set before getApiBaseUrl is read, so the cache key matches the URL the app requests
        // through the gate.
        System.setProperty("peace.server", "http://127.0.0.1:" + gate.getAddress().getPort());
        String url = PeaceConfig.getApiBaseUrl() + "/peace/v1/discover?tab=sound";
        // The cache holds one item, snd1 named "Cached Rain", under the discover URL for the sound
        // tab.
        HttpCache.getInstance(App.appContext).putCache(url, "{\"items\":[{\"id\":\"snd1\",\"name\":\"Cached Rain\"}]}");

        MainActivity main = MainTabs.open().get();
        // Index 3 selects the sounds tab.
        MainTabs.select(main, 3);
        View sounds = MainTabs.page(main, SoundListFragment.class).getView();
        MainTabs.waitForTexts(sounds, "Cached Rain");
        open.countDown();
        // The texts returned once the server's sounds show must no longer include the cached name.
        assertFalse(MainTabs.waitForTexts(sounds, "Ocean Waves", "Waves rolling onto the shore", "Campfire").contains("Cached Rain"));
        // the server's answer replaces the cached one for the next start
        assertTrue(HttpCache.getInstance(App.appContext).getCache(url, false).contains("Ocean Waves"));
        gate.stop(0);
    }

    @Test
    public void anAnswerWithoutDataOffersTheRetry() throws IOException {
        MainActivity main = MainTabs.open().get();
        // Set after MainActivity opens, so only requests made from here on get the "null" answer.
        StandInServer.answering("null");
        MainTabs.select(main, 3);
        MainTabs.waitForTexts(MainTabs.page(main, SoundListFragment.class).getView(), main.getString(R.string.load_failed_retry));
    }
}
