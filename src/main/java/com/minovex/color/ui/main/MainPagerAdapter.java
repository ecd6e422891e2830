/*
 * Supplies the five main pages to the pager, creating a new fragment for each index from 0 to 4,
 * and gives each page a title resource in the same order as the tab bar.
 */
package com.minovex.color.ui.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.ui.home.HomeFragment;
import com.minovex.color.ui.me.MeFragment;
import com.minovex.color.ui.meditation.MeditationFragment;
import com.minovex.color.ui.sleep.SleepFragment;
import com.minovex.color.ui.sound.SoundListFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Its length sets the page count, so it must stay in step with the cases in getItem.
     */
    private int[] titleResIds = {
            R.string.tab_text1,
            R.string.tab_text2,
            R.string.tab_text3,
            R.string.tab_text4,
            R.string.tab_text5,
    };

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return HomeFragment.newInstance();
            case 1:
                return MeditationFragment.newInstance();
            case 2:
                return SleepFragment.newInstance();
            case 3:
                return SoundListFragment.newInstance();
            case 4:
                return MeFragment.newInstance();
            default:
                // Indices outside 0 to 4 have no page.
                return null;
        }
    }

    @Override
    public int getCount() {
        return titleResIds.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Resolved through the application context, so no activity is needed.
        return App.appContext.getString(titleResIds[position]);
    }

    public int getTitleRes(int pos) {
        return titleResIds[pos];
    }
}
