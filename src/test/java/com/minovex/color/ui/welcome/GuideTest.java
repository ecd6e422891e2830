/*
 * Robolectric test of the new-user path from SplashActivity to MainActivity. After 2.5 s the
 * splash starts the guide in FullActivity. Tapping layout1 on the first question moves the pager
 * to page two. Picking a grid item there enables next, which starts MainActivity, stores the
 * chosen course id in preferences and the course as JSON in CourseDatabase.
 */
package com.minovex.color.ui.welcome;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.google.gson.Gson;
import com.minovex.color.Device;
import com.minovex.color.R;
import com.minovex.color.common.recommend.CourseDatabase;
import com.minovex.color.common.ui.FullActivity;
import com.minovex.color.model.course.Course;
import com.minovex.color.ui.main.MainActivity;
import com.minovex.color.utils.display.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theTwoQuestionPagesLeadToMainWithTheChosenCourseStored() {
        Device.onWifi();
        Robolectric.setupActivity(SplashActivity.class);
        // Advances the main looper's clock by 2500 ms so the splash's delayed start of the guide
        // runs.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        Intent guide = shadowOf(app).getNextStartedActivity();
        FullActivity activity = Robolectric.buildActivity(FullActivity.class, guide).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        // The guide flag is already set by the time the guide shows.
        assertTrue(PreferenceUtils.getBoolean2("key_new_user_guide", false));

        activity.findViewById(R.id.layout1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());

        Button next = activity.findViewById(R.id.next);
        // next stays disabled until a grid item is picked.
        assertFalse(next.isEnabled());
        RecyclerView grid = activity.findViewById(R.id.mCustomGridView);
        // The grid is measured and laid out by hand at 1080×1920 so its view holders exist;
        // without layout, findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(next.isEnabled());

        next.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        String courseId = PreferenceUtils.getString("key_new_user_course_id");
        // The course stored under the saved id is parsed back with Gson, and its id must equal the
        // key.
        Course stored = new Gson().fromJson(CourseDatabase.getInstance(app).get(courseId), Course.class);
        assertEquals(courseId, stored.getId());
        assertTrue(activity.isFinishing());
    }
}
