package com.minovex.color.common.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.minovex.color.utils.display.ActivityUtils;

/**
 * Base of the app's activities: resources in the locale chosen through LocaleHelper, and portrait
 * orientation on phones (MainActivity unlocks it again when it is destroyed).
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.lockPortrait(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.fixInputMethodLeak(this);
    }
}
