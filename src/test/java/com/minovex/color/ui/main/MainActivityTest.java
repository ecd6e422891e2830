/*
 * Robolectric tests of MainActivity's tab navigation. setUp opens the screen on Wi-Fi with the
 * launch country stored, and tearDown takes it through pause, stop and destroy. One test checks
 * that each of the five bottom tabs selects the pager page with the same index. The other posts a
 * ShowListEvent and checks both the outer pager and the meditation tab's inner pager.
 */
package com.minovex.color.ui.main;

import android.support.v4.view.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.minovex.color.Device;
import com.minovex.color.R;
import com.minovex.color.common.event.ShowListEvent;
import com.minovex.color.utils.display.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private AHBottomNavigation tabs;
    private ViewPager pager;

    @Before
    public void setUp() {
        Device.onWifi();
        // the splash stores the launch country before the main screen opens
        PreferenceUtils.putString("key_last_country", Locale.getDefault().getCountry());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        tabs = main.findViewById(R.id.tabLayout);
        pager = main.findViewById(R.id.viewPager);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void fiveTabsSwitchThePages() {
        assertEquals(5, tabs.getItemsCount());
        assertEquals(0, pager.getCurrentItem());
        // Counting down from 4 makes every selection change the page, since the pager starts at 0,
        // so a selection that did nothing would fail.
        for (int tab = 4; tab >= 0; tab--) {
            tabs.setCurrentItem(tab);
            assertEquals(tab, pager.getCurrentItem());
        }
    }

    @Test
    public void showListEventSelectsTheMeditationTabAndItsPage() {
        EventBus.getDefault().post(new ShowListEvent(1, 1));
        assertEquals(1, pager.getCurrentItem());
        // R.id.viewpager, in lower case, is the meditation tab's own pager, distinct from the main
        // R.id.viewPager.
        ViewPager meditationPages = main.findViewById(R.id.viewpager);
        assertEquals(1, meditationPages.getCurrentItem());
    }
}
