package com.minovex.color.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.minovex.color.ui.setting.MoreInfoFragment;
import com.minovex.color.ui.setting.ReminderSettingFragment;
import com.minovex.color.ui.setting.SettingFragment;
import com.minovex.color.ui.welcome.ReminderFragment;

/**
 * Host of the second-level pages (settings, the hidden diagnostics page, reminder settings and the
 * reminder offer), chosen by the "fragment_tag" extra. Key presses go to the page's handleKeyDown.
 */
public class SecondLevelActivity extends BaseActivity {
    private static final String EXTRA_FRAGMENT_TAG = "fragment_tag";
    private static final String TAG_SETTINGS = "fragment_settings";
    private static final String TAG_DEV_MODE = "fragment_dev_mode";
    private static final String TAG_REMINDER_SETTING = "fragment_reminder_setting";
    private static final String TAG_REMINDER = "fragment_reminder";

    private String fragmentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentTag = getIntent().getStringExtra(EXTRA_FRAGMENT_TAG);
        // Only a fresh launch adds the page; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment(fragmentTag);
            if (fragment == null) {
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment, fragmentTag)
                    .commit();
        }
    }

    private static Fragment createFragment(String tag) {
        if (tag == null) {
            return null;
        }
        switch (tag) {
            case TAG_SETTINGS:
                return SettingFragment.newInstance();
            case TAG_DEV_MODE:
                return MoreInfoFragment.newInstance();
            case TAG_REMINDER_SETTING:
                return ReminderSettingFragment.Companion.newInstance();
            case TAG_REMINDER:
                return ReminderFragment.Companion.newInstance();
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        boolean handled = fragment instanceof BaseFragment && ((BaseFragment) fragment).handleKeyDown(keyCode, event);
        return handled || super.onKeyDown(keyCode, event);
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
