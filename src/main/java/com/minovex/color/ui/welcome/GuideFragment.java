/*
 * Hosts the guide pages in a pager that cannot be swiped, so pages change only through code.
 * onCreate registers with the default EventBus and reads the starting page from the guide_pos
 * argument. onCreateView builds the pager and jumps to that page, and each SwitchGuideEvent posted
 * by a page moves the pager to the event's position. Selecting page 2 or 3 logs subscription_show
 * with a source through SubscriptionActivity.trackShowFrom. Back presses are consumed on every
 * page except the last, where they mark the guide done and open MainActivity.
 */
package com.minovex.color.ui.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.color.R;
import com.minovex.color.common.event.SwitchGuideEvent;
import com.minovex.color.common.ui.BaseFragment;
import com.minovex.color.common.widget.ScrollableViewPager;
import com.minovex.color.ui.main.MainActivity;
import com.minovex.color.ui.subscription.SubscriptionActivity;
import com.minovex.color.utils.display.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GuideFragment extends BaseFragment {
    private View rootView;
    private ScrollableViewPager viewPager;
    /**
     * Stays 0 when there are no arguments or guide_pos is absent, because Bundle.getInt returns 0
     * for a missing key.
     */
    private int startPosition;

    public static GuideFragment newInstance(Bundle data) {
        GuideFragment guideFragment = new GuideFragment();
        guideFragment.setArguments(data);
        return guideFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_guide,container,false);

        viewPager = rootView.findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(0);
        // Swiping is disabled, so the page moves only through the setCurrentItem calls here and in
        // onSwitchGuideEvent.
        viewPager.setPagingEnabled(false);
        viewPager.setAdapter(new GuidePagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    // 订阅页显示统计
                    case 2:
                        SubscriptionActivity.trackShowFrom("startGuide");
                        break;
                    case 3:
                        SubscriptionActivity.trackShowFrom("start_guide_freetrial");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Jumps to the start page without animation. For example, a guide_pos of 2 opens directly
        // on the third page.
        viewPager.setCurrentItem(startPosition, false);
        return rootView;
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On any page but the last, back returns true, which a host that calls handleKeyDown
            // treats as consumed. For example, with four pages, pages 0 to 2 keep the user in the
            // guide.
            if (viewPager.getCurrentItem() != viewPager.getAdapter().getCount() - 1) {
                return true;
            } else {
                // On the last page, back marks the guide done, opens MainActivity and finishes the
                // host. The method still returns the base handler's result afterward.
                PreferenceUtils.putBoolean2("key_new_user_guide", true);
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
            }
        }
        return super.handleKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, matching the unregister call below.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            startPosition = getArguments().getInt("guide_pos");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchGuideEvent(SwitchGuideEvent event) {
        // Delivered on the main thread, which view changes need. The position is used as a page
        // index without any checks. For example, Guide1Fragment posts 1 to reach the second page.
        viewPager.setCurrentItem(event.position,false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
