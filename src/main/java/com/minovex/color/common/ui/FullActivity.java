package com.minovex.color.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.minovex.color.model.course.Course;
import com.minovex.color.model.sound.MeditationSound;
import com.minovex.color.ui.course.CourseDetailsFragment;
import com.minovex.color.ui.course.SessionDetailsFragment;
import com.minovex.color.ui.meditation.ShareFragment;
import com.minovex.color.ui.sound.SoundDetailsFragment;
import com.minovex.color.ui.welcome.GuideFragment;
import com.minovex.color.utils.display.JsonUtils;

/**
 * Full-screen host of one fragment, chosen by the "fragment_tag" extra. All extras ("guide_pos",
 * "params_*") become the fragment's arguments. Key presses go to the fragment's handleKeyDown and
 * activity results to the fragment.
 */
public class FullActivity extends BaseActivity {
    protected static final String EXTRA_FRAGMENT_TAG = "fragment_tag";
    private static final String TAG_GUIDE = "fragment_guide";
    private static final String TAG_COURSE_DETAILS = "fragment_course_details";
    private static final String TAG_SESSION_DETAILS = "fragment_session_details";
    private static final String TAG_SOUND_DETAILS = "fragment_sound_details";
    private static final String TAG_SHARE = "fragment_share";

    private String fragmentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentTag = getIntent().getStringExtra(EXTRA_FRAGMENT_TAG);
        // Only a fresh launch adds the fragment; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment(fragmentTag, getIntent().getExtras());
            if (fragment == null) {
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment, fragmentTag)
                    .commit();
        }
    }

    /**
     * The fragment for the "fragment_tag" extra, or null (the activity then finishes).
     */
    protected Fragment createFragment(String tag, Bundle args) {
        if (tag == null) {
            return null;
        }
        switch (tag) {
            case TAG_GUIDE:
                return GuideFragment.newInstance(args);
            case TAG_COURSE_DETAILS:
                return CourseDetailsFragment.newInstance(args);
            case TAG_SESSION_DETAILS:
                return SessionDetailsFragment.newInstance(args);
            case TAG_SOUND_DETAILS:
                return SoundDetailsFragment.newInstance(args);
            case TAG_SHARE:
                return ShareFragment.newInstance(args);
        }
        return null;
    }

    private Fragment getHostedFragment() {
        return getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = getHostedFragment();
        boolean handled = fragment instanceof BaseFragment && ((BaseFragment) fragment).handleKeyDown(keyCode, event);
        return handled || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getHostedFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static Intent intentFor(Context context, String tag) {
        Intent intent = new Intent(context, FullActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_TAG, tag);
        return intent;
    }

    /**
     * The onboarding guide from its first page.
     */
    public static void startGuide(Context context) {
        startGuideAt(context, 0);
    }

    /**
     * The onboarding guide at page pos ("guide_pos").
     */
    public static void startGuideAt(Context context, int pos) {
        Intent intent = intentFor(context, TAG_GUIDE);
        intent.putExtra("guide_pos", pos);
        context.startActivity(intent);
    }

    /**
     * Course details for the course (as JSON in "params_course").
     */
    public static void startCourseDetails(Context context, Course course) {
        context.startActivity(intentFor(context, TAG_COURSE_DETAILS)
                .putExtra("params_course", JsonUtils.toJson(course)));
    }

    /**
     * Course details scrolled to session position ("params_position").
     */
    public static void startCourseDetailsAt(Context context, Course course, int position) {
        context.startActivity(intentFor(context, TAG_COURSE_DETAILS)
                .putExtra("params_course", JsonUtils.toJson(course))
                .putExtra("params_position", position));
    }

    /**
     * Course details for the course id ("params_course_id") at session position.
     */
    public static void startCourseDetailsById(Context context, String courseId, int position) {
        startCourseDetailsById(context, courseId, position, null);
    }

    /**
     * As above, with the source screen in "params_from" ("startGuide" returns to the guide on
     * close).
     */
    public static void startCourseDetailsById(Context context, String courseId, int position, String from) {
        context.startActivity(intentFor(context, TAG_COURSE_DETAILS)
                .putExtra("params_course_id", courseId)
                .putExtra("params_position", position)
                .putExtra("params_from", from));
    }

    /**
     * Course details for the course id with the session id ("params_session_id") selected.
     */
    public static void startCourseSessionDetails(Context context, String courseId, String sessionId, String from) {
        context.startActivity(intentFor(context, TAG_COURSE_DETAILS)
                .putExtra("params_course_id", courseId)
                .putExtra("params_session_id", sessionId)
                .putExtra("params_from", from));
    }

    /**
     * Course details of the daily free course; dailyFree ("params_dailyfree") opens the preview
     * mode.
     */
    public static void startDailyFreeCourse(Context context, Course course, boolean dailyFree) {
        context.startActivity(intentFor(context, TAG_COURSE_DETAILS)
                .putExtra("params_course", JsonUtils.toJson(course))
                .putExtra("params_dailyfree", dailyFree));
    }

    /**
     * The session player for session position of the course, playing the audio at url for
     * minutes minutes (the same extras CourseDetailsAdapter puts).
     */
    public static void startSessionDetailsByTime(Context context, String courseId, int position, String url, int minutes) {
        context.startActivity(intentFor(context, TAG_SESSION_DETAILS)
                .putExtra("params_course_id", courseId)
                .putExtra("params_course_session_position", position)
                .putExtra("params_session_time_level_url", url)
                .putExtra("params_session_time", minutes));
    }

    /**
     * The sound player for the sound (as JSON in "params_sound").
     */
    public static void startSoundDetails(Context context, MeditationSound sound) {
        context.startActivity(intentFor(context, TAG_SOUND_DETAILS)
                .putExtra("params_sound", JsonUtils.toJson(sound)));
    }

    /**
     * The finish (share) screen after a session: course id, session position, the minutes played
     * as text, and the source screen.
     */
    public static void startShare(Context context, String courseId, int position, String minutes, String from) {
        context.startActivity(intentFor(context, TAG_SHARE)
                .putExtra("params_course_id", courseId)
                .putExtra("params_course_session_position", position)
                .putExtra("params_session_time", minutes)
                .putExtra("params_from", from));
    }
}
