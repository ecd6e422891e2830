/*
 * Backs the me page list: a header with meditation totals, login state and a subscription entry,
 * then the user's course history rows, plus the base adapter's load-more row. Items live in one
 * untyped list whose first entry is the Integer 9980 header marker, which the constructor and
 * updateItems put there; history entries follow it as CourseHistory objects. getItemViewType maps
 * each entry to a view type, onCreateViewHolder builds the matching holder, and onBindViewHolder
 * fills it, reading shared meditation data and the logged-in user at bind time. A row click opens
 * its course at the stored session, using the history kept in the row's tag.
 */
package com.minovex.color.ui.me;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.minovex.color.App;
import com.minovex.color.AppConfig;
import com.minovex.color.R;
import com.minovex.color.common.CommonDataManager;
import com.minovex.color.common.model.MeditationAnalyzeData;
import com.minovex.color.common.ui.BaseLoadMoreAdapter;
import com.minovex.color.common.ui.FullActivity;
import com.minovex.color.model.common.GlideCircleImage;
import com.minovex.color.model.me.CourseHistory;
import com.minovex.color.model.user.User;
import com.minovex.color.model.user.UserProxy;
import com.minovex.color.ui.subscription.SubscriptionActivity;
import com.minovex.color.ui.welcome.LoginActivity;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.display.ActivityUtils;
import com.minovex.color.utils.format.DateUtils2;
import com.minovex.color.utils.format.StringFormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MeAdapter extends BaseLoadMoreAdapter {

    // view types: 9980 = header, 9981 = course history, 9990 = loading more (base adapter)
    private List items = new ArrayList();

    public MeAdapter() {
        // The header is present before any history loads.
        items.add(9980);
    }

    /**
     * Replaces everything but keeps the header first; an empty list leaves only the header, which
     * then shows its empty layout.
     */
    public void updateItems(List list) {
        items.clear();
        items.add(9980);
        items.addAll(list);
        notifyDataSetChanged();

    }

    /**
     * Index 1 puts a new entry right after the header; index 0 would put it before the header.
     */
    public void insertHistory(int index, CourseHistory courseHistory) {
        items.add(index, courseHistory);
        notifyItemInserted(index);
    }

    @Override
    public int getItemCount() {
        // The header keeps the list non-empty after construction, so the count is the list size
        // plus the base adapter's own count.
        return items == null || items.size() == 0 ? 0 : super.getItemCount() + items.size();
    }

    @Override
    public int getItemViewType(int position) {
        int superType = super.getItemViewType(position);
        // A non-negative base type wins; otherwise the entry decides, with the Integer marker as
        // its own view type and a CourseHistory giving 9981.
        if (superType >= 0) {
            return superType;
        } else {
            Object item = items.get(position);
            if (item instanceof Integer) {
                return (Integer) item;
            } else if (item instanceof CourseHistory) {
                return 9981;
            }
        }

        // Reached only for an entry that is neither an Integer nor a CourseHistory, and returns
        // the base value.
        return superType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 9980:
                return new HeadHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me_head, parent, false));
            case 9981:
                return new CourseHistoryHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_me_course_history, parent, false));
        }

        // Any other type, such as the load-more row, is built by the base adapter.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();

        final int itemType = getItemViewType(position);

        switch (itemType) {
            case 9980:
                // Session count, minutes and streak are reread from shared data on every bind; the
                // integer division drops the remainder, so a total of 150 shows as 2.
                MeditationAnalyzeData meditationData = CommonDataManager.getInstance().getMeditationData();
                HeadHolder headHolder = (HeadHolder) holder;
                headHolder.meditationText.setText(StringFormatUtils.formatWithCommas(String.valueOf
                        (meditationData.getComplatedSessionCount())));
                headHolder.peaceMinutesText.setText(StringFormatUtils.formatWithCommas(String.valueOf
                        (meditationData.getTotalTime() / 60)));
                headHolder.dayInRowText.setText(StringFormatUtils.formatWithCommas(String.valueOf
                        (meditationData.getDaysInRow())));
                // The empty hint shows only when the header is the sole entry.
                headHolder.emptyLayout.setVisibility(items.size() > 1 ? View.GONE : View.VISIBLE);
                // Cleared on every bind because the holder is reused across login states.
                headHolder.avatar.setOnClickListener(null);
                headHolder.nameText.setOnClickListener(null);
                if (UserProxy.getInstance().isLogin()) {
                    headHolder.unloginLayout.setVisibility(View.GONE);
                    headHolder.loginLayout.setVisibility(View.VISIBLE);
                    User user = UserProxy.getInstance().getUser();
                    headHolder.nameText.setText(user.getName());
                    headHolder.nameText.setTypeface(ResourcesCompat.getFont(App.appContext, R.font
                            .rubik_medium));
                    // For a logged-in user the badge and the subscribe entry are opposites: a VIP
                    // user sees the badge and not the entry.
                    headHolder.subscriptBadge.setVisibility(User.isVipUser() ? View.VISIBLE : View.GONE);

                    // The avatar loads circle-cropped through the app context and shows a default
                    // face until it arrives.
                    Glide.with(App.appContext)
                            .load(user.getAvatar())
                            .placeholder(R.drawable.ic_user_face)
                            .transform(new BitmapTransformation[]{new GlideCircleImage(App.appContext)})
                            .centerCrop().into(headHolder.avatar);

                    headHolder.subscriptLayout.setVisibility(User.isVipUser() ? View.GONE : View
                            .VISIBLE);
                } else {
                    headHolder.unloginLayout.setVisibility(View.VISIBLE);
                    headHolder.loginLayout.setVisibility(View.GONE);
                    headHolder.subscriptLayout.setVisibility(View.VISIBLE);
                    // One listener serves both the logged-out area and its button: the china
                    // market starts WechatLogin behind a loading dialog, and other markets log a
                    // click and open LoginActivity.
                    View.OnClickListener onClickListener =
                            (View v) -> {
                                if (AppConfig.MARKET.equals("china")) {
                                    ActivityUtils.showLoading((Activity) context, context.getString(R.string.doing));
                                    WechatLogin wechatLogin = new WechatLogin(context);
                                    wechatLogin.startSignIn();
                                } else {
                                    AnalyticsTracker.trackEvent("me_login_click");
                                    LoginActivity.start(ActivityUtils.findActivity(v));
                                }
                            }
                            ;
                    // Only the china market gets the extra icon and padding on the login button.
                    if (AppConfig.MARKET.equals("china")) {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.me_image_wechat);
                        headHolder.loginButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        headHolder.loginButton.setCompoundDrawablePadding(14);
                    }
                    headHolder.unloginLayout.setOnClickListener(onClickListener);
                    // The button text follows the same market check as the listener.
                    headHolder.loginButton.setText(context.getString((AppConfig.MARKET.equals("china")) ? R.string
                            .sign_in_to_peace_wechat : R.string.sign_in_to_peace));
                    headHolder.loginButton.setOnClickListener(onClickListener);
                }
                break;

            case 9981:
                CourseHistoryHolder historyHolder = (CourseHistoryHolder) holder;

                // The entry is a CourseHistory here because getItemViewType returned 9981 for this
                // position.
                CourseHistory history = (CourseHistory) items.get(position);
                historyHolder.title.setText(history.getCourse().getName());

                // Single courses show a fixed category label; other courses show the title of the
                // session that was played.
                if (history.getCourse().isSingle()) {
                    historyHolder.subtitle.setText(R.string.meditation_category_single);
                } else {
                    historyHolder.subtitle.setText(history.getSession().getTitle());
                }

                Glide.with(App.appContext)
                        .load(history.getThumbnailUrl())
                        .placeholder(history.getCourse().getPlaceHolderDrawable())
                        .into(historyHolder.thumbnail);
                historyHolder.time.setText(DateUtils2.formatDate(new Date(history.getTimestamp()),
                        DateUtils2.shortYearDateFormat));

                // The tag carries the history to the click listener, which the holder constructor
                // sets once.
                historyHolder.itemView.setTag(history);

                break;

            case TYPE_LOAD_MORE:
                // The load-more row is bound by the base adapter.
                super.onBindViewHolder(holder, position);
                break;
        }
    }


    /**
     * Holds the header views, looked up once; the subscribe entry opens the subscription screen
     * with the source me.
     */
    private class HeadHolder extends RecyclerView.ViewHolder {

        private LinearLayout unloginLayout;
        private LinearLayout loginLayout;
        private ImageView avatar;
        private TextView nameText;
        private ImageView subscriptBadge;
        private TextView meditationText;
        private TextView peaceMinutesText;
        private TextView dayInRowText;
        private RelativeLayout subscriptLayout;
        private LinearLayout emptyLayout;
        private TextView loginButton;

        public HeadHolder(View itemView) {
            super(itemView);

            meditationText = itemView.findViewById(R.id.meditationTV);
            subscriptBadge = itemView.findViewById(R.id.img_isSubscript);
            unloginLayout = itemView.findViewById(R.id.layout_unlogin);
            loginLayout = itemView.findViewById(R.id.layout_login);
            peaceMinutesText = itemView.findViewById(R.id.peaceMinusTV);
            dayInRowText = itemView.findViewById(R.id.dayInARawTV);
            subscriptLayout = itemView.findViewById(R.id.layoutSubscript);
            emptyLayout = itemView.findViewById(R.id.emptyLayout);
            loginButton = itemView.findViewById(R.id.btn_login);
            avatar = itemView.findViewById(R.id.face);
            nameText = itemView.findViewById(R.id.title);

            // Set once here because it does not depend on the bound data.
            subscriptLayout.setOnClickListener((View v) -> {
                AnalyticsTracker.trackEvent("me_subscribe_click");
                SubscriptionActivity.start(ActivityUtils.findActivity(v), "me");
            });
        }
    }

    /**
     * Row for one history entry; a click opens the course details at the entry's session index.
     */
    private class CourseHistoryHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView subtitle;
        private TextView time;
        private ImageView thumbnail;

        public CourseHistoryHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subTitle);
            time = itemView.findViewById(R.id.time);

            itemView.setOnClickListener((View v) -> {
                CourseHistory courseHistory = (CourseHistory) v.getTag();
                FullActivity.startCourseDetailsAt(ActivityUtils.findActivity(v),
                        courseHistory.getCourse(), courseHistory.getSessionIndex());
            });
        }
    }
}
