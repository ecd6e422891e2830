/*
 * Robolectric test of the Google Play subscription page over the BillingClient test hooks.
 * Purchases are started through App's private initPurchase, and BillingSucceedEvent is counted
 * through an EventBus subscriber. The third button is bought twice: first unpaid, then after
 * answerPaidForTest(true) paid. A second initPurchase must keep VIP without posting another event.
 */
package com.minovex.color.ui.subscription;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.minovex.color.R;
import com.minovex.color.common.billing.BillingManager;
import com.minovex.color.common.event.BillingSucceedEvent;
import com.minovex.color.model.user.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Google Play pages over the Play Billing stand-in: prices, a purchase answered unpaid, and one paid. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSubscriptionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts events delivered while this test is registered, from the register call to the
     * unregister at the end.
     */
    private int succeeded;

    @Subscribe
    public void onBillingSucceed(BillingSucceedEvent event) {
        succeeded++;
    }

    @Test
    public void aPurchaseEndsUnpaidUntilTheStandInAnswersPaidThenVipFlipsOnce() {
        // App.onCreate starts purchases in the google market only; elsewhere the test starts them as it does
        ReflectionHelpers.callInstanceMethod(app, "initPurchase");
        // Idling lets the billing set-up finish before the page reads prices.
        ShadowLooper.idleMainLooper();
        // Registered after set-up, so only events from the purchases are counted.
        EventBus.getDefault().register(this);
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class,
                new Intent(app, SubscriptionActivity.class).putExtra("fragment_tag", "fragment_free_trial_new")
                        .putExtra("params_from", "cover")).setup().get();
        ShadowLooper.idleMainLooper();
        // Both prices come from the billing product details: $99.99 on the first button and $59.99
        // for the free trial.
        assertTrue(((TextView) activity.findViewById(R.id.tv_btn1_desc)).getText().toString().contains("$99.99"));
        assertTrue(((TextView) activity.findViewById(R.id.free_trial_dec)).getText().toString().contains("$59.99"));

        activity.findViewById(R.id.layout_btn3).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(User.isVipUser());
        // An unpaid purchase grants no VIP, posts no event and leaves the page open.
        assertEquals(0, succeeded);
        assertFalse(activity.isFinishing());

        BillingClient.answerPaidForTest(true);
        activity.findViewById(R.id.layout_btn3).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(User.isVipUser());
        // The paid purchase through layout_btn3 records the yearly free-trial product.
        assertEquals("com.minovex.peace.yearly.freetrial", BillingManager.getInstance().getProductId());
        assertEquals(1, succeeded);
        assertTrue(activity.isFinishing());

        // the next start finds the kept purchase: still VIP, no second event
        ReflectionHelpers.callInstanceMethod(app, "initPurchase");
        ShadowLooper.idleMainLooper();
        assertTrue(User.isVipUser());
        assertEquals(1, succeeded);
        // Unregistered so the bus keeps no reference to this test instance.
        EventBus.getDefault().unregister(this);
    }
}
