/*
 * Binds one list of home items, which can be Course or MeditationSound objects, into rows whose
 * layout is chosen by a numeric view type. Content rows use defaultViewType; any type the base
 * load-more adapter reports as non-negative is built and bound by the base class. Binding fills
 * the title, subtitle, lock badge and image, stores the item as the row's tag, and makes the
 * adapter its click listener. onClick reads that tag and opens course details, a subscription
 * screen or sound details. Binding and clicks both report analytics labelled with the position
 * string.
 */
package com.minovex.color.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.ui.BaseLoadMoreAdapter;
import com.minovex.color.common.ui.FullActivity;
import com.minovex.color.common.widget.CenteredImageSpan;
import com.minovex.color.common.widget.LogoImageView;
import com.minovex.color.model.course.Course;
import com.minovex.color.model.course.CourseSession;
import com.minovex.color.model.sound.MeditationSound;
import com.minovex.color.model.user.User;
import com.minovex.color.ui.subscription.SubscriptionActivity;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.display.ActivityUtils;
import com.minovex.color.utils.display.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeSubListAdapter extends BaseLoadMoreAdapter implements View.OnClickListener {

    /**
     * Holds a mix of Course and MeditationSound objects, and the constructor replaces it.
     */
    private List items = new ArrayList<>();
    /**
     * An analytics label sent with each event, not a row index.
     */
    private String position;
    /**
     * One of the codes handled in onCreateViewHolder, and it applies to every content row.
     */
    private int defaultViewType;

    /**
     * Decoded once per adapter and shared by every row that shows the lock.
     */
    private Bitmap lockBadge;

    public HomeSubListAdapter(List items, int defaultViewType, String position) {
        this.items = items;
        this.defaultViewType = defaultViewType;
        this.position = position;
        lockBadge = BitmapFactory.decodeResource(App.appContext.getResources(), R.drawable.ic_king2);
    }


    public void setData(List items) {
        // Nothing is notified here, so callers must refresh the adapter themselves.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // An empty or null list gives zero rows, with no base rows either. Otherwise the base
        // class's rows are added, so 5 items plus one extra base row gives 6.
        return items == null || items.size() == 0 ? 0 : items.size() + super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);
        // A negative base type marks a content row. With defaultViewType 2100, for example, every
        // item uses the top-single layout.
        return viewType < 0 ? defaultViewType : viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1000 my meditation, 2000 top package, 2100 top single, 2200 sound, 3000 meditation
        switch (viewType) {
            case 1000:
                return new MyMeditationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_my_meditation, parent, false));
            case 2000:
                return new PackageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_top_package, parent, false));
            case 2100:
                // Types 2100, 2200 and 3000 share the plain holder, while 1000 and 2000 use
                // subclasses so the casts during binding succeed.
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_top_single, parent, false));
            case 2200:
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_sound, parent, false));
            case 3000:
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meditation, parent, false));

            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        // Rows that the base class created, such as the load-more footer, are bound there.
        if (!(viewHolder instanceof ItemViewHolder)) {
            super.onBindViewHolder(viewHolder, pos);
            return;
        }
        try {
            Context context = viewHolder.itemView.getContext();
            // Any exception during binding is caught and printed, which can leave the row partly
            // bound.
            ItemViewHolder h = (ItemViewHolder) viewHolder;

            String title, imgUrl;
            Drawable placeHolder;
            // Sounds skip the view-type switch, and their position is also stored under the
            // R.id.image tag key.
            if (items.get(pos) instanceof MeditationSound) {
                MeditationSound sound = (MeditationSound) items.get(pos);
                title = sound.getName();
                imgUrl = sound.getSquareImgThumbnailUrl();
                AnalyticsTracker.trackEventWithValues("sound_show", position, sound.getId());
                h.itemView.setTag(R.id.image, pos);
                placeHolder = sound.getPlaceHolderDrawable();
                h.titleView.setText(title);
            } else {
                Course course = (Course) items.get(pos);
                title = course.getName();
                imgUrl = course.getSquareImgThumbnailUrl();
                placeHolder = course.getPlaceHolderDrawable();

                switch (getItemViewType(pos)) {
                    case 3000:
                    case 2100:
                        // The three course view types differ mainly in how they fill the subtitle
                        // and in their extra per-row views.
                        updateFreeBadge(course, h.imageView);
                        if (course.isSingle()) {
                            h.subtitleView.setText(context.getResources().getString(R.string.home_top_singles_subtitle, course.getSingleSessionDurationAtMinutes()));
                        } else {
                            h.subtitleView.setText(context.getResources().getString(R.string.home_top_packages_subtitle, course.getSessionCount()));
                        }
                        // Sends the same event as a click, so each bind is reported too.
                        trackCourseClick(course);
                        break;
                    case 2000:
                        h.subtitleView.setText(context.getResources().getString(R.string.home_top_packages_subtitle, course.getSessionCount()));

                        PackageViewHolder packageHolder = (PackageViewHolder) h;
                        // Only four session slots exist. With 2 sessions, rows 1 and 2 show "1"
                        // and "2" with their titles and rows 3 and 4 are hidden, while a course
                        // with more than four sessions shows only the first four.
                        for (int i = 0; i < packageHolder.sessionLayouts.length; i++) {
                            CourseSession session = null;
                            if (i < course.getSessionCount()) {
                                session = course.getSessionList().get(i);
                                TextView lineNumberView = packageHolder.sessionLayouts[i].findViewById(R.id.lineNumber);
                                TextView lineNameView = packageHolder.sessionLayouts[i].findViewById(R.id.lineName);
                                lineNumberView.setText(String.valueOf(i + 1));
                                lineNameView.setText(session.getTitle());
                            }
                            packageHolder.sessionLayouts[i].setVisibility(session == null ? View.GONE : View.VISIBLE);
                        }
                        updateFreeBadge(course, h.imageView);
                        trackCourseClick(course);
                        break;
                    case 1000:
                        updateFreeBadge(course, h.imageView);
                        if (course.isSingle()) {
                            h.subtitleView.setText(context.getResources().getString(R.string.home_top_singles_subtitle, course.getSingleSessionDurationAtMinutes()));
                        } else {
                            // A session index equal to the count means the course is finished. For
                            // example, 5 of 5 uses the finish text, while 2 of 5 uses the
                            // in-progress text.
                            if (course.getProgress().getSessionIndex() == course.getSessionCount()) {
                                h.subtitleView.setText(context.getResources().getString(R.string.home_my_meditation_session_finish, course.getSessionCount()));
                            } else {
                                h.subtitleView.setText(context.getResources().getString(R.string.home_my_meditation_session, course.getProgress().getSessionIndex(), course.getSessionCount()));
                            }
                        }
                        MyMeditationViewHolder myMeditationHolder = (MyMeditationViewHolder) h;
                        // The bar's maximum is the session count and its progress is the session
                        // index.
                        myMeditationHolder.progressBar.setMax(course.getSessionCount());
                        myMeditationHolder.progressBar.setProgress(course.getProgress().getSessionIndex());
                        myMeditationHolder.contentLayout.setBackgroundDrawable(course.getPlaceHolderDrawable());
                        // The type icon is loaded through Glide with no disk caching.
                        Glide.with(App.appContext).load(Integer.valueOf(course.isSingle() ? R.drawable.ic_home_single : R.drawable.ic_home_package)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).into(myMeditationHolder.typeImageView);

                        // statistics
                        AnalyticsTracker.trackEventWithValues(course.getAnalyzeLabel(true), position, course.getId());
                        Bundle bundle = new Bundle();
                        if (course.isSingle()) {
                            bundle.putString("singleId", course.getId());
                        } else {
                            bundle.putString("packageId", course.getId());
                        }
                        bundle.putString("position", position);
                        AnalyticsTracker.trackEventWithBundle(course.getAnalyzeLabel(true), bundle);
                        // Clearing this makes the image use the generic square placeholder further
                        // down.
                        placeHolder = null;

                        break;
                    default:
                        // An unexpected type falls back to base binding, and the title and image
                        // are still filled below.
                        super.onBindViewHolder(viewHolder, pos);
                        break;
                }

                if (course != null && course.isDownloaded()) {
                    // The two leading spaces give the span a character to replace, so the icon
                    // sits before the title. The icon is white on my-meditation rows and gray on
                    // all others.
                    SpannableString ss = new SpannableString("  " + title);
                    Drawable dr;
                    if (getItemViewType(pos) == 1000) {
                        dr = context.getResources().getDrawable(R.drawable.nav_icon_complete_white);
                    } else {
                        dr = context.getResources().getDrawable(R.drawable.card_icon_complete_gary);
                    }
                    dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                    CenteredImageSpan span = new CenteredImageSpan(dr);
                    ss.setSpan(span, 0, 1, 1);
                    h.titleView.setText(ss);
                } else {
                    h.titleView.setText(title);
                }
            }

            // onClick reads this tag to decide what to open.
            h.itemView.setTag(items.get(pos));
            h.itemView.setOnClickListener(this);

            // The item's own placeholder is used when one exists, and the generic square one
            // otherwise.
            com.bumptech.glide.DrawableRequestBuilder<String> request = Glide.with(App.appContext).load(imgUrl).crossFade().centerCrop();
            if (placeHolder != null) {
                request.placeholder(placeHolder);
            } else {
                request.placeholder(R.drawable.ic_square_holder);
            }
            request.into(h.imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void updateFreeBadge(Course course, LogoImageView logoImageView) {
        // The lock shows only for non-VIP users on courses with a free count of zero. Passing null
        // clears a badge left by an earlier bind of a recycled row.
        logoImageView.setImageBitmap((!User.isVipUser() && course.getFreeCount() == 0) ? lockBadge : null);
    }

    @Override
    public void onClick(View v) {
        try {
            Object tag = v.getTag();
            if (tag == null) {
                return;
            }
            if (tag instanceof Course) {
                Course detail = (Course) v.getTag();
                if (detail != null) {
                    trackCourseClick(detail);
                    if (User.isVipUser() || detail.getFreeCount() != 0) {
                        FullActivity.startCourseDetails(ActivityUtils.findActivity(v), detail);
                    } else {
                        if (PreferenceUtils.getBoolean2("key_do_free_trial", false)) {
                            SubscriptionActivity.start(ActivityUtils.findActivity(v), "cover");
                        } else {
                            SubscriptionActivity.startWithAbTest(ActivityUtils.findActivity(v), "cover");
                        }
                    }
                }
            } else if (tag instanceof MeditationSound) {
                MeditationSound sound = (MeditationSound) tag;
                Bundle bundle = new Bundle();
                bundle.putString("soundId", sound.getId());
                bundle.putString("position", position);
                AnalyticsTracker.trackEventWithBundle("sound_click", bundle);
                FullActivity.startSoundDetails(ActivityUtils.findActivity(v), sound);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void trackCourseClick(Course course) {
        // The course id goes under singleId or packageId depending on the course type, alongside
        // the position label, and the event name comes from getAnalyzeLabel(true).
        Bundle bundle = new Bundle();
        if (course.isSingle()) {
            bundle.putString("singleId", course.getId());
        } else {
            bundle.putString("packageId", course.getId());
        }
        bundle.putString("position", position);
        AnalyticsTracker.trackEventWithBundle(course.getAnalyzeLabel(true), bundle);
    }


    /**
     * Looks up the title, subtitle and image views once per holder.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subtitleView;
        private LogoImageView imageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subTitle);
            imageView = itemView.findViewById(R.id.image);
        }
    }

    private class PackageViewHolder extends ItemViewHolder {
        /**
         * Four fixed session rows, matching the loop limit in onBindViewHolder.
         */
        private RelativeLayout[] sessionLayouts;

        public PackageViewHolder(View itemView) {
            super(itemView);
            sessionLayouts = new RelativeLayout[]{
                    itemView.findViewById(R.id.session1),
                    itemView.findViewById(R.id.session2),
                    itemView.findViewById(R.id.session3),
                    itemView.findViewById(R.id.session4)
            };
        }
    }


    /**
     * Adds the progress bar, type icon and background container that only my-meditation rows use.
     */
    private class MyMeditationViewHolder extends ItemViewHolder {
        private ProgressBar progressBar;
        private ImageView typeImageView;
        private ViewGroup contentLayout;

        public MyMeditationViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress);
            typeImageView = itemView.findViewById(R.id.typeImage);
            contentLayout = itemView.findViewById(R.id.contentLayout);
        }
    }
}
