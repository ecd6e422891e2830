/*
 * Builds the home screen as a vertical list of sections, chosen from a HomeData snapshot and each
 * identified by an integer code that is also its view type. setHomeData rebuilds the ordered code
 * list. getItemViewType maps a position to its code unless the base load-more adapter returns its
 * own type. onCreateViewHolder and onBindViewHolder turn each code into a holder and fill it from
 * the stored homeData. The header section shows one course with a window of up to three of its
 * sessions; its rows and button lead through openSession and getSessionAudio to playing a session,
 * course details or subscription. setHomeData has to run before any section is bound, because
 * binding reads homeData.
 */
package com.minovex.color.ui.home;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.event.ShowListEvent;
import com.minovex.color.common.ui.BaseLoadMoreAdapter;
import com.minovex.color.common.ui.FullActivity;
import com.minovex.color.model.course.AudioV2Model;
import com.minovex.color.model.course.Course;
import com.minovex.color.model.course.CourseSession;
import com.minovex.color.model.home.FindPeaceItem;
import com.minovex.color.model.home.HomeData;
import com.minovex.color.model.user.User;
import com.minovex.color.ui.subscription.SubscriptionActivity;
import com.minovex.color.utils.analytics.AbTestDataMerger;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.analytics.NetworkUtils;
import com.minovex.color.utils.display.ActivityUtils;
import com.minovex.color.utils.display.DensityUtils;
import com.minovex.color.utils.display.PreferenceUtils;
import com.minovex.color.utils.display.ScreenUtils;
import com.minovex.color.utils.format.DateUtils2;
import com.minovex.color.utils.format.StringFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends BaseLoadMoreAdapter {
    /**
     * Snapshot read by every bind; it stays null until setHomeData is called.
     */
    private HomeData homeData;
    /**
     * Ordered section codes, one per leading row; an index in this list is the adapter position of
     * that section.
     */
    private List items = new ArrayList();
    public static final String TAG = "HomeAdapter";

    public void setHomeData(HomeData homeData) {
        // The list is rebuilt from scratch, so calling this again replaces every section rather
        // than adding to them.
        items.clear();
        this.homeData = homeData;
        // The header code 9980 is always first and the subscription code 9987 always last.
        // Sections in between are added only when their data is present, in a fixed order. For
        // example, with no daily free course and every list empty, the rows are just 9980 then
        // 9987.
        items.add(9980);

        if (homeData.hasDailyFreeForToday()) {
            items.add(9982);
        }
        if (homeData.getFindPeace() != null && homeData.getFindPeace().size() > 0){
            items.add(9988);
        }

        if (homeData.getMyMeditation() != null && homeData.getMyMeditation().size() > 0) {
            items.add(9985);
        }
        if (homeData.getTopPackage() != null && homeData.getTopPackage().size() > 0) {
            items.add(9983);
        }

        if (homeData.getTopSingle() != null && homeData.getTopSingle().size() > 0) {
            items.add(9984);
        }

        if (homeData.getSounds()!= null && homeData.getSounds().size() > 0) {
            items.add(9989);
        }
        items.add(9987);
        // A full refresh is used because any number of sections may have appeared or gone.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Section rows come first and the base class's rows are counted after them; an empty
        // section list reports zero rows in total.
        return items == null || items.size() == 0 ? 0 : items.size() + super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType = super.getItemViewType(position);
        // A non-negative type from the base class wins; only otherwise is the section code stored
        // at this position used.
        if (itemViewType < 0) {
            Object item = items.get(position);
            if (item instanceof Integer) {
                itemViewType = (Integer) item;
            }
        }
        return itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The four course-list codes share one layout and holder type, and any other type is left
        // to the base class.
        switch (viewType) {
            case 9980:
                return new ProcessingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_processing, parent, false));
            case 9985:
            case 9983:
            case 9984:
            case 9989:
                return new CourseListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_course_list, parent, false));
            case 9987:
                return new SubscriptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_online_subscription, parent, false));
            case 9982:
                return new DailyFreeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_daily_free, parent, false));
            case 9988: {
                return new FindPeaceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_find_peace, parent, false));
            }
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        int type = getItemViewType(position);
        // Each case casts the holder to the type that onCreateViewHolder made for the same code.
        switch (type) {
            case 9985:
            case 9983:
            case 9984:
            case 9989:
                CourseListViewHolder listViewHolder = ((CourseListViewHolder) holder);
                // Clickability is cleared first; the two top-list cases set a listener, which
                // makes the layout clickable again.
                listViewHolder.titleLayout.setClickable(false);
                switch (getItemViewType(position)) {
                    case 9983: {
                        listViewHolder.title.setText(R.string.home_top_packages);
                        listViewHolder.rightTitle.setVisibility(View.VISIBLE);
                        listViewHolder.titleLayout.setOnClickListener(v ->
                                org.greenrobot.eventbus.EventBus.getDefault().post(new ShowListEvent(1, 0)));
                        // Every bind builds a new HomeSubListAdapter over the matching HomeData
                        // list, each with its own number and position string.
                        listViewHolder.recyclerView.setAdapter(new HomeSubListAdapter(homeData.getTopPackage(),
                                2000, "home_top_package"));
                        break;
                    }
                    case 9984: {
                        listViewHolder.title.setText(R.string.home_top_singles);
                        listViewHolder.rightTitle.setVisibility(View.VISIBLE);
                        listViewHolder.titleLayout.setOnClickListener(v ->
                                org.greenrobot.eventbus.EventBus.getDefault().post(new ShowListEvent(1, 1)));
                        listViewHolder.recyclerView.setAdapter(new HomeSubListAdapter(homeData.getTopSingle(),
                                2100, "home_top_single"));
                        break;
                    }
                    case 9985:
                        listViewHolder.title.setText(R.string.home_my_meditation);
                        listViewHolder.recyclerView.setAdapter(new HomeSubListAdapter(homeData.getMyMeditation(),
                                1000, "home_my"));
                        break;
                    case 9989:
                        listViewHolder.title.setText(R.string.home_top_sound);
                        listViewHolder.recyclerView.setAdapter(new HomeSubListAdapter(homeData.getSounds(),
                                2200, "home_soundlist"));
                        break;
                }
                break;
            case 9980:
                try {
                    ProcessingViewHolder headerHolder = (ProcessingViewHolder) holder;
                    Course lastCourse = homeData.getLastCourse();
                    Course course = lastCourse;
                    // Falls back to the recommended course when there is no last course or its
                    // session list is null; the header then shows it with no progress.
                    if (course == null || course.getSessionList() == null) {
                        course = homeData.getRecommendCourse();
                        lastCourse = null;
                    }
                    // The chosen course goes through the A/B merger, and the merged course drives
                    // everything below, while lastCourse still decides the heading and the
                    // starting index.
                    Course course2 = AbTestDataMerger.getInstance().applyCourseAbTest(course);
                    int processingIndex = 0;
                    // With no usable last course, or one still at session index 0, the header
                    // shows the "for you" texts and the start button; otherwise it shows progress
                    // and the continue button.
                    if (lastCourse == null || lastCourse.getProgress().getSessionIndex() == 0) {
                        headerHolder.title.setText(R.string.home_for_you);
                        headerHolder.courseSubTitle.setText(R.string.home_for_you_sub);
                        headerHolder.button.setBackgroundResource(R.drawable.selector_btn_home_start);
                    } else {
                        headerHolder.title.setText(R.string.home_processing);
                        // The subtitle number is getSessionIndexForUI() minus one.
                        headerHolder.courseSubTitle.setText(context.getString(R.string.home_processing_sub, lastCourse.getProgress().getSessionIndexForUI() - 1));
                        headerHolder.button.setBackgroundResource(R.drawable.selector_btn_home_continue);
                    }
                    headerHolder.courseTitle.setText(course2.getName());
                    // Hides the line view inside the first of the three session rows.
                    headerHolder.lineLayouts[0].findViewById(R.id.line).setVisibility(View.GONE);

                    // Clamps the stored index to the last session. With 5 sessions, an index of 7
                    // becomes 4. With 0 sessions it becomes -1: no row is bound and the start
                    // button does nothing.
                    int index = lastCourse == null ? 0 : lastCourse.getProgress().getSessionIndex();
                    if (index >= course2.getSessionCount()) {
                        index = course2.getSessionCount() - 1;
                    }
                    processingIndex = index;

                    // show the current session together with its previous and next one
                    int min = index - 1;
                    if (index - 1 < 0) {
                        min = 0;
                    }

                    // max stays at index when index is already the last session, so the window
                    // never runs past the list.
                    int max = index + 1;
                    if (max >= course2.getSessionCount()) {
                        max = index;
                    }

                    // The window holds two or three sessions. With 5 sessions and index 2, min is
                    // 1 and max is 3, so all three rows show. With index 0, min 0 and max 1 give
                    // max - min = 1, so the third row is hidden.
                    if (max - min < 2) {
                        headerHolder.lineLayouts[2].setVisibility(View.GONE);
                    } else {
                        headerHolder.lineLayouts[2].setVisibility(View.VISIBLE);
                    }

                    // With a single session, min and max are both 0, so only the first row stays
                    // visible.
                    headerHolder.lineLayouts[1].setVisibility(course2.getSessionCount() == 1 ? View.GONE : View.VISIBLE);

                    Log.e("xxxxxx", index + " , " + min + " , " + max);
                    // Session i is drawn in row i - min, so the window's first session always
                    // lands in lineLayouts[0].
                    for (int i = min; i <= max; i++) {
                        CourseSession session = course2.getSessionList().get(i);
                        TextView numberTV = headerHolder.lineLayouts[i - min].findViewById(R.id.lineNumber);
                        TextView lineNameTV = headerHolder.lineLayouts[i - min].findViewById(R.id.lineName);
                        ImageView lineStateIV = headerHolder.lineLayouts[i - min].findViewById(R.id.lineState);

                        // Only the current session gets the green number badge.
                        numberTV.setBackgroundResource(index == i ? R.drawable.bg_home_circle_green : R.drawable.bg_home_circle_gray);
                        numberTV.setText(String.valueOf(i + 1));
                        lineNameTV.setText(session.getTitle());

                        // A session that can be opened shows pass or play depending on whether it
                        // was studied. A locked session shows a lock when it is free or the user
                        // is VIP, and otherwise a king icon that is checked only for the current
                        // session.
                        boolean isCanOpen = course2.canOpen(i, session);
                        if (isCanOpen) {
                            lineStateIV.setImageResource(course2.isStudy(i) ? R.drawable.ic_home_pass : R.drawable.ic_home_play);
                        } else if (session.isFree() || User.isVipUser()) {
                            lineStateIV.setImageResource(R.drawable.ic_home_lock);
                        } else {
                            lineStateIV.setImageResource(index == i ? R.drawable.ic_home_king_checked : R.drawable.ic_home_king_normal);
                        }

                        // Each row gets its own listener carrying the course, index, session and
                        // open flag as they were at bind time.
                        headerHolder.lineLayouts[i - min].setOnClickListener(new SessionClickListener(this, context, course2, i, session, isCanOpen));
                    }

                    // An effectively final copy is needed for capture by the lambda.
                    int finalProcessingIndex = processingIndex;
                    // One listener serves both the top image and the button, told apart by view
                    // id.
                    View.OnClickListener clickListener = v -> {
                        switch (v.getId()) {
                            case R.id.topImageLayout:
                                FullActivity.startCourseDetails(v.getContext(), course2);
                                break;
                            case R.id.btn:
                                // A negative index comes from a course with no sessions, and the
                                // button then does nothing.
                                if (finalProcessingIndex < 0) {
                                    return;
                                }
                                // Network type 0 is treated as offline: a toast is shown and
                                // nothing opens.
                                if (NetworkUtils.getNetworkType(context) == 0) {
                                    Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Free sessions and VIP users play at once, using getSessionAudio
                                // and falling back to the session's default audio and minute
                                // duration when it returns null.
                                if (course2.getSessionList().get(finalProcessingIndex).isFree() || User.isVipUser()) {
                                    String sessionUrl;
                                    int sessionDuration;
                                    AudioV2Model.FBean.SessionBean sessionAudio = getSessionAudio(course2.getSessionList().get(finalProcessingIndex),course2.getDefaultAudioType());
                                    if (sessionAudio == null) {
                                        sessionUrl = course2.getSessionList().get(finalProcessingIndex).getDefaultAudio();
                                        sessionDuration = course2.getSessionList().get(finalProcessingIndex).getDefaultDurationAtMinutes();
                                    } else {
                                        sessionUrl = sessionAudio.getUrl();
                                        sessionDuration = sessionAudio.getDuration();
                                    }
                                    FullActivity.startSessionDetailsByTime(v.getContext(),course2.getId(),finalProcessingIndex,sessionUrl,sessionDuration);

                                } else {
                                    // Users who already went through the free trial get the plain
                                    // subscription screen; the rest get the A/B test variant.
                                    if (PreferenceUtils.getBoolean2("key_do_free_trial", false)) {
                                        SubscriptionActivity.start(ActivityUtils.findActivity(v), "cover");
                                    } else {
                                        SubscriptionActivity.startWithAbTest(ActivityUtils.findActivity(v), "cover");
                                    }
                                }
                                break;
                        }
                    };

                    headerHolder.topImageLayout.setOnClickListener(clickListener);
                    headerHolder.button.setOnClickListener(clickListener);
                    // The banner loads with the application context, centre-cropped over the
                    // course's placeholder drawable.
                    Glide.with(App.appContext).load(course2.getBannerImg()).placeholder(course2.getPlaceHolderDrawable()).centerCrop().into(headerHolder.bgImage);

                    // The tracking event fires on every bind of the header, not once per screen.
                    Bundle bundle = new Bundle();
                    bundle.putString("packageId", course2.getId());
                    bundle.putString("position", "home_onging");
                    AnalyticsTracker.trackEventWithBundle(course2.getAnalyzeLabel(true), bundle);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 9987:
                SubscriptionViewHolder subscriptionHolder = ((SubscriptionViewHolder) holder);
                // VIP users see only the active-user count; the subscription card is hidden for
                // them.
                subscriptionHolder.subscriptionLayout.setVisibility(User.isVipUser() ? View.GONE : View.VISIBLE);
                // The active-user count is shown with thousands separators.
                subscriptionHolder.peopleCount.setText(StringFormatUtils.formatWithCommas(String.valueOf(homeData.getActiveUserCount())));
                if (!User.isVipUser()) {
                    // The show event is tracked on each bind for non-VIP users.
                    AnalyticsTracker.trackEvent("home_subscribe_bottom_show");
                }
                break;
            case 9982:
                DailyFreeViewHolder dailyHolder = ((DailyFreeViewHolder) holder);
                Course dailyFree = homeData.getDailyFreeForToday();
                // When no daily free course is found for today, nothing in the row is filled.
                if (dailyFree != null) {
                    dailyHolder.dailyTitle.setText(dailyFree.getFreeDescription());
                    dailyHolder.timeText.setText(DateUtils2.formatNowWith(DateUtils2.slashDateFormat));
                    Glide.with(App.appContext).load(dailyFree.getDailyFreeImgThumbnailUrl()).centerCrop().into(dailyHolder.coverImage);
                    Glide.with(App.appContext).load(dailyFree.getButtonImg()).centerCrop().into(dailyHolder.playButton);
                    // The card's click listener reads this tag to know which course to open.
                    dailyHolder.card.setTag(dailyFree);
                    Bundle bundle = new Bundle();
                    bundle.putString("singleId", dailyFree.getId());
                    bundle.putString("position", "home_daily_recommend");
                    AnalyticsTracker.trackEventWithBundle(dailyFree.getAnalyzeLabel(true), bundle);
                }
                break;
            case 9988: {
                try {
                    FindPeaceViewHolder holderFind = (FindPeaceViewHolder) holder;
                    // Exactly the first three items are shown; with fewer than three, the index
                    // error is caught after the earlier slots have been filled.
                    List<FindPeaceItem> findPeaceBeans = homeData.getFindPeace();
                    holderFind.name1.setText(findPeaceBeans.get(0).getName());
                    Glide.with(App.appContext).load(findPeaceBeans.get(0).getImg()).centerCrop().placeholder(R.drawable.ic_square_holder_circle).into(holderFind.image1);
                    // Each slot's view is tagged with its item, so the shared click listener can
                    // tell which one was tapped.
                    holderFind.item1.setTag(findPeaceBeans.get(0));
                    AnalyticsTracker.trackEventWithValues("home_find_peace_show", "name", findPeaceBeans.get(0).getName());

                    holderFind.name2.setText(findPeaceBeans.get(1).getName());
                    Glide.with(App.appContext).load(findPeaceBeans.get(1).getImg()).placeholder(R.drawable.ic_square_holder_circle).centerCrop().into(holderFind.image2);
                    holderFind.item2.setTag(findPeaceBeans.get(1));
                    AnalyticsTracker.trackEventWithValues("home_find_peace_show", "name", findPeaceBeans.get(1).getName());

                    holderFind.name3.setText(findPeaceBeans.get(2).getName());
                    Glide.with(App.appContext).load(findPeaceBeans.get(2).getImg()).placeholder(R.drawable.ic_square_holder_circle).centerCrop().into(holderFind.image3);
                    holderFind.item3.setTag(findPeaceBeans.get(2));
                    AnalyticsTracker.trackEventWithValues("home_find_peace_show", "name", findPeaceBeans.get(2).getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    private class CourseListViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ViewGroup titleLayout;
        private TextView rightTitle;
        private RecyclerView recyclerView;

        public CourseListViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            titleLayout = view.findViewById(R.id.titleLayout);
            rightTitle = view.findViewById(R.id.rightTitle);
            recyclerView = view.findViewById(R.id.recyclerView);
            // Each course list scrolls horizontally inside its section row.
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
            int screenMargin = DensityUtils.dpToPx(App.appContext, 20.0F);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int position = parent.getChildAdapterPosition(view);
                    // The first card gets a 20dp leading margin and every later card a 12dp gap;
                    // the last card also gets a 20dp trailing margin, and every card a 20dp bottom
                    // margin.
                    outRect.left = position == 0 ? screenMargin : DensityUtils.dpToPx(App.appContext, 12.0F);
                    // This reads the list's adapter on every layout pass, so it relies on an
                    // adapter being set in onBindViewHolder before the list lays out.
                    if (position == recyclerView.getAdapter().getItemCount() - 1) {
                        outRect.right = screenMargin;
                    }
                    outRect.bottom = screenMargin;
                }
            });


            // The nested list is made non-focusable in touch mode before focus is requested.
            recyclerView.setFocusableInTouchMode(false);
            recyclerView.requestFocus();
        }
    }

    private class FindPeaceViewHolder extends RecyclerView.ViewHolder {
        private TextView name1;
        private TextView name2;
        private TextView name3;

        private ImageView image1;
        private ImageView image2;
        private ImageView image3;

        private View item1;
        private View item2;
        private View item3;

        public FindPeaceViewHolder(View view) {
            super(view);
            name1 = view.findViewById(R.id.text1);
            name2 = view.findViewById(R.id.text2);
            name3 = view.findViewById(R.id.text3);

            image1 = view.findViewById(R.id.image1);
            image2 = view.findViewById(R.id.image2);
            image3 = view.findViewById(R.id.image3);

            item1 = view.findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.item1);
            item2 = view.findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.item2);
            item3 = view.findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.item3);

            // The shared listener reads the tapped slot's FindPeaceItem from its tag. Course
            // details open only when a package id can be taken from the item's router URL, but the
            // click is tracked either way.
            View.OnClickListener clickListener = v -> {
                FindPeaceItem findPeaceBean = (FindPeaceItem) v.getTag();
                if (findPeaceBean.getPackageIdFromRouterURL() != null){
                    FullActivity.startCourseDetailsById(ActivityUtils.findActivity(v),findPeaceBean.getPackageIdFromRouterURL(),0);
                }
                AnalyticsTracker.trackEventWithValues("home_find_peace_click", "name", findPeaceBean.getName());
            };

            item1.setOnClickListener(clickListener);
            item2.setOnClickListener(clickListener);
            item3.setOnClickListener(clickListener);

            setCircleOutline(image1);
            setCircleOutline(image2);
            setCircleOutline(image3);
        }

        /**
         * On Lollipop and later, gives the view an oval outline spanning its full width and height
         * at the time the outline is requested.
         */
        private void setCircleOutline(View view){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            outline.setOval
                                    (
                                            0,
                                            0,
                                            view.getWidth(),
                                            view.getHeight()
                                    );
                        }
                    }
                });
            }
        }
    }


    private class DailyFreeViewHolder extends RecyclerView.ViewHolder {
        private TextView dailyTitle;
        private TextView timeText;
        private ImageView playButton;
        private ImageView coverImage;
        private CardView card;

        public DailyFreeViewHolder(View view) {
            super(view);
            dailyTitle = view.findViewById(R.id.dailyTitle);
            timeText = view.findViewById(R.id.timeTV);
            playButton = view.findViewById(R.id.btn);
            coverImage = view.findViewById(R.id.image);
            card = view.findViewById(R.id.card_view);
            // Opening relies on the card's tag, which onBindViewHolder sets to today's daily free
            // course.
            card.setOnClickListener(v -> FullActivity.startDailyFreeCourse(ActivityUtils.findActivity(v), (Course) v.getTag(), true));
        }
    }

    private class SubscriptionViewHolder extends RecyclerView.ViewHolder {
        private TextView peopleCount;
        private ViewGroup peopleCountLayout;
        private ViewGroup subscriptionLayout;

        public SubscriptionViewHolder(View view) {
            super(view);
            peopleCountLayout = view.findViewById(R.id.peopleCountLayout);
            subscriptionLayout = view.findViewById(R.id.subscriptionLayout);
            peopleCount = view.findViewById(R.id.peopleCount);
            // Both layouts must sit in a LinearLayout, or these casts fail. The count area is a
            // third of the screen width; at 1080px that is 360px.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) peopleCountLayout.getLayoutParams();
            params.height = ScreenUtils.getScreenWidth(App.appContext) / 3;
            peopleCountLayout.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) subscriptionLayout.getLayoutParams();
            // The card keeps a 1.675 width-to-height ratio within the side margins. At 1080px wide
            // with a 60px margin, the height is 960 / 1.675, or about 573px.
            params.height = (int) ((ScreenUtils.getScreenWidth(App.appContext) - 2 * App.appContext.getResources().getDimension(R.dimen.home_list_margin)) / 1.675F);
            subscriptionLayout.setLayoutParams(params);

            subscriptionLayout.setOnClickListener(v -> {
                AnalyticsTracker.trackEvent("home_subscribe_bottom_click");
                SubscriptionActivity.startWithAbTest(ActivityUtils.findActivity(view), "home_subscribe_bottom");
            });
        }
    }

    private class ProcessingViewHolder extends RecyclerView.ViewHolder {
        View button;
        TextView title;
        TextView courseTitle;
        TextView courseSubTitle;
        ImageView bgImage;
        View topImageLayout;
        RelativeLayout[] lineLayouts;

        public ProcessingViewHolder(View view) {
            super(view);
            button = view.findViewById(R.id.btn);
            title = view.findViewById(R.id.title);
            courseTitle = view.findViewById(R.id.courseTitle);
            courseSubTitle = view.findViewById(R.id.courseSubTitle);
            bgImage = view.findViewById(R.id.bgImage);
            topImageLayout = view.findViewById(R.id.topImageLayout);

            lineLayouts = new RelativeLayout[]{view.findViewById(R.id.line1), view.findViewById(R.id.line2), view.findViewById(R.id.line3)};
        }
    }

    /**
     * Keeps one session row's values from bind time and hands them to openSession when the row is
     * tapped.
     */
    static final class SessionClickListener implements View.OnClickListener {
        private final HomeAdapter adapter;
        private final Context context;
        private final Course course;
        private final int index;
        private final CourseSession session;
        private final boolean isCanOpen;

        SessionClickListener(HomeAdapter adapter, Context context, Course course, int index, CourseSession session, boolean isCanOpen) {
            this.adapter = adapter;
            this.context = context;
            this.course = course;
            this.index = index;
            this.session = session;
            this.isCanOpen = isCanOpen;
        }

        @Override
        public void onClick(View v) {
            adapter.openSession(context, course, index, session, isCanOpen, v);
        }
    }

    /**
     * Offline shows a toast and stops. A studied session opens course details at that index. A
     * free session, or any session for a VIP user, plays when isCanOpen is set and otherwise also
     * opens course details. All other sessions lead to the subscription screen, chosen by the
     * free-trial flag as for the header button.
     */
    final void openSession(Context context, Course course, int index, CourseSession session, boolean isCanOpen, View v) {
        if (NetworkUtils.getNetworkType(context) == 0) {
            Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if (course.isStudy(index)) {
            FullActivity.startCourseDetailsAt(v.getContext(), course, index);
        } else if (session.isFree() || User.isVipUser()) {
            if (isCanOpen) {
                String sessionUrl;
                int sessionDuration;
                // A null result from getSessionAudio falls back to the session's default audio URL
                // and minute duration.
                AudioV2Model.FBean.SessionBean sessionAudio = getSessionAudio(course.getSessionList().get(index),course.getDefaultAudioType());
                if (sessionAudio == null) {
                    sessionUrl = course.getSessionList().get(index).getDefaultAudio();
                    sessionDuration = course.getSessionList().get(index).getDefaultDurationAtMinutes();
                } else {
                    sessionUrl = sessionAudio.getUrl();
                    sessionDuration = sessionAudio.getDuration();
                }
                FullActivity.startSessionDetailsByTime(v.getContext(),course.getId(),index,sessionUrl,sessionDuration);
            } else {
                FullActivity.startCourseDetailsAt(v.getContext(), course, index);
            }
        } else {
            if (PreferenceUtils.getBoolean2("key_do_free_trial", false)) {
                SubscriptionActivity.start(ActivityUtils.findActivity(v), "cover");
            } else {
                SubscriptionActivity.startWithAbTest(ActivityUtils.findActivity(v), "cover");
            }
        }
    }

    /**
     * Returns null only for a null session. With no audioV2 data, or no bean for the chosen voice,
     * it builds a SessionBean from the session's default audio and minute duration. Otherwise the
     * stored audio level picks one of the bean's sessions, which may itself come back null.
     */
    private AudioV2Model.FBean.SessionBean getSessionAudio(CourseSession session, String defaultAudioType) {
        if (session == null) return null;
        AudioV2Model audioV2 = session.getAudioV2();
        if (audioV2 == null) {
            return new AudioV2Model.FBean.SessionBean(session.getDefaultAudio(), session.getDefaultDurationAtMinutes());
        }
        AudioV2Model.FBean bean;
        // Only the exact string "female" selects the F voice; any other value, null included,
        // selects M.
        if ("female".equals(defaultAudioType)) {
            bean = audioV2.getF();
        } else {
            bean = audioV2.getM();
        }
        if (bean == null) {
            return new AudioV2Model.FBean.SessionBean(session.getDefaultAudio(), session.getDefaultDurationAtMinutes());
        }

        // The level comes from preferences on every call, so a change there takes effect on the
        // next tap.
        String selectLevel = PreferenceUtils.getString("audio_level");
        Log.e(TAG, "selectLevel = " + selectLevel);

        // Levels "1", "2" and "3" pick the 5-, 10- and 15-level sessions. An empty or unknown
        // level falls back to the default audio with its minute duration, as above.
        if (TextUtils.isEmpty(selectLevel) || bean == null) {
            return new AudioV2Model.FBean.SessionBean(session.getDefaultAudio(), session.getDefaultDurationAtMinutes());
        }
        switch (selectLevel) {
            case "1":
                return bean.getSession5();
            case "2":
                return bean.getSession10();
            case "3":
                return bean.getSession15();
            default:
                return new AudioV2Model.FBean.SessionBean(session.getDefaultAudio(), session.getDefaultDurationAtMinutes());
        }
    }
}
