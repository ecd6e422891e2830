/*
 * Tests HttpRequest against an HttpServer that the test runs on a loopback port. The "/" handler
 * logs every request's headers in received and picks its answer by how many requests it has seen.
 * read() sends one request and waits until its callback adds a line to results, so two reads in a
 * row get the success envelope with a cookie and then the 401 envelope. The second test adds a /c
 * context that holds back the q=1 answer until q=2 has been answered, then polls HttpCache until
 * both URLs are stored.
 */
package com.minovex.color.common.http.request;

import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.recommend.HttpCache;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    /**
     * Indexed by the 1-based request count minus one, so the first request to "/" gets the success
     * envelope and the second gets the 401 envelope.
     */
    private static final String[] ANSWERS = {
            "{\"status\":{\"code\":0,\"message\":\"ok\"},\"data\":{\"n\":15,\"id\":\"7\"}}",
            "{\"status\":{\"code\":401,\"message\":\"expired\"},\"data\":null}"};
    // a server of the test's own: it sets a cookie on its first answer, then answers each request with the next envelope
    private HttpServer server;
    /**
     * Synchronized because the handler adds to it on the server's pool threads while the test
     * thread reads it.
     */
    private final List<Headers> received = Collections.synchronizedList(new ArrayList<>());
    /**
     * Filled by read()'s callbacks with "ok ", "cancel " or "failed " followed by the data or
     * error text.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which the tests read back from getAddress().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool runs each exchange on its own thread, so /c can block on the latch for q=1
        // while another thread answers q=2. HttpServer's default executor runs exchanges on its
        // dispatcher thread, where that block would hold up q=2.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestHeaders());
            // Only the first answer sets the cookie, with Path=/ and an hour's Max-Age, so the
            // second request to /x should send it back.
            if (received.size() == 1) exchange.getResponseHeaders().add("Set-Cookie", "sid=abc; Max-Age=3600; Path=/");
            byte[] body = ANSWERS[received.size() - 1].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void requestsCarryTheClientHeadersAndTheServersCookieAndA401EndsTheSession() throws Exception {
        // The first request gets ANSWERS[0]. Its data comes back as the raw JSON text.
        read();
        // the envelope's data, its numbers as the server wrote them
        assertEquals("ok {\"n\":15,\"id\":\"7\"}", results.get(0));

        read();
        // The second request's headers show what the client sends once the server has set its
        // cookie.
        Headers second = received.get(1);
        assertEquals("sid=abc", second.getFirst("Cookie"));
        assertEquals(App.getAppPackageName(), second.getFirst("app"));
        assertEquals("android", second.getFirst("platform"));
        assertEquals("1", second.getFirst("apiVersion"));
        assertTrue(second.getFirst("User-Agent").endsWith(" " + App.getAppPackageName() + "/" + App.getVersionName()));
        // The result itself is the assertion's message, so a failure shows what came back. The
        // error must end with the envelope's code 401.
        assertTrue(results.get(1), results.get(1).startsWith("failed ") && results.get(1).endsWith("#401"));
        // The 401 must also show the session-timeout toast.
        assertEquals(App.appContext.getString(R.string.session_timeout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoAnswersOnOneConnectionAreCachedEachUnderItsOwnUrl() throws Exception {
        // the answer to q=1 comes after the answer to q=2
        CountDownLatch secondAnswered = new CountDownLatch(1);
        // HttpServer sends each request to the context with the longest matching path, so requests
        // to /c reach this handler and not "/".
        server.createContext("/c", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            try {
                // The 10 s timeout means q=1 is still answered if q=2 never arrives while q=1 is
                // waiting.
                if (query.equals("q=1")) secondAnswered.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // substring(2) drops "q=", so q=1 gets {"n":1} and q=2 gets {"n":2}.
            byte[] body = ("{\"status\":{\"code\":0},\"data\":{\"n\":" + query.substring(2) + "}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            // Runs after each answer. Only q=2's count releases the waiting q=1.
            secondAnswered.countDown();
        });
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/c";
        HttpRequest request = new HttpRequest(url, true) {
        };
        // No callback: only the cache entries are checked.
        request.readData(Collections.singletonMap("q", "1"), null);
        request.readData(Collections.singletonMap("q", "2"), null);
        HttpCache cache = HttpCache.getInstance(App.appContext);
        // Polls for up to 500 × 10 ms, about 5 s, until each URL with its query string has an
        // entry.
        for (int i = 0; i < 500 && (cache.getCache(url + "?q=1", false) == null || cache.getCache(url + "?q=2", false) == null); i++) {
            Thread.sleep(10);
        }
        // Each URL must hold its own answer, even though q=1's answer came after q=2's.
        assertEquals("{\"n\":1}", cache.getCache(url + "?q=1", false));
        assertEquals("{\"n\":2}", cache.getCache(url + "?q=2", false));
    }

    /**
     * Sends one request to /x and waits until results has grown by one.
     */
    private void read() throws InterruptedException {
        int before = results.size();
        new HttpRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/x") {
        }.readData(Collections.emptyMap(), new HttpRequest.DataCallback() {
            public void onDataSuccess(boolean fromCache, String data) {
                results.add("ok " + data);
            }

            public void onDataCancel(String error) {
                results.add("cancel " + error);
            }

            public void onDataFailed(String error) {
                results.add("failed " + error);
            }
        });
        // Each round runs 10 ms of main-looper time and then sleeps 10 ms so the network thread
        // can progress, for at most 1000 rounds.
        for (int i = 0; i < 1000 && results.size() == before; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
