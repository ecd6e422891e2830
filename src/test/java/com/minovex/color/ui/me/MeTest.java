/*
 * Robolectric tests of the Me tab and the signed-in account, against a PeaceServer shared by the
 * class. Before each test, setUp nulls the UserProxy, CacheCleaner and CourseDatabase singletons
 * through reflection, opens the main screen and selects tab 4. signInWithWeChat primes the WeChat
 * SDK, delivers its answer through WXEntryActivity and returns the stored user id. await then runs
 * the main looper until an asynchronous result, such as the server's status or a view change,
 * holds. The tests cover the profile header, logout, a 401 answer, a login change with no view,
 * syncing a new user's data and storing the ongoing list.
 */
package com.minovex.color.ui.me;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minovex.color.AppConfig;
import com.minovex.color.R;
import com.minovex.color.StandInServer;
import com.minovex.color.common.CommonDataManager;
import com.minovex.color.common.event.UserLoginStateChangedEvent;
import com.minovex.color.common.recommend.CacheCleaner;
import com.minovex.color.common.recommend.CourseDatabase;
import com.minovex.color.common.ui.SecondLevelActivity;
import com.minovex.color.model.course.Course;
import com.minovex.color.model.me.CourseHistory;
import com.minovex.color.model.me.CourseHistoryData;
import com.minovex.color.model.user.UserProxy;
import com.minovex.color.ui.home.MainTabs;
import com.minovex.color.ui.main.MainActivity;
import com.minovex.color.utils.display.JsonUtils;
import com.minovex.color.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.PeaceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab and the account behind it: WeChat sign-in, logout, a lost session, the new user's sync. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
    /**
     * The 401 test swaps this for a fresh server, so stopServer stops whichever server is current.
     */
    private static PeaceServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The stored user file: present after sign-in and gone after a logout or a 401.
     */
    private final File userFile = new File(app.getFilesDir(), "user.txt");
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop(server);
    }

    /** Each test is a new install: the singletons holding the last test's files start again. */
    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(UserProxy.class, "inst", null);
        ReflectionHelpers.setStaticField(CacheCleaner.class, "instance", null);
        ReflectionHelpers.setStaticField(CourseDatabase.class, "instance", null);
        controller = MainTabs.open();
        main = controller.get();
        // Selects tab 4 before the tests look up the MeFragment page.
        MainTabs.select(main, 4);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void weChatSignInShowsTheUserInTheMeHeader() {
        // The avatar URL is switched to https, and the test then checks that Glide's request model
        // on the face view holds exactly this string.
        String avatar = server.baseUrl().replace("http:", "https:") + "/peace/v1/files/placeholder.jpg";
        signInWithWeChat("o-lin", "Lin", avatar);
        assertTrue(userFile.isFile());
        View me = MainTabs.page(main, MeFragment.class).getView();
        MainTabs.waitForTexts(me, "Lin");
        assertEquals(avatar, ReflectionHelpers.getField(me.findViewById(R.id.face).getTag(), "model")); // Glide's request
        assertEquals(View.VISIBLE, me.findViewById(R.id.layout_login).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.layout_unlogin).getVisibility());
        // Lin has paid nothing: no VIP badge, the subscribe banner stays
        assertEquals(View.GONE, me.findViewById(R.id.img_isSubscript).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.layoutSubscript).getVisibility());
    }

    @Test
    public void logoutFromSettingsClearsTheUserAndEndsTheSession() {
        String userId = signInWithWeChat("o-mei", "Mei");
        Toolbar toolbar = MainTabs.page(main, MeFragment.class).getView()
                .findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.activity_toolbar);
        Menu menu = toolbar.getMenu();
        // The first toolbar menu item opens settings, and its queued intent is built into a
        // SecondLevelActivity.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        SecondLevelActivity settings = Robolectric.buildActivity(SecondLevelActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView rows = settings.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // The last settings row starts the logout, and the positive button of its confirm dialog
        // carries it out.
        rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1).itemView.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        assertFalse(UserProxy.getInstance().isLogin());
        assertFalse(userFile.exists());
        // The local state is checked right away, but the end of the server session is awaited.
        await(() -> !server.hasSession(userId));
        View me = MainTabs.page(main, MeFragment.class).getView();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, me.findViewById(R.id.layout_unlogin).getVisibility());
    }

    @Test
    public void anAnswerOf401LogsOutAndTheOpenMeTabOffersSignIn() {
        signInWithWeChat("o-kai", "Kai");
        View me = MainTabs.page(main, MeFragment.class).getView();
        // a new server knows no session: the history request of the main screen opened again is answered "#401"
        StandInServer.stop(server);
        server = StandInServer.start();
        ActivityController<MainActivity> again = MainTabs.open();
        // The reopened screen's history request gets 401, which must sign the user out locally and
        // delete the user file.
        await(() -> !UserProxy.getInstance().isLogin());
        assertFalse(userFile.exists());
        // the Me tab that was open shows the sign-in header again
        await(() -> me.findViewById(R.id.layout_unlogin).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, me.findViewById(R.id.layout_login).getVisibility());
        again.pause().stop().destroy();
    }

    @Test
    public void aLoginChangeBeforeTheMeViewExistsIsTakenQuietly() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).create();
        MeFragment me = new MeFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(me, null).commitNow();
        assertNull(me.getView());
        // The fragment has no view, so the login event must be taken without touching any view and
        // without throwing.
        me.onUserLoginStateChangedEvent(new UserLoginStateChangedEvent());
        host.destroy();
    }

    @Test
    public void aNewUsersDataReachesTheServerAndComesBackAfterSigningInAgain() throws Exception {
        // before signing in, the user played session 1 of "Reduce Stress" to its end
        Course course = JsonUtils.fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/content/courses.json")),
                StandardCharsets.UTF_8), Course[].class)[0];
        // A history entry for session 0 goes into the cache, and the session is finished with 10.
        // Sign-in therefore has both a history and stats to send up.
        CourseHistory played = CourseHistory.createFromCourseAndSession(course, 0, course.getSessions().get(0));
        CacheCleaner.getInstance(app).put(played.getId(), JsonUtils.toJson(played));
        course.finishSession(0, course.getSessions().get(0), 10);

        String userId = signInWithWeChat("o-ana", "Ana");
        // Waits until the server has a status for the user: a count of 1 and a total of 10 match
        // the session finished above, and progress holds two entries.
        await(() -> !server.status(userId).isEmpty());
        Map<String, Object> status = server.status(userId);
        assertEquals("1", status.get("complatedSessionCount").toString());
        assertEquals("10", status.get("totalTime").toString());
        assertEquals(2, server.progress(userId).size());

        // signed out as the settings do it: the history goes with the local data
        View me = MainTabs.page(main, MeFragment.class).getView();
        CommonDataManager.logout(true);
        CommonDataManager.clearAllData();
        EventBus.getDefault().post(new UserLoginStateChangedEvent());
        // The history row disappears once the login-change event reaches the Me tab.
        await(() -> !MainTabs.texts(me).contains("Reduce Stress"));
        // Signing in again with the same openId gives the same user id, and the history comes back
        // from the server.
        assertEquals(userId, signInWithWeChat("o-ana", "Ana"));
        MainTabs.waitForTexts(me, "Ana", "Reduce Stress");
        // a tap on the row opens that course
        ((RecyclerView) me.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals("p1", JsonUtils.fromJson(details.getStringExtra("params_course"), Course.class).getId());
        assertEquals("1", ((TextView) me.findViewById(R.id.meditationTV)).getText().toString());
        // The course database is refilled from the server, and its one course has reached session
        // index 1.
        await(() -> CourseDatabase.getInstance(app).getMeditationCourses().size() == 1);
        assertEquals(1, CourseDatabase.getInstance(app).getMeditationCourses().get(0).getProgress().getSessionIndex());
    }

    /** The ongoing list that a sign-in stores (times in seconds, as the server sends them). */
    @Test
    public void theOngoingListIsStoredInMillisecondsSkippingAnEntryWithoutACourse() {
        // The first item has no course and is skipped. The second is stored under p1 with its
        // timestamp multiplied by 1000, so 1600000000 s becomes 1600000000000 ms.
        CourseHistoryData.saveMyMeditationToDB("{\"itemList\":[{\"timestamp\":1600000000,\"sessionIndex\":1},"
                + "{\"timestamp\":1600000000,\"sessionIndex\":1,\"sessionId\":\"p1s1\",\"course\":{\"id\":\"p1\"},"
                + "\"session\":{\"id\":\"p1s1\"}}]}");
        Course stored = JsonUtils.fromJson(CourseDatabase.getInstance(app).get("p1"), Course.class);
        assertEquals(1600000000000L, stored.getProgress().getTimestamp());
    }

    /**
     * Signs in through the Me header in the china market, else through WechatLogin, its own entry; the
     * WeChat stand-in answers WXEntryActivity, with the avatar given. Returns the user id once the user is stored.
     */
    private String signInWithWeChat(String openId, String nickname, String avatar) {
        WXAPIFactory.signInForTest(openId, nickname, avatar);
        if (AppConfig.MARKET.equals("china")) {
            MainTabs.page(main, MeFragment.class).getView().findViewById(R.id.btn_login).performClick();
        } else {
            new WechatLogin(main).startSignIn();
        }
        // Either path queues a WXEntryActivity intent, and building that activity delivers the
        // primed answer.
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        await(() -> UserProxy.getInstance().isLogin());
        assertEquals(nickname, UserProxy.getInstance().getUser().getName());
        return UserProxy.getInstance().getUserId();
    }

    /**
     * Uses an empty avatar, for the tests that do not check it.
     */
    private String signInWithWeChat(String openId, String nickname) {
        return signInWithWeChat(openId, nickname, "");
    }

    /** Runs the main thread until done holds (within 10 s). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        // The condition is checked before each round, so one that already holds returns at once.
        // Each round idles the main looper for 20 ms and sleeps 20 ms of real time so that network
        // threads can progress.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
