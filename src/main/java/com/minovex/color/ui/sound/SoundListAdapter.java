/*
 * Lists sounds as rows with title, subtitle and round thumbnail, followed by whatever rows
 * BaseLoadMoreAdapter adds, and opens the details player when a row is tapped. A negative view
 * type from the base class marks a sound row, which this adapter reports as 8881 and builds and
 * binds itself; every other type goes back to the base class. Each row carries its sound as the
 * view tag, so one click handler serves all of them.
 */
package com.minovex.color.ui.sound;

import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.ui.BaseLoadMoreAdapter;
import com.minovex.color.common.ui.FullActivity;
import com.minovex.color.model.sound.MeditationSound;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.display.ActivityUtils;

import java.util.List;

public class SoundListAdapter extends BaseLoadMoreAdapter implements View.OnClickListener {

    private List<MeditationSound> sounds;

    @Override
    public int getItemCount() {
        // A null or empty list shows nothing, not even the base class's rows; otherwise 10 sounds
        // plus 1 base row gives 11.
        return (sounds == null || sounds.size() == 0) ? 0 : sounds.size() + super.getItemCount();
    }

    /**
     * Stores the list as is; callers must call notifyDataSetChanged afterwards, as
     * SoundListFragment does.
     */
    public void setSounds(List sounds) {
        this.sounds = sounds;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);
        if (viewType < 0) {
            return 8881;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 8881) {
            return super.onCreateViewHolder(parent, viewType);
        }
        return new SoundViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sound_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.getContext();
        int type = getItemViewType(position);
        if (type != 8881) {
            super.onBindViewHolder(holder, position);
        } else {
            SoundViewHolder viewHolder = (SoundViewHolder) holder;
            // Sound rows index the list directly by adapter position, so they must come before any
            // base-class rows.
            MeditationSound sound = sounds.get(position);

            viewHolder.titleView.setText(sound.getName());
            viewHolder.subTitleView.setText(sound.getSubTitle());
            Glide.with(App.appContext)
                    .load(sound.getSquareImgThumbnailUrl())
                    .dontAnimate()
                    .placeholder(R.drawable.ic_square_holder_circle)
                    .into(viewHolder.imageView);
            viewHolder.itemView.setTag(sound);
            viewHolder.itemView.setOnClickListener(this);
            // Sent on every bind, so a row scrolled back into view logs it again.
            AnalyticsTracker.trackEventWithValues("sound_show", "sound_tab", sound.getId());
        }
    }

    @Override
    public void onClick(View v) {
        MeditationSound sound = (MeditationSound) v.getTag();
        Bundle bundle = new Bundle();
        bundle.putString("soundId", sound.getId());
        bundle.putString("position", "sound_tab");
        AnalyticsTracker.trackEventWithBundle("sound_click", bundle);
        // Logs the click with the sound id and the "sound_tab" origin, then opens details from the
        // activity that hosts the tapped view.
        FullActivity.startSoundDetails(ActivityUtils.findActivity(v), sound);
    }

    private class SoundViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subTitleView;
        private ImageView imageView;

        public SoundViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            subTitleView = itemView.findViewById(R.id.subTitle);
            imageView = itemView.findViewById(R.id.image);
            // Gives the thumbnail an oval outline sized to the view, on API 21 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            outline.setOval(0, 0, view.getWidth(), view.getHeight());
                        }
                    }
                });
            }
        }
    }
}
