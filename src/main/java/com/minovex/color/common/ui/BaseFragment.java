package com.minovex.color.common.ui;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Toast;

import com.minovex.common.analyze.Analyze;

/**
 * Base of the app's fragments. onVisible and onInvisible report when a pager shows or hides the
 * page (the first page is shown before its view is created); pages that also count a resume call
 * onVisible from their own onResume. The host activity passes key presses to handleKeyDown.
 */
public class BaseFragment extends Fragment {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    /**
     * The page became visible to the user. Sends the screen view for getScreenName.
     */
    protected void onVisible() {
        String screenName = getScreenName();
        if (screenName != null) {
            Analyze.screenView(screenName);
        }
    }

    /**
     * The page is no longer visible to the user.
     */
    protected void onInvisible() {
    }

    /**
     * The name reported as a screen view when the page becomes visible; null sends none.
     */
    protected String getScreenName() {
        return null;
    }

    /**
     * Key presses forwarded by the host activity. Returns true when the page consumed the key.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Shows a short toast with the message.
     */
    protected void showMessage(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
