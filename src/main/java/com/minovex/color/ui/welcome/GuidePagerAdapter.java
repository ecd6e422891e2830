/*
 * Supplies the six pages of the start guide to a ViewPager: two intro pages, a regular and a
 * free-trial subscription page, a trial-session page and a China subscription page. Each page is
 * built fresh for its position. FragmentStatePagerAdapter asks getItem only for positions below
 * getCount, so the switch and the count must stay in step.
 */
package com.minovex.color.ui.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.minovex.color.ui.subscription.ChinaSubscriptionFragment;
import com.minovex.color.ui.subscription.FreeTrialSubscriptionFragment;
import com.minovex.color.ui.subscription.NormalSubscriptionFragment;

public class GuidePagerAdapter extends FragmentStatePagerAdapter {


    public GuidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Each subscription page gets a bundle whose "params_from" names where it was opened from.
        // Positions 3 and 5 pass the same value, "start_guide_freetrial".
        switch (position) {
            case 0:
                return Guide1Fragment.newInstance(position);
            case 1:
                return Guide2Fragment.newInstance(position);
            case 2: {
                Bundle b = new Bundle();
                b.putString("params_from", "startGuide");
                return NormalSubscriptionFragment.newInstance(b); //会员
            }
            case 3: {
                Bundle b = new Bundle();
                b.putString("params_from", "start_guide_freetrial");
                return FreeTrialSubscriptionFragment.newInstance(b); //会员free trial
            }
            case 4:
                return GuideTrySessionFragment.newInstance(position); //试听
            case 5: {
                Bundle b = new Bundle();
                b.putString("params_from", "start_guide_freetrial");
                return ChinaSubscriptionFragment.Factory.newInstance(b); //会员 for china
            }
        }
        // Reached only for a position outside 0 to 5, since every case above returns.
        return null;
    }

    @Override
    public int getCount() {
        // Must equal the number of cases handled in getItem.
        return 6 ;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page has an empty title.
        return "";
    }
}
