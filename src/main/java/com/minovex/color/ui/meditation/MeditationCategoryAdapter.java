/*
 * Builds the rows of one meditation tab's vertical list from a MeditationData. The rows are an
 * optional tip row at the top that the user can close, one row per CourseGroup showing a
 * horizontal list of courses, an optional free-trial row, and the base class's load-more footer.
 * setData rebuilds the row list but does not notify, so the caller must refresh the list
 * afterwards. getItemViewType reads each row's type from the row object itself, and
 * onCreateViewHolder and onBindViewHolder switch on the same constants. Clicks on the tip's close
 * button and on the free-trial row both go to onClick, which either saves the tip dismissal or
 * starts the subscription flow.
 */
package com.minovex.color.ui.meditation;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.CommonDataManager;
import com.minovex.color.common.ui.BaseLoadMoreAdapter;
import com.minovex.color.common.widget.span.CustomTypefaceSpan;
import com.minovex.color.model.course.CourseGroup;
import com.minovex.color.model.meditation.MeditationCategory;
import com.minovex.color.model.meditation.MeditationData;
import com.minovex.color.model.user.User;
import com.minovex.color.ui.home.HomeSubListAdapter;
import com.minovex.color.ui.subscription.SubscriptionActivity;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.display.ActivityUtils;
import com.minovex.color.utils.display.DensityUtils;
import com.minovex.color.utils.display.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are the CourseGroup entries plus Integer markers (FIRST_TIP_ITEM, FREE_TRIAL_ITEM) stored in
 * the same list; the marker value is the row's view type.
 */
public class MeditationCategoryAdapter extends BaseLoadMoreAdapter implements View.OnClickListener {

    /**
     * These constants are view types and also Integer markers stored in items. COMMON_ITEM is
     * never stored: any CourseGroup row maps to it.
     */
    private final static int FIRST_TIP_ITEM = 9981;
    private final static int COMMON_ITEM = 9982;
    private final static int FREE_TRIAL_ITEM = 9983;

    /**
     * The list mixes CourseGroup objects and Integer markers. Its indexes match adapter positions,
     * and the base class's footer rows come after the last entry.
     */
    private List items = new ArrayList();

    /**
     * Set once in the constructor and read in setData, in binding and in onClick, so it must not
     * be null.
     */
    private MeditationCategory category;

    /**
     * Clears and refills items without notifying; the fragment calls notifyDataSetChanged right
     * after. addAll throws if data.getItems() returns null.
     */
    public void setData(MeditationData data) {
        items.clear();

        //加入请注意
        int tipPos = 0;
        // onClick writes this same key as true, so the tip keeps appearing for this tab kind until
        // the user closes it once.
        String key = category.isPackageTab() ? "key_meditation_package_tip" : "key_meditation_single_tip";
        if (!PreferenceUtils.getBoolean2(key, false)) {
            items.add(FIRST_TIP_ITEM);
            tipPos = 1;
        }

        //加入正常数据
        items.addAll(data.getItems());

        //加入免费试用
        boolean showFreeTrial = CommonDataManager.getInstance().getConfig().isMeditationFreeTrial();
        // VIP users, or a config with the flag off, get no free-trial row. Example: the tip is
        // shown and there is one group, so items is [tip, group] with size 2; min(3, 2) = 2 puts
        // the row at the end.
        if (showFreeTrial && !User.isVipUser()) {
            // The free-trial row goes after the first two course groups: index 2, or 3 when the
            // tip row takes index 0. With fewer groups it goes after the last one.
            items.add(Math.min(tipPos != 0 ? 3 : 2, items.size()), FREE_TRIAL_ITEM);
        }
    }

    /**
     * The cast to Object picks List.remove(Object), which removes the first Integer equal to
     * FREE_TRIAL_ITEM. List.remove(int) would instead treat 9983 as an index. If no such row
     * exists, nothing is removed but the list is still refreshed.
     */
    public void removeFreeTrialItem() {
        items.remove((Object) FREE_TRIAL_ITEM);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list reports 0, so the base class's footer rows are not shown before any data
        // arrives. Otherwise the footer count is added after the rows.
        return items == null || items.size() == 0 ? 0 : items.size() + super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The base class's type is checked first. A negative value means the position is a data
        // row, whose type is COMMON_ITEM for a CourseGroup or the unboxed Integer marker itself.
        int type = super.getItemViewType(position);
        if (type < 0) {
            Object data = items.get(position);
            if (data instanceof CourseGroup) {
                type = COMMON_ITEM;
            } else {
                type = (int) data;
            }
        }
        return type;
    }

    public MeditationCategoryAdapter(MeditationCategory category) {
        this.category = category;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case FIRST_TIP_ITEM:
                View firstTipView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meditation_first_tip, parent, false);
                return new FirstTipViewHolder(firstTipView);
            case COMMON_ITEM:
                View groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_course_list, parent, false);
                return new CourseGroupViewHolder(groupView);
            case FREE_TRIAL_ITEM:
                View freeTrialView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meditation_free_tip, parent, false);
                return new FreeTrialViewHolder(freeTrialView);
            // Any other type, such as the load-more footer, is created by the base class.
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();

        switch (getItemViewType(position)) {
            case FIRST_TIP_ITEM:
                //请注意
                FirstTipViewHolder firstTipHolder = (FirstTipViewHolder) holder;
                // The package tab and the single tab each get their own icon, close icon,
                // background color and text.
                firstTipHolder.icon.setImageResource(category.isPackageTab() ? R.drawable.ic_tips_package :
                        R.drawable.ic_tips_singles_icon);
                firstTipHolder.close.setImageResource(category.isPackageTab() ? R.drawable.ic_tips_package_close :
                        R.drawable.ic_tips_singles_close);
                firstTipHolder.contentLayout.setBackgroundColor(context.getResources().getColor(category.isPackageTab() ?
                        R.color.meditation_tip_package_bg : R.color.meditation_tip_single_bg));
                //将“请注意”标黑
                SpannableStringBuilder ssb = new SpannableStringBuilder(context.getString(category.isPackageTab() ?
                        R.string.meditation_tip_package : R.string.meditation_tip_single));
                // Sets the first six characters of the tip text in the bold font; setSpan throws
                // if the string is shorter than six characters.
                ssb.setSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(context, R.font.rubik_bold)),
                        0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                firstTipHolder.tip.setText(ssb);
                //删除
                firstTipHolder.close.setOnClickListener(this);
                break;
            case COMMON_ITEM:
                //正常的课程列表
                CourseGroup group = (CourseGroup) items.get(position);
                CourseGroupViewHolder groupViewHolder = (CourseGroupViewHolder) holder;
                groupViewHolder.title.setText(group.getCategory());
                HomeSubListAdapter adapter;
                // Each holder creates its nested adapter once and then reuses it with the new
                // group's courses on later binds. The label string tells which tab's list the
                // nested adapter belongs to.
                if (groupViewHolder.recyclerView.getAdapter() == null) {
                    adapter = new HomeSubListAdapter(group.getItemList(), 3000,
                            category.isSingleTab() ? "meditation_single_list" : "meditation_package_list");
                } else {
                    adapter = (HomeSubListAdapter) groupViewHolder.recyclerView.getAdapter();
                    adapter.setData(group.getItemList());
                }
                groupViewHolder.recyclerView.setAdapter(adapter);
                break;
            case FREE_TRIAL_ITEM:
                //免费试用打点
                AnalyticsTracker.trackEvent("freetrial_bar_show");
                break;
            case TYPE_LOAD_MORE:
                // load-more footer
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This id comes from the same R class that FirstTipViewHolder uses to find its close
            // view.
            case peace.meditation.mindfulness.sleep.anxiety.free.R.id.close:
                //点击删除请注意
                //设置不再显示请注意
                PreferenceUtils.putBoolean2(category.isPackageTab() ? "key_meditation_package_tip" :
                        "key_meditation_single_tip", true);
                //在列表中删除请注意
                items.remove(0);
                notifyItemRemoved(0);
                break;
            // This case matches only if the free-trial row's root view has this id, since
            // FreeTrialViewHolder registers the listener on the whole row.
            case R.id.freeTrialLayout:
                //点击免费试用
                AnalyticsTracker.trackEvent("freetrial_bar_click");
                //启动订阅流程
                SubscriptionActivity.startWithAbTest(ActivityUtils.findActivity(v), "freetrial_bar");

                break;
        }
    }

    /**
     * Holds the tip row's views, looked up once when the holder is created and then reused on
     * every bind.
     */
    private class FirstTipViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private View contentLayout;
        private TextView tip;
        private ImageView close;

        public FirstTipViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            contentLayout = itemView.findViewById(R.id.contentLayout);
            tip = itemView.findViewById(R.id.tip);
            close = itemView.findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.close);
        }
    }

    private class CourseGroupViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ViewGroup titleLayout;
        private RecyclerView recyclerView;

        public CourseGroupViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            titleLayout = itemView.findViewById(R.id.titleLayout);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(
                    itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // Example for a group with three courses: the left offsets are 17, 6 and 6 dp, the
            // last card also gets 17 dp on the right, and every card gets 17 dp below it.
            final int padding = DensityUtils.dpToPx(App.appContext, 17);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int position = parent.getChildAdapterPosition(view);
                    outRect.left = position == 0 ? padding : DensityUtils.dpToPx(App.appContext, 6);
                    // This reads the nested list's adapter, which onBindViewHolder sets before the
                    // nested list is laid out.
                    if (position == recyclerView.getAdapter().getItemCount() - 1) {
                        outRect.right = padding;
                    }
                    outRect.bottom = padding;
                }
            });

            recyclerView.setFocusableInTouchMode(false);
            recyclerView.requestFocus();

            // Only the title area is made non-clickable; the nested list keeps handling its own
            // touches.
            titleLayout.setClickable(false);
        }
    }

    private class FreeTrialViewHolder extends RecyclerView.ViewHolder {

        /**
         * The whole row is clickable and sends its clicks to the adapter's onClick.
         */
        public FreeTrialViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(MeditationCategoryAdapter.this);
        }
    }
}
