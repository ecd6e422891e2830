/*
 * Launch screen. It starts the network config fetch, the version migration and SKU loading, fades
 * in the logo, records launch analytics and the device country. After 2.5 seconds it opens either
 * the guide or the main screen and finishes. The delayed navigation is posted to a Handler owned
 * by the activity, which onDestroy clears. Back presses are swallowed, so the user waits for that
 * navigation.
 */
package com.minovex.color.ui.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.minovex.color.AppConfig;
import com.minovex.color.R;
import com.minovex.color.common.model.config.NetworkConfigManager;
import com.minovex.color.common.ui.BaseActivity;
import com.minovex.color.common.ui.FullActivity;
import com.minovex.color.model.user.User;
import com.minovex.color.ui.main.MainActivity;
import com.minovex.color.ui.setting.RatingPromptHelper;
import com.minovex.color.ui.subscription.SubscriptionPayHelper;
import com.minovex.color.utils.display.PreferenceUtils;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.analytics.MigrationHelper;
import com.minovex.common.analyze.Analyze;

import java.util.Locale;

public class SplashActivity extends BaseActivity {

    /**
     * Created on the main thread along with the activity, so navigateNext runs there.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Analyze.appLaunch();

        new NetworkConfigManager().getNetworkConfig();
        MigrationHelper.runVersionMigration();

        SubscriptionPayHelper.INSTANCE.loadSkus();
        // Navigation fires at 2500 ms. The logo fade starts at 500 ms and lasts 1000 ms, so it
        // ends at 1500 ms, before navigation.
        handler.postDelayed(this::navigateNext, 2500L);
        findViewById(R.id.logo).animate().setStartDelay(500L).alpha(1.0f).setDuration(1000L).start();

        AnalyticsTracker.trackEvent("splash_pv");
        AnalyticsTracker.trackEvent("splash_uv");
        AnalyticsTracker.trackEventWithValues("splash_channel", "channel", AppConfig.CHANNEL);

        // Counts this launch toward the rating prompt.
        RatingPromptHelper.incrementRateLaunchTimes();

        // 记录上次启动app使用的国家码
        PreferenceUtils.putString("key_last_country", Locale.getDefault().getCountry());
    }

    private void navigateNext() {
        // VIP users always go straight to the main screen. Other users see the guide while
        // "key_new_user_guide" is false or absent.
        if (User.isVipUser()) { //vip
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
        } else {
            //如果没看过引导页，进引导页
            if (!PreferenceUtils.getBoolean2("key_new_user_guide", false)) {
                FullActivity.startGuide(SplashActivity.this);
            } else {
                //普通老用户
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
            }
        }
        // Finishing takes the splash off the back stack, so back from the next screen does not
        // return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash destroyed before the delay does not navigate; one created in its place does.
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back means the splash cannot be left before the delayed navigation runs.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }


}
