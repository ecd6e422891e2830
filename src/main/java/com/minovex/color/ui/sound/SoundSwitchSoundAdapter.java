/*
 * Shows one page of meditation sounds as a grid of circular thumbnails with titles, highlighting
 * the sound whose global index matches the selection. A pager adapter gives each page its slice of
 * sounds, the selected index and the page's offset through updateSounds, then refreshes it. Sound
 * rows are built as SoundViewHolder, and every other view type goes to BaseLoadMoreAdapter.
 * Tapping a sound posts a SoundSelectedEvent on the default EventBus with the page-relative
 * position plus the offset, so listeners receive an index into the full sound list.
 */
package com.minovex.color.ui.sound;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.event.SoundSelectedEvent;
import com.minovex.color.common.ui.BaseLoadMoreAdapter;
import com.minovex.color.common.widget.SoundCircleView;
import com.minovex.color.model.sound.MeditationSound;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SoundSwitchSoundAdapter extends BaseLoadMoreAdapter implements
        View.OnClickListener {

    /**
     * Raw list replaced by reference in updateSounds; only MeditationSound items become sound
     * rows.
     */
    private List sounds = new ArrayList();
    /**
     * selectedPosition is an index into the full sound list, while pageOffset is the full-list
     * index of this page's first item.
     */
    private int selectedPosition, pageOffset;

    public SoundSwitchSoundAdapter() {

    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows, so the base adapter's extra rows never show on
        // their own. Otherwise the base count is added on top of one row per sound.
        return sounds == null || sounds.size() == 0 ?
                0
                : sounds.size() + super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The base adapter's type wins. Only when it returns a negative value does the item
        // decide, and a MeditationSound maps to type 9981, which onCreateViewHolder and
        // onBindViewHolder both match.
        int itemViewType = super.getItemViewType(position);
        if (itemViewType < 0) {
            return sounds.get(position) instanceof MeditationSound
                    ?
                    9981
                    :
                    itemViewType;
        }
        return itemViewType;
    }

    /**
     * Stores the new state without notifying the RecyclerView, so the caller must call
     * notifyDataSetChanged afterwards, as the pager adapter does right after this call.
     */
    public void updateSounds(List sounds, int selectedPosition, int pageOffset) {
        this.sounds = sounds;
        this.selectedPosition = selectedPosition;
        this.pageOffset = pageOffset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 9981:
                viewHolder = new SoundViewHolder(LayoutInflater
                        .from(parent.getContext()).inflate(R.layout.item_sound_switch_sound, parent,
                                false));
                break;
            default:
                viewHolder = super.onCreateViewHolder(parent, viewType);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 9981:
                SoundViewHolder soundViewHolder = (SoundViewHolder) holder;
                MeditationSound meditationSound = (MeditationSound) sounds.get(position);
                soundViewHolder.titleView.setText(meditationSound.getName());
                // The selected position is global across pages, so add this page's offset
                boolean selected = selectedPosition == position + pageOffset;
                // One flag drives both the title colour and the border, so a selected cell gets
                // the dark title and green border and every other cell gets a white border.
                soundViewHolder.titleView.setTextColor(context.getResources()
                        .getColor(selected
                                ? R.color.textColorBlack9
                                : R.color.sound_sub_title_text_color));
                soundViewHolder.circleView.setBorderColor(
                        selected ? context.getResources().getColor(R.color.colorGreen4)
                                : Color.WHITE);
                soundViewHolder.circleView.setDrawBitmap(false);
                // A sound whose id is "0" shows the local mute drawable instead of a remote
                // thumbnail. getId must be non-null, because equals is called on it.
                if (meditationSound.getId().equals("0")) {
                    Glide.with(App.appContext)
                            .load(R.drawable.sound_mute)
                            .into(soundViewHolder.circleView);
                } else {
                    // Other sounds load their square thumbnail URL into the circle view, with a
                    // circular placeholder until it arrives. dontAnimate skips Glide's crossfade,
                    // so a reused cell switches images directly.
                    Glide.with(App.appContext)
                            .load(meditationSound.getSquareImgThumbnailUrl())
                            .dontAnimate()
                            .placeholder(R.drawable.ic_square_holder_circle)
                            .into(soundViewHolder.circleView);
                }
                // onClick receives only the View, so the page-relative position is kept in the
                // tag. It is autoboxed to an Integer here and unboxed there.
                soundViewHolder.itemView.setTag(position);
                break;
            case TYPE_LOAD_MORE:
                super.onBindViewHolder(holder, position);
                break;
        }

    }


    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        // Example: on the third page the offset is 16, so tapping the cell tagged 2 posts index
        // 18. That is the same global index that binding compares with selectedPosition.
        EventBus.getDefault().post(new SoundSelectedEvent(pageOffset + position));
    }

    private class SoundViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private SoundCircleView circleView;

        public SoundViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            circleView = itemView.findViewById(R.id.image);
            // Every holder shares the adapter as its click listener, which reads the position from
            // the tag set at bind time.
            itemView.setOnClickListener(SoundSwitchSoundAdapter.this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later, the circle view's outline is an oval filling its current
                // width and height, so outline-based effects such as elevation shadows follow the
                // round shape.
                circleView.setOutlineProvider(new ViewOutlineProvider() {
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
