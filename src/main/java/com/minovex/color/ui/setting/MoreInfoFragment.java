/*
 * Shows a read-only list of device and app details under a toolbar. onCreateView builds the list
 * of label and value strings, binds it to a ListView with a plain ArrayAdapter, and sets the
 * toolbar title and back action. initInfoList has to run before initAdapter, which hands that list
 * to the adapter.
 */
package com.minovex.color.ui.setting;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.minovex.abtest.ABTestManager;
import com.minovex.color.App;
import com.minovex.color.AppConfig;
import com.minovex.color.R;
import com.minovex.color.common.ui.BaseFragment;
import com.minovex.color.utils.format.DateUtils2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MoreInfoFragment extends BaseFragment {
    private ViewGroup rootView;
    private ListView listView;
    private ArrayAdapter adapter;
    private List<String> infoList;

    public MoreInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_more_info, container, false);

        // The view with id recyclerView is assigned to a ListView field here.
        listView = rootView.findViewById(R.id.recyclerView);

        initInfoList();
        initAdapter();
        initToolbar();

        return rootView;
    }

    private void initInfoList() {
        infoList = new ArrayList<>();
        infoList.add("Android Version : " + Build.VERSION.SDK_INT);
        infoList.add("App Version : " + App.getVersionName());
        infoList.add("GroupId : " + ABTestManager.getInstance().getAbTestData().getGroupId());
        // If the package lookup throws, only the install date row is missing and the rest still
        // appear.
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(App.getAppPackageName(), 0);
            infoList.add("Install Date : " +
                    DateUtils2.formatDate(new Date(packageInfo.firstInstallTime), DateUtils2.timestampFormat));
        } catch (Exception e) {
            e.printStackTrace();
        }
        infoList.add("Model : " + Build.MODEL);
        infoList.add("Country : " + Locale.getDefault().getCountry());
        infoList.add("PackageName : " + App.getAppPackageName());
        infoList.add("Channel : " + AppConfig.MARKET);
        infoList.add("wechatID : YOUR_WECHAT_APP_ID");
    }

    private void initAdapter() {
        adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, infoList);
        listView.setAdapter(adapter);
    }

    private void initToolbar() {
        Toolbar toolbar = rootView.findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.activity_toolbar);
        toolbar.setTitle(getString(R.string.setting_more_info));
        // The navigation icon finishes the hosting activity.
        toolbar.setNavigationOnClickListener(v -> getActivity().finish());
    }

    public static MoreInfoFragment newInstance() {
        return new MoreInfoFragment();
    }
}
