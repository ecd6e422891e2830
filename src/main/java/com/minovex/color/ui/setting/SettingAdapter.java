/*
 * Renders the settings list in a RecyclerView, using one of three row layouts chosen by each
 * item's category. getItemViewType returns the category, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills in titles, icons and checkbox state. Every row is tagged with
 * its item, so a shared click listener can tell rows apart. Title and checkbox rows send clicks to
 * the listener given through setItemClickListener. The version row instead asks for confirmation,
 * logs out and removes the last item from the list.
 */
package com.minovex.color.ui.setting;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.CommonDataManager;
import com.minovex.color.common.event.UserLoginStateChangedEvent;
import com.minovex.color.common.data.LayoutUtils;
import com.minovex.color.model.setting.SettingItemInfo;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.display.ActivityUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept as is, not copied, so removing the logout row also changes the
     * caller's list.
     */
    private ArrayList<SettingItemInfo> items;
    /**
     * Set it before rows are created: holders read it in their constructors, so holders built
     * earlier keep the old value, null at first.
     */
    private View.OnClickListener itemClickListener;

    public SettingAdapter(ArrayList<SettingItemInfo> itemInfos) {
        this.items = itemInfos;
    }

    public void setItemClickListener(View.OnClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The category is used as the view type, so it has to be one of the three constants
        // handled in onCreateViewHolder.
        return this.items.get(position).getCategory();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // view types: 1 = title with icon, 2 = title with checkbox, 3 = version / logout row
        switch (viewType) {
            case SettingItemInfo.CATEGORY_SINGLE_TITLE:
                return new SingleTitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_single_title, parent, false));
            case SettingItemInfo.CATEGORY_SINGLE_TITLE_CHECK_BOX:
                return new SingleTitleCheckboxHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_single_title_checkbox, parent, false));
            case SettingItemInfo.CATEGORY_VERSION_INFO:
                return new VersionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_version, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SettingItemInfo item = this.items.get(position);

        switch (getItemViewType(position)) {
            case SettingItemInfo.CATEGORY_SINGLE_TITLE:
                SingleTitleHolder titleHolder = (SingleTitleHolder) holder;
                titleHolder.titleView.setText(item.getTitleResId());
                titleHolder.iconView.setImageResource(item.getIconResId());
                break;
            case SettingItemInfo.CATEGORY_SINGLE_TITLE_CHECK_BOX:
                SingleTitleCheckboxHolder checkboxHolder = (SingleTitleCheckboxHolder) holder;
                checkboxHolder.titleView.setText(item.getTitleResId());
                // Set on every bind, so a recycled checkbox shows this item's state rather than
                // the previous row's.
                checkboxHolder.checkBox.setChecked(item.isChecked());
                break;
            case SettingItemInfo.CATEGORY_VERSION_INFO:
                VersionHolder versionHolder = (VersionHolder) holder;
                // Set again on each bind, replacing any listener from an earlier bind of this
                // holder.
                versionHolder.itemView.setOnClickListener((view) -> {
                    AnalyticsTracker.trackEvent("setting_logout_click");
                    new MaterialDialog.Builder(ActivityUtils.findActivity(view))
                            .theme(Theme.LIGHT)
                            .content(R.string.welcome_exit_confirm)
                            .cancelable(true)
                            .positiveText(R.string.setting_logout)
                            .positiveColorRes(R.color.textColorGray1)
                            .negativeColorRes(R.color.textColorGray1)
                            .onPositive((dialog, which) -> {
                                // On confirm: log out, clear stored data, show a toast and post
                                // UserLoginStateChangedEvent, then drop the row.
                                CommonDataManager.logout(true);
                                CommonDataManager.clearAllData();
                                Toast.makeText(App.appContext, R.string.welcome_logout_success, Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(new UserLoginStateChangedEvent());
                                // the logout row is the last item
                                items.remove(items.size() - 1);
                                // The whole list is rebound after the removal.
                                notifyDataSetChanged();
                            })
                            .negativeText(R.string.cancel_upper)
                            .build().show();
                });
                break;
        }

        // Set for every row type, so a click listener can find the row's SettingItemInfo with
        // getTag.
        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Row for a title with an icon; its click goes to itemClickListener as it stands when the
     * holder is built.
     */
    public class SingleTitleHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        ImageView iconView;

        public SingleTitleHolder(final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.pref_header_item_title);
            iconView = itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Row for a title with a checkbox; the click is set on the whole row, not on the checkbox.
     */
    public class SingleTitleCheckboxHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        CheckBox checkBox;

        public SingleTitleCheckboxHolder(final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.pref_header_item_title);
            checkBox = itemView.findViewById(R.id.checkbox);

            itemView.setOnClickListener(itemClickListener);
            LayoutUtils.alignToStart(checkBox);
        }
    }

    /**
     * Holds no child views; its click behaviour is set in onBindViewHolder.
     */
    public class VersionHolder extends RecyclerView.ViewHolder {
        public VersionHolder(final View itemView) {
            super(itemView);
        }
    }

}
