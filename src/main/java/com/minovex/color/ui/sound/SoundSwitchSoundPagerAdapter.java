/*
 * Splits the meditation sound list into pages of eight and shows each page in a ViewPager as a
 * four-column RecyclerView backed by a SoundSwitchSoundAdapter. instantiateItem takes a page view
 * from a pool that destroyItem refills, then rebinds it to its page, the selected global index and
 * an offset of page number times eight. getItemPosition always returns POSITION_NONE, so after
 * setSelectedSound the ViewPager recreates each attached page and the new highlight is bound.
 */
package com.minovex.color.ui.sound;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.color.R;
import com.minovex.color.model.sound.MeditationSound;
import com.minovex.color.model.sound.MeditationSoundData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SoundSwitchSoundPagerAdapter extends PagerAdapter {

    /**
     * One inner list per page, each holding up to eight sounds. It stays empty when the data is
     * null or has no items, which makes getCount zero.
     */
    private List<List<MeditationSound>> soundPages = new ArrayList<>();
    /**
     * Page views given back by destroyItem, taken from the front by instantiateItem.
     */
    private LinkedList<RecyclerView> recycledViews = new LinkedList<>();
    private int selectedSoundIndex;

    public SoundSwitchSoundPagerAdapter(MeditationSoundData meditationSoundData,
            int selectedSoundIndex) {
        this.selectedSoundIndex = selectedSoundIndex;
        if (meditationSoundData != null && meditationSoundData.getItems() != null
                && meditationSoundData.getItems().size() > 0) {
            // Split the sounds into pages of eight
            List<MeditationSound> page = new ArrayList<>();
            for (int i = 0; i < meditationSoundData.getItems().size(); i++) {
                // Example: 19 sounds start new pages at i = 0, 8 and 16, giving pages of 8, 8 and
                // 3 sounds.
                if (i % 8 == 0) {
                    page = new ArrayList<>();
                    soundPages.add(page);
                }
                page.add(meditationSoundData.getItems().get(i));
            }
        }
    }

    public void setSelectedSound(int selectedSoundIndex) {
        this.selectedSoundIndex = selectedSoundIndex;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        RecyclerView recyclerView = null;
        // A pooled view already has its grid layout manager and SoundSwitchSoundAdapter. Only a
        // newly inflated one needs that setup, which is why the cast below holds for both.
        if (recycledViews != null && recycledViews.size() > 0) {
            recyclerView = recycledViews.getFirst();
            recycledViews.removeFirst();
        } else {
            recyclerView = (RecyclerView) LayoutInflater.from(context).inflate(
                    R.layout.inflate_switch_sound_dialog,
                    null, false);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(new SoundSwitchSoundAdapter());
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        SoundSwitchSoundAdapter adapter = (SoundSwitchSoundAdapter) recyclerView.getAdapter();
        // The offset position * 8 matches the eight-per-page split in the constructor. Page 1, for
        // example, covers global indexes 8 to 15.
        adapter.updateSounds(soundPages.get(position), selectedSoundIndex,
                position * 8);
        // updateSounds does not notify by itself. Without this call, a reused view would keep
        // showing the previous page's cells.
        adapter.notifyDataSetChanged();
        container.addView(recyclerView);
        return recyclerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is detached before it goes into the pool, so instantiateItem can add it to the
        // container again.
        container.removeView((View) object);
        if (object != null) {
            recycledViews.addLast((RecyclerView) object);
        }
    }

    @Override
    public int getCount() {
        return soundPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so notifyDataSetChanged from setSelectedSound destroys and
        // reinstantiates the attached pages instead of keeping their old bindings.
        return POSITION_NONE;
    }
}
