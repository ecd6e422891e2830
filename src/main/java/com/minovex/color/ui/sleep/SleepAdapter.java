/*
 * Adapts sleep-tab content to a RecyclerView: one header row, then story cards, then whatever rows
 * the BaseLoadMoreAdapter base adds after them. updateItems rebuilds the list, and getItemViewType
 * gives each entry a view type: 9982 for the header, 9980 for cards. onBindViewHolder fills a card
 * from the Topic inside its SleepItem, which may be a Course or a MeditationSound, and sets that
 * Topic as the view's tag. onClick reads the tag back to open course or sound details, or the
 * subscription page for locked courses. Analytics events are sent while binding and on click.
 */
package com.minovex.color.ui.sleep;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.ui.BaseLoadMoreAdapter;
import com.minovex.color.common.ui.FullActivity;
import com.minovex.color.common.widget.CenteredImageSpan;
import com.minovex.color.common.widget.LogoImageView;
import com.minovex.color.model.common.Topic;
import com.minovex.color.model.course.Course;
import com.minovex.color.model.sleep.SleepItem;
import com.minovex.color.model.sound.MeditationSound;
import com.minovex.color.model.user.User;
import com.minovex.color.ui.subscription.SubscriptionActivity;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.display.ActivityUtils;
import com.minovex.color.utils.display.DensityUtils;
import com.minovex.color.utils.display.PreferenceUtils;
import com.minovex.color.utils.display.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class SleepAdapter extends BaseLoadMoreAdapter implements View.OnClickListener {
    /**
     * Raw list that mixes the Integer header marker 9982 with SleepItem entries; getItemViewType
     * tells them apart by runtime type.
     */
    private List items = new ArrayList<>();
    /**
     * Decoded once here and reused for every locked course card.
     */
    private Bitmap vipBadgeBitmap;

    public SleepAdapter() {
        vipBadgeBitmap = BitmapFactory.decodeResource(App.appContext.getResources(), R.drawable.ic_king2);
    }

    /**
     * The header marker is added even when content is empty. For example, 6 entries give 7 items.
     * An entry whose data is null has nothing to show or open, so it gets no card.
     */
    public void updateItems(List content) {
        // Clearing first makes each call a full replacement rather than an append.
        items.clear();
        // The marker's value doubles as the header's view type in onCreateViewHolder.
        items.add(9982);
        for (Object entry : content) {
            if (entry == null || ((SleepItem) entry).getData() != null) {
                items.add(entry);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Before the first updateItems the list is empty and the count is 0, so not even
        // base-class rows show. After it, the header keeps the count at 1 or more.
        if (items == null || items.size() == 0) {
            return 0;
        }

        // Base-class rows follow the content. Example: with 6 cards, plus the header, and a base
        // that reports 1, this returns 7 + 1 = 8.
        return items.size() + super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);
        // The list entry is consulted only when the base returns a negative type; otherwise the
        // base's own type, such as TYPE_LOAD_MORE, is kept.
        if (viewType < 0) {
            Object item = items.get(position);
            if (item instanceof Integer) {
                viewType = (int) item;
            } else if (item instanceof SleepItem) {
                // SleepFragment's span lookup and item decoration both test for this 9980 value,
                // so it must match there.
                return 9980;
            }
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 9982:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_sleep_header, parent, false);
                return new HeaderViewHolder(view);
            case 9980:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_sleep_story, parent, false);
                return new StoryViewHolder(view);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        int viewType = getItemViewType(position);

        switch (viewType) {
            case TYPE_LOAD_MORE:
                super.onBindViewHolder(holder, position);
                break;
            case 9980:
                StoryViewHolder viewHolder = (StoryViewHolder) holder;
                SleepItem item = (SleepItem) items.get(position);
                Topic data = (Topic) item.getData();
                // A downloaded topic gets two leading spaces. The span below replaces the first
                // with the complete icon, and the second keeps a gap before the name.
                if (data != null && data.isDownloaded()) {
                    String nameText = "  " + data.getName();
                    SpannableString spannableString = new SpannableString(nameText);
                    Drawable drawable = context.getResources().getDrawable(
                            R.drawable.card_icon_complete_white2);
                    // Bounds are set to the drawable's minimum size, which is the size the span
                    // draws it at.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    CenteredImageSpan span = new CenteredImageSpan(drawable);
                    spannableString.setSpan(span, 0, 1, 1);
                    viewHolder.titleText.setText(spannableString);
                } else {
                    viewHolder.titleText.setText(data.getName());
                }

                // Both stay null for a Topic that is neither a Course nor a MeditationSound, which
                // leaves the subtitle empty.
                String subtitle = null;
                Bitmap coverBitmap = null;
                if (data instanceof Course) {
                    Course course = (Course) data;
                    // Singles show their session length in minutes; packages show their session
                    // count.
                    if (course.isSingle()) {
                        subtitle = context.getResources()
                                .getString(R.string.home_top_singles_subtitle,
                                        "" + course.getSingleSessionDurationAtMinutes());
                    } else {
                        subtitle = context.getResources()
                                .getString(R.string.home_top_packages_subtitle,
                                        course.getSessionCount());
                    }

                    // A course with no free sessions gets the badge only for non-VIP users; every
                    // other course sets the cover bitmap to null.
                    if (!User.isVipUser() && course.getFreeCount() == 0) {
                        coverBitmap = vipBadgeBitmap;
                    }
                    viewHolder.coverImage.setImageBitmap(coverBitmap);
                    trackCourseClick(course);
                } else if (data instanceof MeditationSound) {
                    // Sound cards never carry the badge.
                    viewHolder.coverImage.setImageBitmap(null);
                    MeditationSound sound = (MeditationSound) data;
                    subtitle = context.getResources()
                            .getString(R.string.home_top_singles_subtitle,
                                    "" + sound.getDurationAtMinutes());
                    AnalyticsTracker.trackEventWithValues("sound_show",
                            "sleep_tab", sound.getId());
                }

                viewHolder.subtitleText.setText(subtitle);
                viewHolder.typeText.setText(data.getCategoryName());
                // The thumbnail request uses the application context, so it is bound to the
                // application's lifecycle rather than to a screen.
                Glide.with(App.appContext)
                        .load(data.getSquareImgThumbnailUrl())
                        .placeholder(data.getPlaceHolderDrawable())
                        .crossFade()
                        .centerCrop()
                        .into(viewHolder.coverImage);
                // This Topic tag is what onClick reads back to decide where to go.
                viewHolder.itemView.setTag(data);
                viewHolder.itemView.setOnClickListener(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // A view without a tag does nothing.
            Object tag = v.getTag();
            if (tag == null) {
                return;
            }
            if (tag instanceof Course) {
                Course course = (Course) tag;
                trackCourseClick(course);

                // Same lock rule as in binding: a non-VIP user tapping a course with no free
                // sessions goes to subscription. There, the stored key_do_free_trial flag chooses
                // the plain start over the A/B-test start. Everyone else opens course details.
                if (!User.isVipUser() && course.getFreeCount() == 0) {
                    if (PreferenceUtils.getBoolean2(
                            "key_do_free_trial", false)) {
                        SubscriptionActivity.start(
                                ActivityUtils.findActivity(v),
                                "cover");
                    } else {
                        SubscriptionActivity.startWithAbTest(
                                ActivityUtils.findActivity(v),
                                "cover");
                    }
                } else {
                    FullActivity.startCourseDetails(ActivityUtils.findActivity(v), course);
                }
            } else if (tag instanceof MeditationSound) {
                MeditationSound sound = (MeditationSound) tag;
                FullActivity.startSoundDetails(ActivityUtils.findActivity(v), sound);
                Bundle bundle = new Bundle();
                bundle.putString("soundId", sound.getId());
                bundle.putString("position", "sleep_tab");
                AnalyticsTracker.trackEventWithBundle("sound_click", bundle);
            }
        } catch (Exception e) {
            // Any failure while opening a screen or tracking is printed and swallowed here, so it
            // does not propagate out of the click.
            e.printStackTrace();
        }
    }

    /**
     * The event name comes from course.getAnalyzeLabel(true). The id goes under singleId or
     * packageId depending on course.isSingle(), and position is fixed to sleep_tab.
     */
    private void trackCourseClick(Course course) {
        Bundle bundle = new Bundle();
        if (course.isSingle()) {
            bundle.putString("singleId", course.getId());
        } else {
            bundle.putString("packageId", course.getId());
        }
        bundle.putString("position", "sleep_tab");
        AnalyticsTracker.trackEventWithBundle(course.getAnalyzeLabel(true), bundle);
    }

    private class StoryViewHolder extends RecyclerView.ViewHolder {
        private LogoImageView coverImage;
        private TextView typeText;
        private TextView titleText;
        private TextView subtitleText;

        public StoryViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.image);
            typeText = itemView.findViewById(R.id.type);
            titleText = itemView.findViewById(R.id.title);
            subtitleText = itemView.findViewById(R.id.subTitle);

            CardView cardView = itemView.findViewById(R.id.card_view);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardView.getLayoutParams();
            // Cards are square, with side = (screen width - 102 dp) / 2. Example: if 102 dp
            // converts to 306 px, a 1080 px wide screen gives (1080 - 306) / 2 = 387 px.
            params.height = params.width = (ScreenUtils.getScreenWidth(itemView.getContext()) - DensityUtils.dpToPx(itemView.getContext(), 102)) / 2;
            cardView.setLayoutParams(params);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        /**
         * The header binds no data; its layout shows as inflated.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
