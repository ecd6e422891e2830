/*
 * Lists countdown time options as text rows and marks the chosen one with a different background
 * and a bold font. updateTimes supplies the labels, the starting selection and an
 * OnTimeSelectedListener. Rows whose item is a String are built as TimeViewHolder, and other view
 * types go to BaseLoadMoreAdapter. A tap makes the tapped position the selection, rebinds all rows
 * and reports the position to the listener. There is no page offset, so indexes point straight
 * into the list given.
 */
package com.minovex.color.ui.sound;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.ui.BaseLoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;

public class SoundSwitchTimeAdapter extends BaseLoadMoreAdapter implements
        View.OnClickListener {

    public interface OnTimeSelectedListener {
        void onTimeSelected(int position);
    }

    /**
     * Raw list replaced by reference in updateTimes; only String items become time rows.
     */
    private List times = new ArrayList();
    private int selectedIndex;
    private OnTimeSelectedListener timeListener;

    public SoundSwitchTimeAdapter() {

    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows. Otherwise the base adapter's count is added to one
        // row per time.
        return times == null || times.size() == 0 ?
                0
                : times.size() + super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType = super.getItemViewType(position);
        // The base type wins; only when it is negative does a String item map to type 9980, the
        // value matched when creating and binding time rows.
        if (itemViewType < 0) {
            return times.get(position) instanceof String
                    ?
                    9980
                    :
                    itemViewType;
        }
        return itemViewType;
    }

    /**
     * Does not notify the RecyclerView. The listener must be non-null before the first tap,
     * because onClick calls it without a check.
     */
    public void updateTimes(List times, int selectedIndex, OnTimeSelectedListener listener) {
        this.times = times;
        this.selectedIndex = selectedIndex;
        timeListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 9980:
                viewHolder = new TimeViewHolder(LayoutInflater
                        .from(parent.getContext()).inflate(R.layout.item_sound_count_down, parent,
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
            case 9980:
                TimeViewHolder timeViewHolder = (TimeViewHolder) holder;
                timeViewHolder.labelView.setText(times.get(position).toString());
                // Selection is compared with the plain list position. The selected row gets the
                // textColorWhite1 background and the others plain white.
                timeViewHolder.labelView.setBackgroundColor(selectedIndex == position
                        ? context.getResources().getColor(R.color.textColorWhite1)
                        : Color.WHITE);
                // Fonts load through App.appContext, so the bold or regular choice follows the
                // same selectedIndex test as the background.
                timeViewHolder.labelView.setTypeface(
                        ResourcesCompat.getFont(App.appContext,
                                selectedIndex == position ? R.font.rubik_bold
                                        : R.font.rubik_regular));
                // Keeps the position in the tag, because onClick receives only the View.
                timeViewHolder.itemView.setTag(position);

                break;
            case TYPE_LOAD_MORE:
                super.onBindViewHolder(holder, position);
                break;
        }

    }


    @Override
    public void onClick(View view) {
        // The selection is stored before notifyDataSetChanged, so rebinding moves the highlight at
        // once. The listener hears of the change only after that.
        selectedIndex = (int) view.getTag();
        notifyDataSetChanged();
        timeListener.onTimeSelected(selectedIndex);
    }

    private class TimeViewHolder extends RecyclerView.ViewHolder {
        private TextView labelView;

        public TimeViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.time);
            itemView.setOnClickListener(SoundSwitchTimeAdapter.this);
        }
    }
}
