/*
 * Keeps two usage counters in preferences and reacts to a star rating. Each counter update reads
 * the stored value, adds one, writes it back and may set the MainActivity.needsRefresh flag. The
 * star listener maps a rating to a face image and enables the submit button.
 */
package com.minovex.color.ui.setting;

import android.app.Activity;
import android.widget.Button;
import android.widget.ImageView;

import com.minovex.color.R;
import com.minovex.color.common.widget.StarView;
import com.minovex.color.ui.main.MainActivity;
import com.minovex.color.utils.display.PreferenceUtils;

public class RatingPromptHelper implements StarView.OnStarSelectedListener {
    private static final String KEY_STUDY_COURSE_TIMES = "key_study_course_times";
    private static final String KEY_RATE_LAUNCH_TIMES = "key_rate_launch_times";

    private ImageView ratingImage;
    private Button submitButton;
    /**
     * Last star count passed to onStarSelected.
     */
    private int rating;


    public static void incrementStudyCourseTimes() {
        int times = PreferenceUtils.getInt(KEY_STUDY_COURSE_TIMES, 0);
        times++;
        PreferenceUtils.putInt(KEY_STUDY_COURSE_TIMES, times);

        MainActivity.needsRefresh = true;
    }

    public static void incrementRateLaunchTimes() {
        int times = PreferenceUtils.getInt(KEY_RATE_LAUNCH_TIMES, 0);
        times++;
        PreferenceUtils.putInt(KEY_RATE_LAUNCH_TIMES, times);

        // Only the step from 1 to 2 raises the refresh flag; the third and every later launch
        // leave it alone.
        if (times == 2) {
            MainActivity.needsRefresh = true;
        }
    }

    public static boolean canShowRatingPrompt(Activity activity) {
        return false;
    }

    @Override
    public void onStarSelected(int rating) {
        this.rating = rating;

        // 4 or 5 picks ic_rate_smile, 3 picks ic_rate_general, and 1 or 2 picks ic_rate_bad. Any
        // other value leaves the image as it was, yet submit is still enabled below.
        switch (rating) {
            case 5:
            case 4:
                ratingImage.setImageResource(R.drawable.ic_rate_smile);
                break ;
            case 3:
                ratingImage.setImageResource(R.drawable.ic_rate_general);
                break ;
            case 2:
            case 1:
                ratingImage.setImageResource(R.drawable.ic_rate_bad);
                break ;
        }

        submitButton.setEnabled(true);
    }
}
