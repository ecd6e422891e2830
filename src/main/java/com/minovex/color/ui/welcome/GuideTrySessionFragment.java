/*
 * Guide page that offers a trial session. Tapping start reads the trial course from a bundled
 * asset, opens that course's details screen and finishes the hosting activity; tapping skip
 * records an analytics event. The views are looked up in bindViews, which runs after inflation and
 * again on every configuration change, so rootView must already be set when it runs. Showing the
 * page and each tap are reported to analytics.
 */
package com.minovex.color.ui.welcome;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.minovex.color.R;
import com.minovex.color.common.data.PeaceConfig;
import com.minovex.color.common.ui.BaseFragment;
import com.minovex.color.common.ui.FullActivity;
import com.minovex.color.model.course.Course;
import com.minovex.color.utils.display.JsonUtils;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.io.AssetReader;

public class GuideTrySessionFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private Button startButton;
    private TextView skipButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_guide_try_session, container, false);

        bindViews();

        return rootView;
    }

    /**
     * Needs onCreateView to have set rootView first; the lookups run on it.
     */
    private void bindViews() {
        startButton = rootView.findViewById(R.id.btn_start_try);
        skipButton = rootView.findViewById(R.id.tv_dont_try);
        startButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // The show event is sent each time BaseFragment reports the page as visible.
        AnalyticsTracker.trackEvent("start_guide_try_show");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        bindViews();
    }

    /**
     * Returns a new fragment with no arguments for any position.
     */
    public static GuideTrySessionFragment newInstance(int pos) {
        return new GuideTrySessionFragment();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_try:
                AnalyticsTracker.trackEventWithValues("start_guide_try_click", "action", "play");
                startCourseAndFinish();
                break;
            case R.id.tv_dont_try:
                // Within this method, skip records the action and does nothing else.
                AnalyticsTracker.trackEventWithValues("start_guide_try_click", "action", "skip");
                break;
            default:
                break;
        }
    }

    /**
     * The asset name comes from PeaceConfig.getTrialPackageFile, and its JSON is parsed into a
     * Course. That course's id opens the details screen with the source "startGuide". The activity
     * then finishes, so going back does not return to the guide.
     */
    private void startCourseAndFinish() {
        String trialCourseJson = AssetReader.readAsset(getContext(), PeaceConfig.getTrialPackageFile());
        Course trialCourse = JsonUtils.fromJson(trialCourseJson, Course.class);
        FullActivity.startCourseDetailsById(getActivity(), trialCourse.getId(),0, "startGuide");
        // getActivity returns null once the fragment is detached, and in that case finish is
        // skipped.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected String getScreenName() {
        return "Start-Question";
    }
}
