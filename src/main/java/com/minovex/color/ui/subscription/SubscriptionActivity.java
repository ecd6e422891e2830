/*
 * Hosts one subscription page fragment, chosen by a tag, and offers static entry points that
 * decide which page to open. start checks the market and A/B test values to reach startChina,
 * startNormal, startFreeTrial or startFreeTrialNew. Each of these puts the tag and source into the
 * intent, launches this activity and logs subscription_show through trackShow. onCreate takes the
 * tag from the extra or from the launch URI host, and createFragment maps it to a fragment.
 * Activity results, configuration changes and key presses are passed on to the hosted fragments.
 */
package com.minovex.color.ui.subscription;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.minovex.abtest.ABTestManager;
import com.minovex.color.AppConfig;
import com.minovex.color.R;
import com.minovex.color.common.ui.BaseActivity;
import com.minovex.color.common.ui.BaseFragment;
import com.minovex.color.utils.analytics.AnalyticsTracker;

import java.util.List;

public class SubscriptionActivity extends BaseActivity {
	private String fragmentTag;
	/**
	 * These fields are static, so the values from the latest trackShow or trackShowFrom are shared
	 * across the process and outlive any one activity. They stay null until the first call.
	 */
	private static String from;
	private static String performance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription);
		Intent intent = getIntent();
		// The start methods supply the tag as an extra. A launch by URI supplies it as the URI
		// host instead.
		fragmentTag = intent.getStringExtra("fragment_tag");

		if (fragmentTag == null) {
			// getData can be null when the activity is launched without a URI. The resulting
			// exception is caught here and leaves the tag null.
			try {
				fragmentTag = getIntent().getData().getHost();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (fragmentTag == null) {
				// With no tag there is no page to show, so the activity closes before showFragment
				// can switch on a null string.
				finish();
				return;
			}
		}
		showFragment(savedInstanceState, intent);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		// Every result is forwarded to each attached fragment, so whichever fragment started the
		// other activity receives it. Null entries in the list are skipped.
		for (int i = 0, size = fragments.size(); i < size; i++) {
			Fragment fragment = fragments.get(i);
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}


	private void showFragment(Bundle savedInstanceState, Intent intent) {
		// Only a fresh start creates the fragment. After recreation the fragment manager has
		// already restored it, so the first restored fragment is shown again rather than replaced.
		if (savedInstanceState == null || savedInstanceState.isEmpty()) {
			Fragment fragment = createFragment(intent);
			if (fragment == null) {
				return;
			}
			// The fragment is tagged in the manager with its class name.
			getSupportFragmentManager().beginTransaction()
																 .replace(R.id.root_framelayout, fragment, fragment.getClass()
																																									 .getName())
																 .commit();
		} else {
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			if (fragments != null && fragments.size() > 0) {
				getSupportFragmentManager().beginTransaction().show(fragments.get(0)).commit();
			}
		}
	}

	private Fragment createFragment(Intent intent) {
		Fragment fragment = null;
		// fragmentTag is non-null here because onCreate returns early when it is null. A tag
		// matching no case leaves fragment null, and then showFragment adds nothing.
		switch (fragmentTag) {
			case "fragment_normal_china": {
				fragment = ChinaSubscriptionFragment.Factory.newInstance(intent.getExtras());
				break;
			}
			case "fragment_normal": {
				fragment = NormalSubscriptionFragment.newInstance(intent.getExtras());
				break;
			}
			case "fragment_free_trial": {
				fragment = FreeTrialSubscriptionFragment.newInstance(intent.getExtras());
				break;
			}
			case "fragment_free_trial_new": {
				fragment = FreeTrialSubscriptionFragmentNew.Companion.newInstance(intent.getExtras());
				break;
			}
		}
		return fragment;
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only BaseFragment instances receive the new configuration.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof BaseFragment) {
					fragment.onConfigurationChanged(newConfig);
				}
			}
		}
	}

	/**
	 * Picks the subscription page from the market and the A/B test group.
	 */
	public static void start(Context context, String from) {
		// The china market skips both A/B experiments.
		if (AppConfig.MARKET.equals("china")) {
			startChina(context, from);
			return;
		}
		// Category and key share the name. Without that experiment the value is null, which falls
		// through to startNormal.
		String abtest = ABTestManager.getInstance().getStringValue("SubscribeTestGroup", "SubscribeTestGroup");
		// The value "preferFreeTrial" leads to startWithAbTest, which reads a second experiment.
		// Any other value, null included, opens the normal page.
		if ("preferFreeTrial".equals(abtest)) {
			startWithAbTest(context, from);
		} else {
			startNormal(context, from);
		}
	}

	public static void startChina(Context context, String from) {
		Intent intent = new Intent(context, SubscriptionActivity.class);
		intent.putExtra("fragment_tag", "fragment_normal_china");
		intent.putExtra("params_from", from);
		context.startActivity(intent);
		// "cn_iap" is stored as the performance label and logged with the source.
		trackShow(from, "cn_iap");
	}

	public static void startWithAbTest(Context context, String from) {
		// Each public start method repeats the market check, so a caller that bypasses start still
		// gets the china page in that market.
		if (AppConfig.MARKET.equals("china")) {
			startChina(context, from);
			return;
		}
		String abtest = ABTestManager.getInstance().getStringValue("FreeTrialTestGroup", "FreeTrialTestGroup");
		// Only "freeTrialWithOtherIAPs" selects the newer free-trial page. Any other value, null
		// included, selects the older one.
		if ("freeTrialWithOtherIAPs".equals(abtest)) {
			startFreeTrialNew(context, from);
		} else {
			startFreeTrial(context, from);
		}
	}

	public static void startNormal(Context context, String from) {
		if (AppConfig.MARKET.equals("china")) {
			startChina(context, from);
			return;
		}
		Intent intent = new Intent(context, SubscriptionActivity.class);
		intent.putExtra("fragment_tag", "fragment_normal");
		intent.putExtra("params_from", from);
		context.startActivity(intent);
		trackShow(from, "initial_IAP");
	}

	public static void startFreeTrial(Context context, String from) {
		if (AppConfig.MARKET.equals("china")) {
			startChina(context, from);
			return;
		}
		Intent intent = new Intent(context, SubscriptionActivity.class);
		intent.putExtra("fragment_tag", "fragment_free_trial");
		intent.putExtra("params_from", from);
		context.startActivity(intent);
		trackShow(from, "intial");
	}

	public static void startFreeTrialNew(Context context, String from) {
		if (AppConfig.MARKET.equals("china")) {
			startChina(context, from);
			return;
		}
		Intent intent = new Intent(context, SubscriptionActivity.class);
		intent.putExtra("fragment_tag", "fragment_free_trial_new");
		intent.putExtra("params_from", from);
		context.startActivity(intent);
		trackShow(from, "3_bar");
	}

	@NonNull
	public static String getFrom() {
		// Returns an empty string instead of null before any tracking call, which keeps the
		// @NonNull contract.
		if (SubscriptionActivity.from == null) {
			return "";
		}
		return from;
	}

	@NonNull
	public static String getPerformance() {
		if (SubscriptionActivity.performance == null) {
			return "";
		}
		return performance;
	}

	/**
	 * The source and label are stored before logging, so getFrom and getPerformance report the
	 * page shown most recently.
	 */
	public static void trackShow(String from, String performance) {
		SubscriptionActivity.from = from;
		SubscriptionActivity.performance = performance;
		Bundle bundle = new Bundle();
		bundle.putString("from", from);
		bundle.putString("performance", performance);
		AnalyticsTracker.trackEventWithBundle("subscription_show", bundle);
	}

	/**
	 * Only the source is updated. performance keeps whatever the last trackShow set, and the
	 * logged bundle has no performance key.
	 */
	public static void trackShowFrom(String from) {
		SubscriptionActivity.from = from;
		Bundle bundle = new Bundle();
		bundle.putString("from", from);
		AnalyticsTracker.trackEventWithBundle("subscription_show", bundle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			// the result of the last BaseFragment decides
			for (Fragment fragment : fragments) {
				if (fragment instanceof BaseFragment) {
					handle = ((BaseFragment) fragment).handleKeyDown(keyCode, event);
				}
			}
		}
		// A true result from the last BaseFragment ends handling here. Otherwise the activity's
		// default key handling runs.
		return handle || super.onKeyDown(keyCode, event);
	}
}
