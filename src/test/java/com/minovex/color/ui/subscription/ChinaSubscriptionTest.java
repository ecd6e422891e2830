/*
 * Robolectric tests of SubscriptionActivity's China page, fed by StandInServer. The page is
 * started through startChina, its prices are waited on, and the sign-in button is used after
 * WXAPIFactory.signInForTest sets the WeChat account. A payment then creates an order on the
 * server, and WeChat's reply is delivered by building WXEntryActivity from an intent. await steps
 * the main looper and sleeps 20 ms of wall time each turn, so server and network threads can make
 * progress, and gives up after 10 s.
 */
package com.minovex.color.ui.subscription;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.minovex.color.Device;
import com.minovex.color.R;
import com.minovex.color.StandInServer;
import com.minovex.color.model.user.User;
import com.minovex.color.model.user.UserProxy;
import com.minovex.color.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.PeaceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The China page: the stand-in server's WeChat Pay products, and a WeChat payment that ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ChinaSubscriptionTest {
    /**
     * Shared by both tests; it is also read to check the orders the app created.
     */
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

    @Before
    public void setUp() {
        Device.onWifi();
    }

    @Test
    public void thePageListsTheProductsAndAWeChatPayEndsCancelledAndUnpaid() {
        // startChina only records an intent on the shadow application; the test builds the page
        // from that intent.
        SubscriptionActivity.startChina(Robolectric.setupActivity(Activity.class), "me");
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Prices arrive from the server asynchronously, so the first tile's text is waited for in
        // 20 ms steps.
        await(() -> "¥ 30".equals(text(activity, R.id.price1)), 20);
        assertEquals("年度会员", text(activity, R.id.price2_title));
        assertEquals("¥ 258", text(activity, R.id.price2));
        assertEquals("¥ 998", text(activity, R.id.price3));
        // auto-subscription: the first two tiles offer their recurring products, the one-time price struck through
        activity.findViewById(R.id.img_checkbox).performClick();
        assertEquals("连续包月", text(activity, R.id.price1_title));
        assertEquals("¥ 25", text(activity, R.id.price1));
        assertEquals("¥ 30", text(activity, R.id.price1_last));

        // signed out, the button signs in with WeChat first
        WXAPIFactory.signInForTest("o-mei", "Mei", "");
        activity.findViewById(R.id.layout_btn).performClick();
        // The sign-in reply is delivered by building WXEntryActivity from the intent the button
        // started.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The button label turns to pay_now only once the user is signed in.
        await(() -> activity.getString(R.string.pay_now).equals(text(activity, R.id.layout_btn)), 20);

        activity.findViewById(R.id.layout_btn).performClick();
        // Confirming in the dialog that the second click opens starts the WeChat payment.
        ShadowDialog.getLatestDialog().findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.layout_btn)
                .performClick();
        Intent answer = awaitStarted();
        assertTrue(answer.getComponent().getClassName().endsWith(".wxapi.WXPayEntryActivity"));
        // the order is for the product the first tile shows, and for the signed-in user
        String orderId = SubscriptionPayHelper.INSTANCE.getOrderId();
        // The server's record of the order holds the SKU of the first tile's product and the
        // signed-in user's id.
        assertEquals("5c2346cd88a3272404800e2a", server.order(orderId).get("sku"));
        assertEquals(UserProxy.getInstance().getUserId(), server.order(orderId).get("userId"));

        // The app's own pay intent, fed back as WeChat's reply, carries no paid result and ends as
        // cancelled: toast, dialog closed, no VIP, page still open.
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertEquals(wx.getString(R.string.pay_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(wx.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(User.isVipUser());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void weChatReportingPaidGrantsNothingWhileTheServerKeepsTheOrderUnpaid() {
        SubscriptionActivity.startChina(Robolectric.setupActivity(Activity.class), "me");
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Pays for a product directly, without the page's buttons.
        SubscriptionPayHelper.INSTANCE.pay(activity, "5c2346f888a3272404800e2c");
        awaitStarted();
        // WeChat's answer as it would come for a paid order
        PayResp paid = new PayResp();
        // An ERR_OK PayResp written into the extras is what WXEntryActivity reads as a paid reply.
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle extras = new Bundle();
        paid.toBundle(extras);
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(app, WXEntryActivity.class).putExtras(extras)).setup().get();
        // five asks of GET /peace/v1/order/{id}, two seconds apart
        await(wx::isFinishing, 500);
        assertEquals(wx.getString(R.string.pay_failed), ShadowToast.getTextOfLatestToast());
        // The server still holds the order with success false, so the app shows pay_failed and
        // grants nothing.
        assertEquals(Boolean.FALSE, server.order(SubscriptionPayHelper.INSTANCE.getOrderId()).get("success"));
        assertFalse(User.isVipUser());
    }

    private static String text(SubscriptionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent awaitStarted() {
        // A one-element array lets the lambda keep the intent, since getNextStartedActivity
        // removes it from the shadow's list.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 20);
        return started[0];
    }

    /** Runs the main thread, its clock stepping stepMs a turn, until done holds (within 10 s). */
    private static void await(BooleanSupplier done, long stepMs) {
        // The limit is wall time, because the answers come from server threads, not the looper.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            // done is checked before each step, so a condition that already holds returns with no
            // step at all.
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS);
            try {
                // The real-time pause gives the server and network threads a chance to answer.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
