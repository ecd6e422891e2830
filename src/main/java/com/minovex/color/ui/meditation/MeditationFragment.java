/*
 * Hosts the tab bar and the pager of meditation tab pages. onCreateView resets initialized.
 * onVisible, which onResume calls while the fragment is visible to the user, builds the pager, the
 * tabs, the tab fonts and the tab margins once per view. It then moves to any tab index that other
 * code left in pendingTabIndex and logs a show event. Every page change is logged with the name of
 * the selected tab.
 */
package com.minovex.color.ui.meditation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.ui.BaseFragment;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.display.DensityUtils;

/**
 * Holds the tab bar and pager for the meditation tabs. The pager is built the first time the
 * fragment becomes visible with a new view.
 */
public class MeditationFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Static, so it is shared by every instance. -1 means there is no pending tab; the next
     * onVisible moves to the stored index and resets it to -1.
     */
    public static int pendingTabIndex = -1;

    private ViewPager viewPager;
    private MeditationPagerAdapter pagerAdapter;
    private ViewGroup rootView;
    private boolean initialized;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_meditation, container, false);
        // A new view, also for a kept instance, gets its own pager and tabs on the next onVisible.
        initialized = false;
        return rootView;
    }

    @Override
    protected void onVisible() {

        // onVisible runs on every resume and visibility change, so the pager and tabs are set up
        // only once per view.
        if (!initialized) {
            initialized = true;
            viewPager = rootView.findViewById(R.id.viewpager);
            // Keeps up to three pages on each side alive; with the two pages the adapter supplies,
            // both stay created.
            viewPager.setOffscreenPageLimit(3);
            // The child fragment manager makes the pages belong to this fragment.
            pagerAdapter = new MeditationPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(this);

            TabLayout tabLayout = rootView.findViewById(R.id.tabs);
            // Creates one tab per page, labeled from the adapter's getPageTitle.
            tabLayout.setupWithViewPager(viewPager);

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Reaches into the TabLayout's view tree: its first child holds the tab views
                    // in order, and each tab view's second child is taken to be its TextView.
                    // Selected tabs get the bold font and unselected tabs the medium font.
                    ViewGroup tabChild = (ViewGroup) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(tab.getPosition());
                    TextView textView = (TextView) tabChild.getChildAt(1);
                    textView.setTypeface(ResourcesCompat.getFont(App.appContext, R.font.rubik_bold));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    ViewGroup tabChild = (ViewGroup) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(tab.getPosition());
                    TextView textView = (TextView) tabChild.getChildAt(1);
                    textView.setTypeface(ResourcesCompat.getFont(App.appContext, R.font.rubik_medium));
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // Gives each tab view 13 dp of left and right margin, then calls requestLayout so the
            // new margins take effect.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {

                View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
                int margin = DensityUtils.dpToPx(getContext(), 13);
                p.setMargins(margin, 0, margin, 0);
                tab.requestLayout();
            }
        }

        // This runs after setup so that viewPager exists. Passing false switches tabs without the
        // scroll animation.
        if (pendingTabIndex >= 0) {
            viewPager.setCurrentItem(pendingTabIndex, false);
            pendingTabIndex = -1;
        }
        // Fires on every onVisible, which includes each resume while the fragment is visible.
        AnalyticsTracker.trackEvent("meditation_show");

    }

    @Override
    public void onResume() {
        super.onResume();
        // A page that the user cannot see, inside a parent pager, neither builds its tabs nor logs
        // the show event here.
        if (getUserVisibleHint()) {
            onVisible();
        }
    }

    public static Fragment newInstance() {
        return new MeditationFragment();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The name is picked by the current page index: 0 gives "package" and 1 gives "single",
        // matching the order in MeditationPagerAdapter.
        AnalyticsTracker.trackEventWithValues("meditation_switch", "to", new String[]{"package", "single", "sound"}[viewPager.getCurrentItem()]);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected String getScreenName() {
        return "Me";
    }
}
