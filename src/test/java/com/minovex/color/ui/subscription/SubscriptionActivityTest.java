/*
 * Robolectric tests of which fragment SubscriptionActivity shows. start picks the tag from the
 * market and the bundled A/B config. A tag extra or a link host picks the page, and an intent with
 * neither closes the activity. Closing the guide's free-trial page leads to MainActivity. tagged
 * builds an intent with a tag, and page builds the activity, idles it and returns its first
 * fragment.
 */
package com.minovex.color.ui.subscription;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.minovex.color.AppConfig;
import com.minovex.color.ui.main.MainActivity;
import com.minovex.color.utils.display.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Which page SubscriptionActivity shows, and where its pages lead when closed. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startChoosesThePageByMarketAndAbGroupAndKeepsWhereFrom() {
        // the bundled A/B config: SubscribeTestGroup=preferFreeTrial, FreeTrialTestGroup=freeTrialWithOtherIAPs;
        // the china market gets its own page whatever the groups say
        SubscriptionActivity.start(Robolectric.setupActivity(Activity.class), "home_top");
        // start only records the intent; its extras carry the chosen tag and the origin.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The expected tag follows AppConfig.MARKET, so the same assertion holds in the china
        // build and the others.
        assertEquals(AppConfig.MARKET.equals("china") ? "fragment_normal_china" : "fragment_free_trial_new",
                intent.getStringExtra("fragment_tag"));
        assertEquals("home_top", intent.getStringExtra("params_from"));
        // getFrom returns the origin passed to start.
        assertEquals("home_top", SubscriptionActivity.getFrom());
    }

    @Test
    public void eachTagShowsItsPageALinkNeedsNoExtrasAndNoTagCloses() {
        assertEquals(ChinaSubscriptionFragment.class, page(tagged("fragment_normal_china")).getClass());
        assertEquals(NormalSubscriptionFragment.class, page(tagged("fragment_normal")).getClass());
        assertEquals(FreeTrialSubscriptionFragment.class, page(tagged("fragment_free_trial")).getClass());
        // a link names the page as its host and carries no extras
        Intent link = new Intent(app, SubscriptionActivity.class).setData(Uri.parse("peace://fragment_free_trial_new"));
        assertEquals(FreeTrialSubscriptionFragmentNew.class, page(link).getClass());

        // With neither a tag nor a link, the activity finishes during setup.
        SubscriptionActivity none = Robolectric.buildActivity(SubscriptionActivity.class,
                new Intent(app, SubscriptionActivity.class)).setup().get();
        assertTrue(none.isFinishing());
    }

    @Test
    public void closingTheGuidesFreeTrialPageEndsTheGuideInTheMainScreen() {
        // The origin start_guide_freetrial marks this page as part of the new-user guide.
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class,
                tagged("fragment_free_trial").putExtra("params_from", "start_guide_freetrial")).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.close).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Closing starts MainActivity and sets the guide flag key_new_user_guide to true.
        assertTrue(PreferenceUtils.getBoolean2("key_new_user_guide", false));
        assertTrue(activity.isFinishing());
    }

    private Intent tagged(String tag) {
        return new Intent(app, SubscriptionActivity.class).putExtra("fragment_tag", tag);
    }

    private Fragment page(Intent intent) {
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Idling lets the fragment commit run; the first fragment in the manager is the page.
        return activity.getSupportFragmentManager().getFragments().get(0);
    }
}
