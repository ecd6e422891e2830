/*
 * Shows the settings screen as a vertical list of single-title rows and routes taps on them. Taps
 * lead to reminders, store rating, sharing, mail support, the privacy and terms pages, and a
 * social page. onClick reads a SettingItemInfo from the tapped view's tag and switches on its
 * action category. The toolbar menu feeds a five-slot timestamp window that can open the dev-mode
 * page. Analytics events are sent when the screen is built, on most row taps and when the fragment
 * is destroyed.
 */
package com.minovex.color.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.data.PeaceConfig;
import com.minovex.color.common.ui.BaseFragment;
import com.minovex.color.common.ui.SecondLevelActivity;
import com.minovex.color.model.setting.SettingItemInfo;
import com.minovex.color.model.user.UserProxy;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.display.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    private ViewGroup rootView;
    private SettingAdapter adapter;
    private boolean devModeEnabled=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup)inflater.inflate(R.layout.fragment_setting, container, false);

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Row order here is display order. The version row is appended only for a logged-in user,
        // so a guest sees seven rows and a logged-in user eight.
        ArrayList<SettingItemInfo> items = new ArrayList<>();
        items.add(SettingItemInfo.createForSingleTitle(SettingItemInfo.CATEGORY_SINGLE_TITLE, R.string.setting_reminder, R.drawable.setting_icon_reminder,
                SettingItemInfo.ACTION_REMINDER));

        items.add(SettingItemInfo.createForSingleTitle(SettingItemInfo.CATEGORY_SINGLE_TITLE, R.string.setting_title_rate, R.drawable.ic_setting_rate,
                SettingItemInfo.ACTION_RATE_US));

        items.add(SettingItemInfo.createForSingleTitle(SettingItemInfo.CATEGORY_SINGLE_TITLE, R.string.setting_item_share, R.drawable.ic_setting_share,
            SettingItemInfo.ACTION_SHARE));

        items.add(SettingItemInfo.createForSingleTitle(SettingItemInfo.CATEGORY_SINGLE_TITLE, R.string.setting_item_support, R.drawable.ic_setting_feedback,
            SettingItemInfo.ACTION_SUPPORT));

        items.add(SettingItemInfo.createForSingleTitle(SettingItemInfo.CATEGORY_SINGLE_TITLE, R.string.setting_item_privacy, R.drawable.ic_setting_privay,
            SettingItemInfo.ACTION_PRIVACY));

        items.add(SettingItemInfo.createForSingleTitle(SettingItemInfo.CATEGORY_SINGLE_TITLE, R.string.setting_item_terms, R.drawable.ic_setting_terms,
            SettingItemInfo.ACTION_TERMS));

        // The icon, like the page opened for this row in onClick, depends on
        // PeaceConfig.isChineseRegion().
        items.add(SettingItemInfo.createForSingleTitle(SettingItemInfo.CATEGORY_SINGLE_TITLE, R.string.setting_title_connect,
            PeaceConfig.isChineseRegion()?R.drawable.ic_setting_connect_cn:R.drawable.ic_setting_connect, SettingItemInfo.ACTION_CONNECT));

        if (UserProxy.getInstance().isLogin()) {
            items.add(new SettingItemInfo(SettingItemInfo.CATEGORY_VERSION_INFO));
        }

        adapter = new SettingAdapter(items);
        // The fragment receives row taps through its own onClick.
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        setupToolbar();

        AnalyticsTracker.trackEvent("setting_show");

        return rootView;
    }

    private void setupToolbar() {
        Toolbar toolbar = rootView.findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.activity_toolbar);
        toolbar.inflateMenu(R.menu.setting);
        toolbar.setTitle(getString(R.string.setting));

        // five menu taps within one second open the hidden page
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            // The newest tap time sits in the last slot and the oldest in slot 0; all slots start
            // at 0.
            long[] clickTimes = new long[5];
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Shifting left drops the oldest time before now is stored. Example: taps at
                // 10000, 10200, 10400, 10600 and 10800 ms leave slot 0 at 10000. That is at least
                // 10800 - 1000 = 9800, so the page opens; if the oldest of the five had been at
                // 9700 it would not.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                if (clickTimes[0] >= (SystemClock.uptimeMillis() - 1000)) {
                    devModeEnabled = true;
                    openSecondLevel();
                }
                // Returning false leaves the menu item click unconsumed.
                return false;
            }
        });

        // The navigation icon finishes the whole hosting activity, not only this fragment.
        toolbar.setNavigationOnClickListener( v -> getActivity().finish());
    }

    private void openSecondLevel() {
        devModeEnabled = false;
        SecondLevelActivity.startDevMode(getActivity());
    }

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static SettingFragment newInstance() {

        Bundle args = new Bundle();

        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "Setting";
    }

    @Override
    public void onClick(View view) {
        // Row data arrives through the view's tag; an untagged view is ignored.
        SettingItemInfo itemInfo = (SettingItemInfo)view.getTag();
        if (itemInfo == null) {
            return;
        }

        switch (itemInfo.getActionCategory()) {
            case SettingItemInfo.ACTION_REMINDER:
                SecondLevelActivity.startReminder(getActivity());
                break;
            case SettingItemInfo.ACTION_PRIVACY:
                AnalyticsTracker.trackEvent("setting_privacy_click");
                ActivityUtils.openLink(ActivityUtils.findActivity(view), PeaceConfig.getPrivacyUrl());
                break;
            case SettingItemInfo.ACTION_TERMS:
                AnalyticsTracker.trackEvent("setting_terms_click");
                ActivityUtils.openLink(ActivityUtils.findActivity(view), PeaceConfig.getTermsUrl());
                break;
            case SettingItemInfo.ACTION_CONNECT:
                AnalyticsTracker.trackEvent("setting_connect_up_click");
                // The region check picks one of two social pages.
                ActivityUtils.openLink(ActivityUtils.findActivity(view), PeaceConfig.isChineseRegion() ?
                    "https://weibo.com/peaceapp/home?topnav=1&wvr=6" :
                    "https://www.facebook.com/PeaceMeditationAPP/"
                );
                break;
            case SettingItemInfo.ACTION_SHARE:
                AnalyticsTracker.trackEvent("setting_share_click");
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // When App.isGoogleChannel() is true, the text points at the Play Store page for
                // this package; otherwise a fixed alternate text is sent.
                if (App.isGoogleChannel()) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Peace Meditation https://play.google.com/store/apps/details?id=" + App.appContext.getPackageName());
                } else {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "我正在使用Peace进行冥想，你也来试试吧！https://at.umeng.com/onelink/GH1DSb");
                }
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The chooser lets the user pick the target app on each share, titled with
                // R.string.share.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                break;
            case SettingItemInfo.ACTION_SUPPORT:
                try {
                    AnalyticsTracker.trackEvent("setting_support_click");
                    // ACTION_SENDTO with a mailto URI limits targets to mail apps, and subject and
                    // body start empty. If no app can take it, startActivity throws, and the catch
                    // only prints the trace, so the tap has no visible effect.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:feedback@mail.example"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case SettingItemInfo.ACTION_RATE_US:
                AnalyticsTracker.trackEvent("setting_rate_us_click");
                // Opens the store listing through a market URI built from this app's package name.
                ActivityUtils.openLink(ActivityUtils.findActivity(view), "market://details?id=" + getContext().getPackageName());
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy of the fragment, whatever caused it, so the event counts leaving
        // the screen by any route.
        AnalyticsTracker.trackEvent("setting_back_click");
    }
}
