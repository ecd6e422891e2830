/*
 * Supplies the details pager with one SoundDetailsItemFragment per sound, in list order; as a
 * state-based adapter, it lets pages far from the current one be destroyed and recreated later.
 */
package com.minovex.color.ui.sound;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.minovex.color.model.sound.MeditationSound;

import java.util.ArrayList;
import java.util.List;

public class SoundDetailsPagerAdapter extends FragmentStatePagerAdapter {
    private List<MeditationSound> sounds = new ArrayList<>();

    public SoundDetailsPagerAdapter(FragmentManager fm, List<MeditationSound> sounds) {
        super(fm);
        // Keeps the caller's list itself, so the initial empty list is dropped at once.
        this.sounds = sounds;
    }

    @Override
    public Fragment getItem(int position) {
        return SoundDetailsItemFragment.newInstance(sounds.get(position));
    }

    @Override
    public int getCount() {
        return sounds.size();
    }
}
