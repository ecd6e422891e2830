/*
 * Shows one of four pages inside a single activity: each public start method sends a tag string in
 * the launching intent under EXTRA_FRAGMENT_TAG, and createFragment later turns that tag back into
 * a new fragment. The tag constants are the only link between the two sides, so adding a page
 * needs a constant, a case here and a start method.
 */
package com.minovex.color.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.minovex.color.ui.setting.MoreInfoFragment;
import com.minovex.color.ui.setting.ReminderSettingFragment;
import com.minovex.color.ui.setting.SettingFragment;
import com.minovex.color.ui.welcome.ReminderFragment;

/**
 * Host of the second-level pages (settings, the hidden diagnostics page, reminder settings and the
 * reminder offer), chosen by the "fragment_tag" extra and hosted as FullActivity hosts its pages.
 */
public class SecondLevelActivity extends FullActivity {
    /**
     * Values written into the intent extra; each must equal exactly one case label in
     * createFragment.
     */
    private static final String TAG_SETTINGS = "fragment_settings";
    private static final String TAG_DEV_MODE = "fragment_dev_mode";
    private static final String TAG_REMINDER_SETTING = "fragment_reminder_setting";
    private static final String TAG_REMINDER = "fragment_reminder";

    @Override
    protected Fragment createFragment(String tag, Bundle args) {
        // A launch without the extra gives a null tag, and returning early keeps the string switch
        // from throwing on null.
        if (tag == null) {
            return null;
        }
        switch (tag) {
            case TAG_SETTINGS:
                return SettingFragment.newInstance();
            case TAG_DEV_MODE:
                return MoreInfoFragment.newInstance();
            case TAG_REMINDER_SETTING:
                // These two factories sit in a Kotlin companion object, hence the Companion
                // access.
                return ReminderSettingFragment.Companion.newInstance();
            case TAG_REMINDER:
                return ReminderFragment.Companion.newInstance();
        }
        // Any tag not listed above also gives null.
        return null;
    }

    private static void start(Activity activity, String tag) {
        Intent intent = new Intent(activity, SecondLevelActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_TAG, tag);
        activity.startActivity(intent);
    }

    public static void startSettings(Activity activity) {
        start(activity, TAG_SETTINGS);
    }

    /**
     * The hidden diagnostics page (MoreInfoFragment).
     */
    public static void startDevMode(Activity activity) {
        start(activity, TAG_DEV_MODE);
    }

    public static void startReminder(Activity activity) {
        start(activity, TAG_REMINDER_SETTING);
    }

    /**
     * The reminder offer shown after a finished session (ReminderFragment).
     */
    public static void startReminderDialog(Activity activity) {
        start(activity, TAG_REMINDER);
    }
}
