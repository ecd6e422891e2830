/*
 * Hosts the app's five main pages in a pager that a bottom tab bar drives, and runs start-up work:
 * launch tracking, a subscription prompt on the second opening, a new-content screen after three
 * days away, and resuming downloads. Every tab selection goes through one listener, which switches
 * the page, recolours the bar and background, and logs user taps. Programmatic switches go through
 * selectTab, whose tabSource marker keeps them out of analytics. EventBus events switch tabs, load
 * courses, or set the static needsRefresh flag, which onResume consumes. Recommended courses load
 * on a worker thread and come back through the handler to open the new-content screen.
 */
package com.minovex.color.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.minovex.color.R;
import com.minovex.color.common.CommonDataManager;
import com.minovex.color.common.event.BillingSucceedEvent;
import com.minovex.color.common.event.ShareFinishEvent;
import com.minovex.color.common.event.ShowListEvent;
import com.minovex.color.common.event.ShowNewContentEvent;
import com.minovex.color.common.data.PeaceConfig;
import com.minovex.color.common.recommend.RecommendCache;
import com.minovex.color.common.ui.BaseActivity;
import com.minovex.color.common.ui.BaseFragment;
import com.minovex.color.common.widget.ScrollableViewPager;
import com.minovex.color.model.course.Course;
import com.minovex.color.model.user.User;
import com.minovex.color.ui.meditation.MeditationFragment;
import com.minovex.color.ui.setting.RatingPromptHelper;
import com.minovex.color.ui.subscription.SubscriptionActivity;
import com.minovex.color.ui.welcome.NewContentActivity;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.analytics.NetworkUtils;
import com.minovex.color.utils.display.ActivityUtils;
import com.minovex.color.utils.display.DensityUtils;
import com.minovex.color.utils.display.PreferenceUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    /**
     * Static, so it is shared by every instance; share and billing events set it, and each
     * onResume clears it after the rating check.
     */
    public static boolean needsRefresh;
    private AHBottomNavigation tabNavigation;
    private ScrollableViewPager viewPager;
    private View rootView;
    private MainPagerAdapter pagerAdapter;
    /**
     * Only selectTab sets it to a non-null marker, and the listener clears it after every
     * selection, so the listener can tell programmatic switches from taps.
     */
    private Object tabSource;
    /**
     * Written on the worker thread in loadCourses and read by showNewContent once the handler
     * message arrives.
     */
    private List<Course> courses;
    private DownLoadPresenter downloadPresenter;
    /**
     * Created with the activity on the main thread, so handleMessage runs there; any message,
     * whatever its what value, opens the new-content screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showNewContent();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setTransparentStatusBar(this);

        downloadPresenter = new DownLoadPresenter(this);

        setContentView(R.layout.activity_main);

        initViews();
        // Registered after initViews because handlers such as onSwitchToTableEvent use the tab
        // bar.
        EventBus.getDefault().register(this);

        AnalyticsTracker.trackEvent("app_start");

        checkAndRecordLaunch();

        countSplashOpen();

        // Pending downloads resume only when the reported network type equals 1.
        if (NetworkUtils.getNetworkType(this) == 1) {
            downloadPresenter.resumeDownloads();
        }

    }

    /**
     * 检查，如果距上次启动大于3天，加载新内容。并记录这次的启动时间
     */
    private void checkAndRecordLaunch() {
        // Defaults to now, so on the first launch the offset is about zero and nothing loads; the
        // stored time is then overwritten on every launch.
        long time = PreferenceUtils.getLong2("last_launch_time", System.currentTimeMillis());
        long offset = System.currentTimeMillis() - time;
        // Three days is 259,200,000 ms, which fits in an int, so the product does not overflow; a
        // last launch 80 hours ago (288,000,000 ms) triggers loadCourses.
        if (offset >= 3 * 24 * 60 * 60 * 1000) {
            loadCourses();
        }
        PreferenceUtils.putLong2("last_launch_time", System.currentTimeMillis());
    }

    private void countSplashOpen() {
        // The Chinese region and VIP users are neither counted nor prompted.
        if (PeaceConfig.isChineseRegion() || User.isVipUser()) return;
        // Defaults to 1, so the first opening reads 1 and stores 2, and the second opening reads 2
        // and shows the prompt.
        long count = PreferenceUtils.getLong2("splash_count", 1L);
        if (count == 2) {//第二次打开
            // Posted 500 ms later on a main-thread Handler, after onCreate has finished.
            new Handler().postDelayed(() -> SubscriptionActivity.startWithAbTest(MainActivity.this,
                    "second_open_freetrial"), 500);
        }
        if (count < 20) {//只取前20次相关数据
            // The stored count stops at 20: a read of 19 stores 20, and a read of 20 stores
            // nothing.
            PreferenceUtils.putLong2("splash_count", count + 1);
        }
    }

    /**
     * 主页面的初始化
     */
    private void initViews() {
        rootView = findViewById(R.id.rootView);

        tabNavigation = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setPagingEnabled(false);


        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        // A limit of 5 with five pages keeps every page alive while tabs switch.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);

        tabNavigation.setTitleTypeface(ResourcesCompat.getFont(this, R.font.comfortaa_regular));
        tabNavigation.setTitleTextSize(DensityUtils.dpToPx(getApplication(), 10.0F), DensityUtils.dpToPx(getApplication(), 10.0F));

        int activeColor = getResources().getColor(R.color.colorBottomNavigationAccent);
        int inactiveColor1 = getResources().getColor(R.color.colorBottomNavigationInactive);
        int inactiveColor2 = getResources().getColor(R.color.colorBottomNavigationInactive2);
        int[] inactiveColors = {inactiveColor1, inactiveColor2};
        tabNavigation.setAccentColor(activeColor);
        tabNavigation.setInactiveColor(inactiveColors[0]);

        // Tab order must match the page indices in MainPagerAdapter and the tabNames array in
        // the listener. Tab 2 uses its own colours to suit the sleep background.
        tabNavigation.addItem(new AHBottomNavigationItem(pagerAdapter.getTitleRes(0), R.drawable
                .btn_main_tab_home, android.R.color.white));
        tabNavigation.addItem(new AHBottomNavigationItem(pagerAdapter.getTitleRes(1), R.drawable
                .btn_main_tab_meditation, android.R.color.white));
        tabNavigation.addItem(new AHBottomNavigationItem(pagerAdapter.getTitleRes(2), R.drawable
                .btn_main_tab_sleep, R.color.textColorBlue4));
        tabNavigation.addItem(new AHBottomNavigationItem(pagerAdapter.getTitleRes(3), R.drawable
                .btn_main_tab_sound, android.R.color.white));
        tabNavigation.addItem(new AHBottomNavigationItem(pagerAdapter.getTitleRes(4), R.drawable
                .btn_main_tab_me, android.R.color.white));

        tabNavigation.setOnTabSelectedListener((position, wasSelected) -> {
            Log.e("mBottomNavigation", "position = " + position);
            // The bar background takes the chosen item's colour, so the sleep tab (index 2) gets
            // textColorBlue4 and the others get white.
            tabNavigation.setDefaultBackgroundColor(tabNavigation.getItem(position).getColor(MainActivity.this));
            viewPager.setCurrentItem(position, false);
            final String[] tabNames = {"home", "meditation", "sleep", "soundlist", "me"};
            // Taps are logged, but switches made through selectTab are not, and neither is
            // reselecting the current tab (wasSelected true).
            if (tabSource == null) {
                if (!wasSelected) {
                    AnalyticsTracker.trackEventWithValues("tabbar_click", "item", tabNames[position]);
                }
            }
            // Cleared on every selection so that the next tap is logged again.
            tabSource = null;

            if (position == 4) {//me item
                // Opening the me tab clears its notification badge by setting empty text.
                tabNavigation.setNotification("", 4);
            }

            // The sleep tab gets its own background behind the pager; every other tab uses the
            // primary colour.
            int color = position == 2 ? R.color.sleep_bg : R.color
                    .colorPrimary;
            rootView.setBackgroundColor(getResources().getColor(color));
            return true;
        });

        // Starts on the home page; going through selectTab keeps this start-up switch out of the
        // tab-click analytics.
        selectTab(0);
    }

    private void selectTab(int position) {
        tabSource = "jump";
        tabNavigation.setCurrentItem(position);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareFinishEvent(ShareFinishEvent event) {
        needsRefresh = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchToTableEvent(ShowListEvent event) {
        if (event != null) {
            // Only indices 0 and 1 are stored in MeditationFragment's static pendingTabIndex;
            // other values leave it unchanged.
            if (event.meditationTab == 0 || event.meditationTab == 1) {
                MeditationFragment.pendingTabIndex = event.meditationTab;
            }
        }
        // Goes through selectTab, so the switch is not logged as a tab click.
        selectTab(event.position);
    }

    //BillingSucceedEvent
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingSucceedEvent(BillingSucceedEvent event) {
        // A purchase from the detail screen does not set the flag; any other source, null
        // included, does.
        if (!"detail".equals(SubscriptionActivity.getFrom())) {
            needsRefresh = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowNewContentEvent(ShowNewContentEvent event) {
        // Loads the courses and opens the new-content screen without the three-day check in
        // checkAndRecordLaunch.
        loadCourses();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared whether or not it was set, so one share or purchase leads to at most
        // one rating check.
        if (needsRefresh) {
            RatingPromptHelper.canShowRatingPrompt(this);
        }
        needsRefresh = false;

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.unlockOrientation(this);
        EventBus.getDefault().unregister(this);
        // Sticky events are dropped along with the registration, so a new instance starts without
        // them.
        EventBus.getDefault().removeAllStickyEvents();
        CommonDataManager.resetInstance();
        PeaceConfig.handleCountryChange();
        if (downloadPresenter != null) {
            downloadPresenter.release();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bKeyDown = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is offered to the fragment at the pager index, which takes the fragment
            // manager's order to match the page order.
            int position = viewPager.getCurrentItem();
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            if (fragmentList != null && position < fragmentList.size()) {
                BaseFragment fragment = (BaseFragment) fragmentList.get(position);
                bKeyDown = fragment.handleKeyDown(keyCode, event);
                if (bKeyDown) {
                    // When the fragment consumes back, the bottom bar is brought back into view
                    // and the key is not passed on.
                    tabNavigation.restoreBottomNavigation();
                }
            }
        }
        // Other keys, and back presses that the fragment declines, fall through to the default
        // handling.
        return bKeyDown || super.onKeyDown(keyCode, event);
    }

    private void loadCourses() {
        // The cache is read off the main thread; the empty message hands control back to the
        // main-thread handler, which calls showNewContent.
        new Thread(() -> {
            courses = RecommendCache.INSTANCE.getRecommendCourses(MainActivity.this);
            handler.sendEmptyMessage(1);
        }).start();
    }

    public void showNewContent() {
        NewContentActivity.Companion.start(MainActivity.this, courses);
    }
}
