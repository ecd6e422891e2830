/*
 * Shows the first guide question, with two choice rows. A tap on a row logs which row was chosen
 * and asks the enclosing guide to move on. bindViews fills the title and both rows through
 * bindChoice, and it runs again on configuration changes so the texts follow the new resources.
 * Each tap stores the row's title text in lowercase, logs it as an analytics value and posts a
 * SwitchGuideEvent with position 1 on the default EventBus. GuideFragment turns that event into a
 * pager page change.
 */
package com.minovex.color.ui.welcome;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovex.color.R;
import com.minovex.color.common.event.SwitchGuideEvent;
import com.minovex.color.common.ui.BaseFragment;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.display.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;

public class Guide1Fragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    /**
     * Holds the lowercased title of the last tapped row, which feeds the analytics value.
     */
    private String selectedChoice;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_guide1,container,false);
        bindViews();
        return rootView;
    }

    private void bindViews() {
        TextView title = rootView.findViewById(R.id.title);
        title.setText(R.string.guide_2_title);

        bindChoice(R.id.layout1,R.string.guide_2_radio1,R.string.guide_2_radio_desc1,R.drawable.image_guide_exp_never);
        bindChoice(R.id.layout2,R.string.guide_2_radio2,R.string.guide_2_radio_desc2,R.drawable.image_guide_exp_have);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // The guide flag is written as soon as this page becomes visible, before the user makes
        // any choice.
        PreferenceUtils.putBoolean2("key_new_user_guide", true);
        AnalyticsTracker.trackEvent("start_guide_level_show");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Strings and images are loaded again from resources under the new configuration. The
        // existing views are reused, not inflated again.
        bindViews();
    }
    
    /**
     * Each row layout must contain tv_title, tv_desc and image_status children. A missing one
     * yields null, and the setter calls below would throw.
     */
    private void bindChoice(int layoutId,int titleId,int descId,int imageId) {
        RelativeLayout layout = rootView.findViewById(layoutId);
        TextView titleText = layout.findViewById(R.id.tv_title);
        TextView descText = layout.findViewById(R.id.tv_desc);
        ImageView image = layout.findViewById(R.id.image_status);
        image.setImageResource(imageId);
        titleText.setText(titleId);
        descText.setText(descId);
        layout.setOnClickListener(this);
    }

    /**
     * Puts paramsID into the fragment's arguments under the key "paramsId".
     */
    public static Guide1Fragment newInstance(int paramsID) {
        Guide1Fragment guide1Fragment = new Guide1Fragment();
        Bundle data = new Bundle();
        data.putInt("paramsId",paramsID);
        guide1Fragment.setArguments(data);
        return guide1Fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout1 : {
                TextView choiceView = v.findViewById(R.id.tv_title);
                // The logged value comes from the text on screen, so it changes with the locale.
                // For example, a title "Abc Def" is logged as "abc def".
                selectedChoice = choiceView.getText().toString().toLowerCase();
                AnalyticsTracker.trackEventWithValues("start_guide_level_click", "choice_click", selectedChoice);
                break;
            }
            case R.id.layout2 : {
                TextView choiceView = v.findViewById(R.id.tv_title);
                selectedChoice = choiceView.getText().toString().toLowerCase();
                AnalyticsTracker.trackEventWithValues("start_guide_level_click", "choice_click", selectedChoice);
                break;
            }
        }
        // Posted after the switch for every click this listener receives. Position 1 is the second
        // page of GuideFragment's pager.
        EventBus.getDefault().post(new SwitchGuideEvent(1));
    }

    @Override
    protected String getScreenName() {
        return "Start-Question";
    }
}
