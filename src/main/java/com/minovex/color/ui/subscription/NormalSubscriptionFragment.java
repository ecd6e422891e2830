/*
 * Shows three subscription plans (monthly, yearly and lifetime) as cards with radio buttons and
 * buys the checked one through BillingManager. onCreateView fills each card through bindPlanCard,
 * which reads prices from BillingManager and shows "-" when a price is blank. For the yearly plan
 * it also shows a per-month price and a savings badge, and its radio is checked by default. On
 * channels other than Google only the bare layout is returned, with no prices, listeners or
 * checked plan. It stays registered on the EventBus from onCreate to onDestroy and finishes its
 * activity after a BillingSucceedEvent. It also logs close, continue and plan-change taps.
 */
package com.minovex.color.ui.subscription;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.billing.BillingManager;
import com.minovex.color.common.event.BillingSucceedEvent;
import com.minovex.color.common.ui.BaseFragment;
import com.minovex.color.ui.main.MainActivity;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.color.utils.display.DensityUtils;
import com.minovex.color.utils.display.PreferenceUtils;
import com.minovex.color.utils.format.StringFormatUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NormalSubscriptionFragment extends BaseFragment {

    private ViewGroup rootView;
    private String fromSource;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // fromSource stays null without arguments, which matches none of the "startGuide"
            // checks below.
            fromSource = getArguments().getString("params_from");
        }
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_normal_subscription, container, false);
        // Returning early skips card binding and every listener, so on these channels nothing on
        // the page responds and no plan is checked.
        if (!App.isGoogleChannel()) {
            return rootView;
        }
        // Each card id is tied to a radio id, and getSelectedProduct maps that radio id to a
        // product id, so a card, its price and its purchase product all follow the radio id.
        bindPlanCard(R.id.layout1, R.string.subscription_type_1, R.string.subscription_btn_text_1,
                R.id.radio1);
        bindPlanCard(R.id.layout2, R.string.subscription_type_2, R.string.subscription_btn_text_1,
                R.id.radio2);
        bindPlanCard(R.id.layout3, R.string.subscription_type_3, R.string.subscription_btn_text_3,
                R.id.radio3);
        rootView.findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.close).setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("from", SubscriptionActivity.getFrom());
            bundle.putString("performance", SubscriptionActivity.getPerformance());
            AnalyticsTracker.trackEventWithBundle("subscription_close_click", bundle);
            // Unlike a successful purchase, closing from "startGuide" opens MainActivity without
            // setting key_new_user_guide.
            if ("startGuide".equals(fromSource)) {
                startActivity(new Intent(getActivity(), MainActivity.class));
            }
            getActivity().finish();
        });
        rootView.findViewById(R.id.submit).setOnClickListener(view -> {
            // Null when no radio is checked, and passed unchanged to the analytics bundle and to
            // purchase.
            String productId = getSelectedProduct();
            Bundle params = new Bundle();
            params.putString("product", productId);
            params.putString("from", SubscriptionActivity.getFrom());
            params.putString("performance", SubscriptionActivity.getPerformance());
            AnalyticsTracker.trackEventWithBundle("subscription_continue_click", params);
            BillingManager.getInstance().purchase(getActivity(), productId);
        });
        RadioGroup radioGroup = rootView.findViewById(R.id.radioGroup);
        // This listener is attached after bindPlanCard has checked the yearly radio, so the
        // default selection logs no subscription_product_select event and only user changes do.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            String productId = getSelectedProduct();
            Bundle params = new Bundle();
            params.putString("product", productId);
            params.putString("from", SubscriptionActivity.getFrom());
            params.putString("performance", SubscriptionActivity.getPerformance());
            AnalyticsTracker.trackEventWithBundle("subscription_product_select", params);
        });
        // Logs once per view creation whether the trial product has a price, tagged with the
        // device model and OS release.
        String price = BillingManager.getInstance().getPrice("com.minovex.peace.yearly.freetrial");
        AnalyticsTracker.trackEventWithValues("subscription_get_price",
                StringFormatUtils.isBlank(price) ? "noPrice" : "havePrice",
                Build.MODEL + "_" + Build.VERSION.RELEASE);
        return rootView;
    }

    @Nullable
    private String getSelectedProduct() {
        String productId;
        RadioGroup radioGroup = rootView.findViewById(R.id.radioGroup);
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.radio1:
                productId = "com.minovex.peace.monthly";
                break;
            case R.id.radio2:
                productId = "com.minovex.peace.yearly";
                break;
            case R.id.radio3:
                productId = "com.minovex.peace.lifetime";
                break;
            default:
                productId = null;
                break;
        }
        return productId;
    }

    /**
     * Needs rootView already inflated, with each card inside a LinearLayout, since the margin code
     * casts its layout params. The radio id decides which product's price is shown and which
     * extras apply.
     */
    private void bindPlanCard(int layoutId, int titleId, int buttonTextId, int radioId) {
        CardView cardView = rootView.findViewById(layoutId);
        TextView title = cardView.findViewById(R.id.title);
        title.setText(titleId);
        TextView button = cardView.findViewById(R.id.button);
        button.setText(buttonTextId);
        RadioButton radioButton = rootView.findViewById(radioId);
        String defaultPrice;
        switch (radioId) {
            case R.id.radio1:
                defaultPrice = BillingManager.getInstance().getPrice("com.minovex.peace.monthly");
                if (StringFormatUtils.isBlank(defaultPrice)) {
                    defaultPrice = "-";
                }
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardView
                        .getLayoutParams();
                // The monthly card gets 15 dp on its left and 5 dp on its right, the mirror of the
                // lifetime card's margins.
                params.leftMargin = DensityUtils.dpToPx(getContext(), 15.0F);
                params.rightMargin = DensityUtils.dpToPx(getContext(), 5.0F);
                cardView.setLayoutParams(params);
                break;
            case R.id.radio2:
                defaultPrice = BillingManager.getInstance().getPrice("com.minovex.peace.yearly");
                if (!StringFormatUtils.isBlank(defaultPrice)) {
                    // The main price becomes the divideNumberByTwelve result of the yearly price.
                    // smallPrice shows the full yearly price inside the subscription_year_tip
                    // text.
                    defaultPrice = StringFormatUtils.divideNumberByTwelve(defaultPrice);
                    TextView smallPriceView = cardView.findViewById(R.id.smallPrice);
                    TextView saveTitleView = rootView.findViewById(R.id.saveTitle);
                    smallPriceView.setText(getString(R.string.subscription_year_tip,
                            BillingManager.getInstance().getPrice("com.minovex.peace.yearly")));
                    float monthPrice = StringFormatUtils
                            .parseFirstFloat(BillingManager.getInstance().getPrice("com.minovex.peace.monthly"));
                    float yearPrice = StringFormatUtils
                            .parseFirstFloat(BillingManager.getInstance().getPrice("com.minovex.peace.yearly"));
                    // Savings of the yearly plan compared with twelve monthly payments
                    float rate = yearPrice / (monthPrice * 12);
                    SpannableString spannableString = new SpannableString(
                            getString(R.string.subscription_save) + "\n"
                                    + Math.round(100 * (1 - rate)) + "%");
                    // The first four characters get SubSaveSmall, and everything from index 4 (the
                    // newline and the percentage) gets SubSaveBig.
                    spannableString
                            .setSpan(new TextAppearanceSpan(getContext(), R.style.SubSaveSmall), 0,
                                    4,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(
                            new TextAppearanceSpan(getContext(), R.style.SubSaveBig), 4,
                            spannableString.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    saveTitleView.setText(spannableString);
                    saveTitleView.setVisibility(View.VISIBLE);
                } else {
                    defaultPrice = "-";
                }
                // Checking yearly here makes it the default plan. Because this runs before the
                // group listener is set, the default fires no analytics event.
                radioButton.setChecked(true);
                break;
            case R.id.radio3:
                defaultPrice = BillingManager.getInstance().getPrice("com.minovex.peace.lifetime");
                if (StringFormatUtils.isBlank(defaultPrice)) {
                    defaultPrice = "-";
                }
                // The lifetime card gets 5 dp on the left and 15 dp on the right, mirroring the
                // monthly card.
                params = (LinearLayout.LayoutParams) cardView.getLayoutParams();
                params.leftMargin = DensityUtils.dpToPx(getContext(), 5.0F);
                params.rightMargin = DensityUtils.dpToPx(getContext(), 15.0F);
                cardView.setLayoutParams(params);
                break;
            default:
                defaultPrice = null;
                break;
        }
        TextView priceView1 = cardView.findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.price1);
        TextView priceView2 = cardView.findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.price2);
        TextView priceView3 = cardView.findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.price3);
        // A missing price goes only into the middle view. Otherwise splitNumberParts supplies
        // three pieces, shown in order in price1, price2 and price3.
        if ("-".equals(defaultPrice)) {
            priceView2.setText(defaultPrice);
        } else {
            String[] priceParts = StringFormatUtils.splitNumberParts(defaultPrice);
            priceView1.setText(priceParts[0]);
            priceView2.setText(priceParts[1]);
            priceView3.setText(priceParts[2]);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingSucceedEvent(BillingSucceedEvent event) {
        // Only the "startGuide" source sets the guide flag and opens MainActivity. Every source
        // then finishes the activity.
        if ("startGuide".equals(fromSource)) {
            PreferenceUtils.putBoolean2("key_new_user_guide", true);
            startActivity(new Intent(getActivity(), MainActivity.class));
        }
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The trial product's price is checked on each resume, except when the page was opened
        // from "startGuide". A blank price shows the default billing error toast.
        if (!"startGuide".equals(fromSource)) {
            String defaultPrice = BillingManager.getInstance().getPrice("com.minovex.peace.yearly.freetrial");
            if (StringFormatUtils.isBlank(defaultPrice)) {
                Toast.makeText(App.appContext, R.string.error_billing_default, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so billing events stop reaching this fragment
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Arguments should carry "params_from", which onCreate reads to choose the close and success
     * behaviour.
     */
    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new NormalSubscriptionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "Subscribe";
    }
}
