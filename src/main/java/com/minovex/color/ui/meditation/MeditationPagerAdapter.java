/*
 * Supplies the meditation pager with two pages, packages first and singles second. Each page is a
 * new MeditationCategoryFragment built from a MeditationCategory holding the localized title,
 * which also labels the tab. As a FragmentStatePagerAdapter it may drop page fragments and create
 * them again through getItem, with their saved state restored.
 */
package com.minovex.color.ui.meditation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.model.meditation.MeditationCategory;

import java.util.ArrayList;
import java.util.List;

public class MeditationPagerAdapter extends FragmentStatePagerAdapter {

    private List<MeditationCategory> categories;

    public MeditationPagerAdapter(FragmentManager fm) {
        super(fm);

        categories = new ArrayList<>();
        categories.add(new MeditationCategory(App.appContext.getString(R.string.meditation_category_package)));
        categories.add(new MeditationCategory(App.appContext.getString(R.string.meditation_category_single)));
    }

    @Override
    public Fragment getItem(int position) {
        return MeditationCategoryFragment.newInstance(categories.get(position));
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getTitle();
    }
}
