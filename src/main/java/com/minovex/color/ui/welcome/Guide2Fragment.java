/*
 * Lets a new user pick one course from a three-column grid, then opens the main screen with that
 * course saved. Each time the page becomes visible, loadCourses reads the course list from an
 * asset file, parses it into Course objects and attaches a GuidPurposeAdapter. The adapter uses
 * the icon and color arrays that bindViews prepared. A tap clears every course's selected flag,
 * selects the tapped course, refreshes the grid and enables the next button. The next button calls
 * saveCourseAndFinish, which resets the chosen course's progress, logs the choice, stores the
 * course and then moves on to MainActivity.
 */
package com.minovex.color.ui.welcome;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.minovex.color.AppConfig;
import com.minovex.color.R;
import com.minovex.color.common.data.PeaceConfig;
import com.minovex.color.common.recommend.CourseDatabase;
import com.minovex.color.common.ui.BaseFragment;
import com.minovex.color.common.ui.FullActivity;
import com.minovex.color.model.course.Course;
import com.minovex.color.model.course.CourseProgress;
import com.minovex.color.ui.main.MainActivity;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.display.JsonUtils;
import com.minovex.color.utils.display.PreferenceUtils;
import com.minovex.color.utils.display.ScreenUtils;
import com.minovex.color.utils.io.AssetReader;

public class Guide2Fragment extends BaseFragment {
    private View rootView;
    private GuidPurposeAdapter adapter;
    private Course[] courses;
    private int[] purposeIcons;
    private int[] purposeColors;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private Button nextButton;
    private String courseJson;

    /**
     * Set only by a grid tap. saveCourseAndFinish dereferences it, so it must be set before the
     * next button is pressed.
     */
    private Course selectedCourse;

    private GuidPurposeAdapter.OnItemClickListener adapterListener = new GuidPurposeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            //设置全部没有选中。
            for (Course course : courses) {
                course.setSelected(false);
            }
            selectedCourse = courses[position];
            //设置点击选中。
            courses[position].setSelected(!courses[position].isSelected());
            // A full refresh makes every cell rebind its icon state, including the cell that just
            // lost its selection.
            adapter.notifyDataSetChanged();
            updateNextButton();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_guide2,container,false);
        bindViews();
        
        return rootView;
    }

    private void bindViews() {
        TextView title = rootView.findViewById(R.id.title);
        title.setText(R.string.guide_3_title);
        nextButton = rootView.findViewById(R.id.next);
        recyclerView =  rootView.findViewById(R.id.mCustomGridView);
        nextButton.setText(R.string.next);

        // Both arrays have nine entries. GuidPurposeAdapter indexes them by course position, so
        // the asset list must hold at most nine courses.
        purposeIcons =  new int[] {
            R.drawable.image_guid_purpose_01_selector,
            R.drawable.image_guid_purpose_02_selector,
            R.drawable.image_guid_purpose_03_selector,
            R.drawable.image_guid_purpose_04_selector,
            R.drawable.image_guid_purpose_05_selector,
            R.drawable.image_guid_purpose_06_selector,
            R.drawable.image_guid_purpose_07_selector,
            R.drawable.image_guid_purpose_08_selector,
            R.drawable.image_guid_purpose_09_selector,
        };

        purposeColors = new int[] {
            R.color.image_guid_purpose_01_color,
            R.color.image_guid_purpose_02_color,
            R.color.image_guid_purpose_03_color,
            R.color.image_guid_purpose_04_color,
            R.color.image_guid_purpose_05_color,
            R.color.image_guid_purpose_06_color,
            R.color.image_guid_purpose_07_color,
            R.color.image_guid_purpose_08_color,
            R.color.image_guid_purpose_09_color,
        };

        nextButton.setOnClickListener((view) -> saveCourseAndFinish());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Courses load every time the page becomes visible, not in onCreateView. Each load builds
        // new Course objects and a new adapter, which drops any earlier selection.
        if (isVisibleToUser) {
            PreferenceUtils.putBoolean2("key_new_user_guide", true);
            loadCourses();
        }
    }

    private void loadCourses() {
        courseJson = AssetReader.readAssetProcessed(getContext(), PeaceConfig.getPackageListFile());
        // The adapter receives this same array, so the selection flags set in adapterListener are
        // exactly what it displays.
        courses = JsonUtils.fromJson(courseJson, Course[].class);
        // Three columns match GuidPurposeAdapter, which makes each cell as tall as a third of the
        // usable width.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        adapter = new GuidPurposeAdapter(getActivity(), getScreenWidth(), courses, purposeIcons, purposeColors);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(adapterListener);
    }

    private void updateNextButton() {
        // Clearing before selecting leaves at most one course selected, so after any tap this
        // check finds one and enables the button.
        if (hasSelectedCourse()) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    private boolean hasSelectedCourse() {
        for (int i = 0; i < courses.length; i++) {
            if (courses[i].isSelected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        AnalyticsTracker.trackEvent("start_guide_aim_show");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinding reloads the strings and rebuilds the icon and color arrays. The adapter
        // created in loadCourses keeps the arrays it was given.
        bindViews();
    }

    public static Guide2Fragment newInstance(int paramsID) {
        Guide2Fragment guide2Fragment = new Guide2Fragment();
        Bundle data = new Bundle();
        data.putInt("paramsId",paramsID);
        guide2Fragment.setArguments(data);
        return guide2Fragment;
    }
    
    private int getScreenWidth() {
        return ScreenUtils.getScreenWidth(getActivity());
    }

    private void saveCourseAndFinish() {
        // A fresh CourseProgress replaces any progress parsed from the asset, so the stored course
        // starts from new progress.
        selectedCourse.setProgress(new CourseProgress());
        AnalyticsTracker.trackEventWithValues("start_guide_aim_click",
            "choice_click", selectedCourse.getName().replaceAll("\n"," "));
        // The course is stored three ways: through Course.saveToHttpDAOFromAssets, as its id under
        // key_new_user_course_id in preferences, and as Gson JSON in CourseDatabase keyed by that
        // id.
        Course.saveToHttpDAOFromAssets(getContext(), selectedCourse);
        PreferenceUtils.putString("key_new_user_course_id", selectedCourse.getId());

        CourseDatabase.getInstance(getActivity()).saveCourse(selectedCourse.getId(), new Gson().toJson(selectedCourse));

        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);

        // Outside the china market, FullActivity.startGuideAt is called with 2 after MainActivity
        // is started. In the china market only MainActivity is started.
        if (!AppConfig.MARKET.equals("china")) {
            FullActivity.startGuideAt(getActivity(), 2);
        }
        // Finishing the host activity takes the guide off the back stack behind the new screens.
        getActivity().finish();
    }
    
    @Override
    protected String getScreenName() {
        return "Start-Goal";
    }
}
