/*
 * Robolectric tests for the common widgets, each test building them in the activity of its own
 * test instance. inflate() creates a widget by class name with an empty attribute set. pages()
 * gives an AutoViewPager an adapter over a list and registers that adapter as the pager's
 * page-change listener. highlightedRow() finds the WheelView row whose text is white. PlayButton's
 * rings are read through reflection on its "dots" field.
 */
package com.minovex.color.common.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovex.color.common.event.BannerEvent;
import com.minovex.color.common.widget.banner.AutoViewPager;
import com.minovex.color.common.widget.banner.BannerLayout;
import com.minovex.color.common.widget.banner.BaseViewPagerAdapter;
import com.minovex.color.model.course.AudioV2Model.FBean.SessionBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void theCommonWidgetsInflateFromALayout() throws Exception {
        for (Class<?> widget : new Class<?>[]{GuideCheckBox.class, SlideShineButton.class}) {
            // createView builds the named class through its (Context, AttributeSet) constructor,
            // so this fails if the widget cannot start with no attributes.
            assertTrue(widget.isInstance(inflate(widget)));
        }
    }

    @Test
    public void aBannerTurnsItsPageEveryThreeSecondsAndAnEmptyOneSelectsNone() throws Exception {
        BannerLayout banner = (BannerLayout) inflate(BannerLayout.class);
        // Attaching the banner lets it take part in the window. The test's last line detaches it
        // again.
        activity.setContentView(banner);
        AutoViewPager pager = banner.getViewPager();
        pager.setAdapter(pages(pager, Arrays.asList("a", "b")));
        pager.setPagingEnabled(true);
        // The loop below waits up to 5 s after this event for the pager to leave page 0.
        EventBus.getDefault().post(new BannerEvent(0));
        for (int i = 0; i < 100 && pager.getCurrentItem() == 0; i++) {
            Thread.sleep(50); // the banner's timer runs on its own thread
            // Runs on the main thread whatever the timer's thread posted, such as the page turn.
            ShadowLooper.idleMainLooper();
        }
        // Stopping before the assertion keeps another turn from moving the pager past page 1.
        pager.stopAutoScroll();
        // Two pages and one turn: page 0 becomes page 1.
        assertEquals(1, pager.getCurrentItem());

        pager.setAdapter(pages(pager, Collections.emptyList()));
        pager.setCurrentItem(1);
        // With no pages, asking for page 1 must leave the pager at 0.
        assertEquals(0, pager.getCurrentItem());
        activity.setContentView(new View(activity)); // detached: off the event bus
    }

    @Test
    public void aRightDrawableSetAfterConstructionIsCenteredWithTheText() {
        RightDrawableTextView text = new RightDrawableTextView(activity);
        text.setText("Rain");
        GradientDrawable arrow = new GradientDrawable();
        arrow.setSize(40, 40);
        text.setCompoundDrawables(null, null, arrow, null);
        // The width is exactly 300. A height spec of 0 is UNSPECIFIED mode, so the view picks its
        // own height.
        text.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
        text.layout(0, 0, 300, text.getMeasuredHeight());
        // text and drawable are squeezed to the left by the right padding, and drawn shifted by half of it
        assertEquals((int) (300 - text.getPaint().measureText("Rain") - 40 - text.getCompoundDrawablePadding()),
                text.getPaddingRight());
    }

    @Test
    public void aWheelWithTwoPaddingRowsHighlightsItsFirstItemAtTheTop() {
        RelativeLayout parent = new RelativeLayout(activity);
        WheelView wheel = new WheelView(activity, null);
        parent.addView(wheel, new RelativeLayout.LayoutParams(300, RelativeLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(parent);
        // Offset 2 puts two blank rows before the items, so the first item, "a", sits at row index
        // 2.
        wheel.setOffset(2);
        wheel.setItems(Arrays.asList(new SessionBean("a", 5), new SessionBean("b", 10), new SessionBean("c", 15)));
        assertEquals(2, highlightedRow(wheel));

        // The rows only have heights after this layout pass.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // laid out
        ViewGroup rows = (ViewGroup) wheel.getChildAt(0);
        // Scrolling one row down and back must bring the highlight back to the first item.
        wheel.scrollTo(0, rows.getChildAt(0).getHeight());
        wheel.scrollTo(0, 0);
        assertEquals(2, highlightedRow(wheel));
    }

    @Test
    public void aResetWhileTheRingsSpreadOutLeavesNoRingAnimating() {
        PlayButton button = new PlayButton(activity, null);
        button.layout(0, 0, 300, 300);
        // reset() is called straight after the rings start, while they are still spreading out.
        button.startAnimation();
        button.reset();
        List<Object> rings = ReflectionHelpers.getField(button, "dots");
        // Each of the three rings must have dropped its animator.
        assertEquals(3, rings.size());
        for (Object ring : rings) {
            assertNull(ReflectionHelpers.getField(ring, "animator"));
        }
    }

    private View inflate(Class<?> widget) throws Exception {
        return LayoutInflater.from(activity).createView(widget.getName(), null, Robolectric.buildAttributeSet().build());
    }

    /**
     * The instance initializer sets the adapter's items from the given list.
     */
    private static BaseViewPagerAdapter<String> pages(AutoViewPager pager, List<String> list) {
        BaseViewPagerAdapter<String> adapter = new BaseViewPagerAdapter<String>(pager) {
            {
                items = list;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
        };
        // The adapter only hears page changes if it is registered here.
        pager.addOnPageChangeListener(adapter);
        return adapter;
    }

    private static int highlightedRow(WheelView wheel) {
        // The wheel's first child holds the rows. Each row is a group whose first child is the
        // TextView.
        ViewGroup rows = (ViewGroup) wheel.getChildAt(0);
        int found = -1;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0);
            if (row.getCurrentTextColor() == Color.WHITE) {
                // Fails if more than one row is white. Returns -1 when none is.
                assertEquals("two rows highlighted", -1, found);
                found = i;
            }
        }
        return found;
    }
}
