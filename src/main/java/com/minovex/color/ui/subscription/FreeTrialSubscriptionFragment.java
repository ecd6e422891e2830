/*
 * Shows the free-trial yearly subscription offer and starts its purchase through BillingManager.
 * onCreate reads the entry source from the "params_from" argument and registers on the default
 * EventBus, and onDestroy undoes that, so onBillingSucceedEvent runs on the main thread only while
 * the fragment is alive. Close and continue taps log analytics with the source and performance
 * values from SubscriptionActivity. A successful purchase, or a close from the free-trial start
 * guide, marks the new-user guide done and opens MainActivity before the host activity finishes.
 * When the page becomes visible, a toast warns if no price is known for the trial product.
 */
package com.minovex.color.ui.subscription;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.billing.BillingManager;
import com.minovex.color.common.event.BillingSucceedEvent;
import com.minovex.color.common.ui.BaseFragment;
import com.minovex.color.ui.main.MainActivity;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.display.PreferenceUtils;
import com.minovex.color.utils.format.StringFormatUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FreeTrialSubscriptionFragment extends BaseFragment {

    private ViewGroup rootView;
    private String fromSource;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // fromSource stays null when there are no arguments. Every comparison puts the literal
            // first, so a null source just matches no branch.
            fromSource = getArguments().getString("params_from");
        }
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_free_trial, container, false);
        rootView.findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.close).setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("from", SubscriptionActivity.getFrom());
            bundle.putString("performance", SubscriptionActivity.getPerformance());
            // Logged before anything else, so the close is recorded even when the activity then
            // finishes.
            AnalyticsTracker.trackEventWithBundle("subscription_close_click", bundle);
            // Closing in the start guide marks the guide done and opens MainActivity, as the
            // China page does; elsewhere it only finishes.
            if ("start_guide_freetrial".equals(fromSource)) {
                PreferenceUtils.putBoolean2("key_new_user_guide", true);
                startActivity(new Intent(getActivity(), MainActivity.class));
            }
            // Runs on every close, whatever the source, after MainActivity has been started where
            // needed.
            getActivity().finish();
        });
        TextView title = rootView.findViewById(R.id.title);
        // Match the underline width to the title once it has been laid out
        title.post(() -> {
            View lineView = rootView.findViewById(R.id.line);
            // The cast requires the line view to sit in a RelativeLayout. It is done in the posted
            // runnable because the title's width is 0 until it is measured.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
            layoutParams.width = title.getWidth();
            lineView.setLayoutParams(layoutParams);
        });
        rootView.findViewById(R.id.next).setOnClickListener(view -> {
            // Builds "com.minovex.peace.yearly.freetrial", the same id whose price is checked in
            // setUserVisibleHint.
            String productId = "com.minovex.peace.yearly" + ".freetrial";
            Bundle params = new Bundle();
            params.putString("product", productId);
            params.putString("from", SubscriptionActivity.getFrom());
            params.putString("performance", SubscriptionActivity.getPerformance());
            AnalyticsTracker.trackEventWithBundle("subscription_continue_click", params);
            // The purchase result does not come back here. This fragment reacts only to a
            // BillingSucceedEvent on the EventBus.
            BillingManager.getInstance().purchase(getActivity(), productId);
        });
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingSucceedEvent(BillingSucceedEvent event) {
        // Success accepts both start-guide sources, while closing checks only
        // "start_guide_freetrial". A purchase started from "startGuide" therefore still sets the
        // guide flag and opens MainActivity.
        if ("startGuide".equals(fromSource) || "start_guide_freetrial".equals(fromSource)) {
            PreferenceUtils.putBoolean2("key_new_user_guide", true);
            startActivity(new Intent(getActivity(), MainActivity.class));
        }
        getActivity().finish();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the change to visible triggers the check. A blank trial price shows the default
        // billing error toast but does not disable the continue button.
        if (isVisibleToUser) {
            String defaultPrice = BillingManager.getInstance().getPrice("com.minovex.peace.yearly.freetrial");
            if (StringFormatUtils.isBlank(defaultPrice)) {
                Toast.makeText(App.appContext, R.string.error_billing_default, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no events reach a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Arguments should carry "params_from", which onCreate reads to choose the close and success
     * behaviour.
     */
    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new FreeTrialSubscriptionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "FreeTrial";
    }
}
