/*
 * Runs the app's A/B setup under Robolectric against a local HTTP server serving a copy of
 * stubs/server/content. startServer edits that copy so its abtest.json names SERVER_GROUP, and
 * each test first polls until the server's config has reached ABTestManager. The tests then check
 * that the group id persists, that a repeated init reads the cache first, the topPackage merge of
 * the home list, integer reading, and null results for bad answers and broken reads.
 */
package com.minovex.abtest;

import android.app.Application;
import android.content.Context;

import com.minovex.abtest.model.ABTestData;
import com.minovex.abtest.model.ABTestSettings;
import com.minovex.abtest.util.HttpClient;
import com.minovex.abtest.util.StreamUtils;
import com.minovex.color.StandInServer;
import com.minovex.color.model.course.Course;
import com.minovex.color.model.home.HomeData;
import com.minovex.color.model.home.HomeManager;
import com.minovex.color.common.http.request.HttpRequest;
import com.minovex.color.utils.analytics.AbTestDataMerger;
import com.minovex.color.utils.display.JsonUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.PeaceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The A/B set-up App.onCreate runs in every market, against a stand-in server whose config puts this
 * install in another free-trial group than the bundled abtest_config.json does.
 */
@RunWith(RobolectricTestRunner.class)
public class ABTestTest {
    /**
     * The copied abtest.json has each ASSET_GROUP replaced by SERVER_GROUP, so seeing SERVER_GROUP
     * proves the server config won over the assets.
     */
    private static final String ASSET_GROUP = "freeTrialWithOtherIAPs";
    private static final String SERVER_GROUP = "freeTrialOnly";
    private static PeaceServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws IOException {
        // Works on a temporary copy so the shared stub files stay unchanged; only plain files are
        // copied, not subdirectories.
        Path content = Files.createTempDirectory("abtest-content");
        for (File file : new File("stubs/server/content").listFiles()) {
            if (file.isFile()) {
                Files.copy(file.toPath(), content.resolve(file.getName()));
            }
        }
        Path abtest = content.resolve("abtest.json");
        String config = new String(Files.readAllBytes(abtest), StandardCharsets.UTF_8);
        Files.write(abtest, config.replace(ASSET_GROUP, SERVER_GROUP).getBytes(StandardCharsets.UTF_8));
        // Port 0; the chosen address is read back through baseUrl and published as the
        // peace.server system property before any test runs.
        server = PeaceServer.start(0, content.toFile());
        System.setProperty("peace.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop(server);
    }

    /** Waits for the server's answer to the request App.onCreate started. */
    @Before
    public void awaitServerConfig() throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 seconds; idling the main looper runs the tasks the
        // answer posts there. If the group never changes, the loop just ends and the tests' own
        // asserts fail.
        for (int i = 0; i < 200 && !SERVER_GROUP.equals(freeTrialGroup()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static String freeTrialGroup() {
        // Key and default are the same string, so the result can only equal SERVER_GROUP once a
        // loaded config sets it.
        return ABTestManager.getInstance().getStringValue("FreeTrialTestGroup", "FreeTrialTestGroup");
    }

    /** The next start, as App.onCreate runs it. */
    private void initAgain() {
        ABTestManager.getInstance().init(new ABTestSettings().setContext(app).setDebug(false)
                .setDefaultConfigFileName("abtest_config.json"));
    }

    @Test
    public void firstStartStoresAGroupIdThatTheNextStartKeeps() {
        String groupId = ABTestManager.getInstance().getAbTestData().getGroupId();
        // The group id is two digits, saved in the "abtest" preferences under "groupId", and a
        // second init must read it back rather than draw a new one.
        assertTrue(groupId, groupId.matches("[0-9]{2}"));
        assertEquals(groupId, app.getSharedPreferences("abtest", Context.MODE_PRIVATE).getString("groupId", null));
        initAgain();
        assertEquals(groupId, ABTestManager.getInstance().getAbTestData().getGroupId());
    }

    @Test
    public void serverConfigReplacesTheAssetsAndIsReadFirstOnTheNextStart() {
        assertEquals(SERVER_GROUP, freeTrialGroup());
        // init reads its disk cache at once, before it asks the server again
        initAgain();
        assertEquals(SERVER_GROUP, freeTrialGroup());
    }

    @Test
    public void topPackageRuleReplacesTheHomeCourseList() throws InterruptedException {
        final List<String> merged = new ArrayList<>();
        // as HomeFragment.onLoadData asks for the home page
        new HomeManager().getData(new HttpRequest.DataCallback() {
            @Override
            public void onDataSuccess(boolean isFromCache, String json) {
                for (Course course : JsonUtils.fromJson(json, HomeData.class).getTopPackage()) {
                    merged.add(course.getId());
                }
            }

            @Override
            public void onDataCancel(String error) {
            }

            @Override
            public void onDataFailed(String error) {
            }

            @Override
            public String onDataPreprocessing(String sourceData) {
                return AbTestDataMerger.getInstance().applyAllAbTests(sourceData);
            }
        });
        // Polled like the server config; a failed or cancelled request leaves the list empty and
        // the assert below reports it.
        for (int i = 0; i < 200 && merged.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // the server's home lists p1, p2, p3, p8; the topPackage experiment's list is p1, p2
        assertEquals(Arrays.asList("p1", "p2"), merged);
    }

    @Test
    public void aWholeNumberOfAnExperimentReadsAsThatNumber() {
        ABTestData data = new ABTestData();
        data.parseDataFromJSON("[{\"category\":\"trial\",\"data\":{\"days\":7}}]");
        // The JSON number 7 must come back as the int 7 from category "trial", key "days".
        assertEquals(7, data.getInt("trial", "days"));
    }

    /** Neither is kept as the config: a 200 answer whose data is missing, a read that breaks off. */
    @Test
    public void anAnswerWithoutItsDataArrayOrABrokenReadGivesNoConfig() {
        // httpGet must give null rather than an empty or partial config.
        assertNull(HttpClient.httpGet(server.baseUrl() + "/peace/v1/course/none", null));
        InputStream breaksOff = new InputStream() {
            // Ten '[' characters, then an IOException: readString must return null, not the
            // partial "[[[[[[[[[[" text.
            private int left = 10;

            @Override
            public int read() throws IOException {
                if (left-- > 0) return '[';
                throw new IOException("connection reset");
            }
        };
        assertNull(StreamUtils.readString(breaksOff, "UTF-8"));
    }
}
