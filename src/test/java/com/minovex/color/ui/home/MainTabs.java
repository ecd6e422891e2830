package com.minovex.color.ui.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.minovex.color.Device;
import com.minovex.color.R;
import com.minovex.color.ui.main.MainActivity;
import com.minovex.color.utils.display.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The main screen as the content-tab tests drive it: open it, pick a tab, read what a page shows. */
public final class MainTabs {
    private MainTabs() {
    }

    /** Opens the main screen on Wi-Fi, with the launch country stored as the splash stores it. */
    public static ActivityController<MainActivity> open() {
        Device.onWifi();
        PreferenceUtils.putString("key_last_country", Locale.getDefault().getCountry());
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Selects a bottom tab, as a tap on it does. */
    public static void select(MainActivity main, int tab) {
        ((AHBottomNavigation) main.findViewById(R.id.tabLayout)).setCurrentItem(tab);
        ShadowLooper.idleMainLooper();
    }

    /** The attached page of that type (child fragments included). */
    public static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        List<Fragment> all = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (type.isInstance(f)) return type.cast(f);
            all.addAll(f.getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Runs the main thread until the view shows each text (within 30 s), and returns the texts it shows. */
    public static List<String> waitForTexts(View root, String... expected) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            List<String> shown = texts(root);
            boolean all = true;
            for (String e : expected) all &= shown.contains(e);
            if (all) return shown;
            if (System.currentTimeMillis() > end) fail("not shown: " + String.join(", ", expected) + " in " + shown);
            pause();
        }
    }

    /** Taps the row or card that shows the text: the nearest view up from it that has a click listener. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The visible TextView under root that shows the text. */
    public static TextView find(View root, String text) {
        for (View v : views(root)) {
            if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) return (TextView) v;
        }
        throw new AssertionError("not shown: " + text);
    }

    /** Runs the main thread until an activity of that class is started (within 30 s), and returns its intent. */
    public static Intent waitForStart(Class<?> activity) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && activity.getName().equals(next.getComponent().getClassName())) return next;
            if (next == null && System.currentTimeMillis() > end) fail("not started: " + activity.getSimpleName());
            pause();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the visible TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (View v : views(root)) {
            if (v instanceof TextView) out.add(((TextView) v).getText().toString().trim());
        }
        return out;
    }

    private static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return out;
        out.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }
}
