/*
 * Shows a purchase screen with three billing products: a lifetime product, a monthly product with
 * a trial and a yearly product with a trial. Once the view exists it fills the price texts from
 * BillingManager and wires the close control and the three product rows to onClick. A row click
 * logs analytics and starts a purchase through BillingManager with the host activity. Success
 * comes back as a BillingSucceedEvent on the EventBus, which the fragment registers for in
 * onCreate and unregisters from in onDestroy. The "params_from" argument decides how the screen
 * exits, either by finishing the activity alone or by first setting the new-user guide flag and
 * opening MainActivity.
 */
package com.minovex.color.ui.subscription

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.minovex.color.R
import com.minovex.color.common.billing.BillingManager
import com.minovex.color.common.event.BillingSucceedEvent
import com.minovex.color.common.ui.BaseFragment
import com.minovex.color.ui.main.MainActivity
import com.minovex.color.utils.analytics.AnalyticsTracker
import com.minovex.color.utils.display.PreferenceUtils
import com.minovex.color.utils.format.StringFormatUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FreeTrialSubscriptionFragmentNew : BaseFragment(), View.OnClickListener {
    private var rootView: ViewGroup? = null
    /**
     * Read once in onCreate; stays null without arguments, and then every exit path only finishes
     * the activity.
     */
    private var from: String? = null
    // Views of fragment_free_trial_new, looked up by id; the four texts may be absent.
    private val close: View get() = view!!.findViewById(R.id.close)!!
    private val layout_btn1: View get() = view!!.findViewById(R.id.layout_btn1)!!
    private val layout_btn2: View get() = view!!.findViewById(R.id.layout_btn2)!!
    private val layout_btn3: View get() = view!!.findViewById(R.id.layout_btn3)!!
    private val tv_btn1_desc: TextView? get() = view?.findViewById(R.id.tv_btn1_desc)
    private val tv_btn2_desc: TextView? get() = view?.findViewById(R.id.tv_btn2_desc)
    private val free_trial_dec: TextView? get() = view?.findViewById(R.id.free_trial_dec)
    private val tv_restore_desc: TextView? get() = view?.findViewById(R.id.tv_restore_desc)

    companion object Companion {
        // The bundle becomes the fragment's arguments, so onCreate can read "params_from" from it,
        // including after the fragment is recreated.
        fun newInstance(bundle: Bundle?): Fragment {
            val fragment = FreeTrialSubscriptionFragmentNew()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getScreenName(): String {
        return "FreeTrialNew"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            from = arguments!!.getString("params_from")
        }
        // Registration lasts from onCreate to onDestroy, not just while the view exists, so the
        // event can arrive after onDestroyView; the handler touches no views.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_free_trial_new, container, false) as ViewGroup
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updatePrices()
        close.setOnClickListener(this)
        layout_btn1.setOnClickListener(this)
        layout_btn2.setOnClickListener(this)
        layout_btn3.setOnClickListener(this)
    }

    /**
     * Delivered on the main thread. Only "startGuide" opens MainActivity here, whereas
     * finishWithGuide also does so for "push"; the activity!! throws if the fragment is detached
     * when the event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBillingSucceedEvent(event: BillingSucceedEvent) {
        if ("startGuide" == from) {
            PreferenceUtils.putBoolean2("key_new_user_guide", true)
            startActivity(Intent(activity, MainActivity::class.java))
        }
        activity!!.finish()
    }

    private fun updatePrices() {
        // A price that StringFormatUtils reports as blank is shown as "-", so a product whose
        // price has not loaded displays a dash in its format string rather than an empty slot.
        val freeTrialPrice = BillingManager.getInstance().getPrice("com.minovex.peace.lifetime")
        val freeTrialDescTv = tv_btn1_desc
        // A view lookup can return null, so each text is set only when its view exists.
        if (freeTrialDescTv != null) {
            freeTrialDescTv.text = String.format(resources.getString(R.string.free_trial_btn1_desc), if (StringFormatUtils.isBlank(freeTrialPrice)) "-" else freeTrialPrice)
        }

        val monthlyPrice = BillingManager.getInstance().getPrice("com.minovex.peace.monthly.3daystrial")
        val monthlyDescTv = tv_btn2_desc
        if (monthlyDescTv != null) {
            monthlyDescTv.text = String.format(resources.getString(R.string.free_trial_btn2_desc), if (StringFormatUtils.isBlank(monthlyPrice)) "-" else monthlyPrice)
        }

        val yearlyPrice = BillingManager.getInstance().getPrice("com.minovex.peace.yearly.freetrial")
        val yearlyDescTv = free_trial_dec
        if (yearlyDescTv != null) {
            yearlyDescTv.text = String.format(resources.getString(R.string.free_trial_dec), if (StringFormatUtils.isBlank(yearlyPrice)) "-" else yearlyPrice)
        }
        // The restore text is formatted with the yearly product's price, not a price of its own.
        val restoreTv = tv_restore_desc
        if (restoreTv != null) {
            restoreTv.text = String.format(resources.getString(R.string.free_trial_restore_desc), if (StringFormatUtils.isBlank(yearlyPrice)) "-" else yearlyPrice)
        }

    }

    /**
     * Any from value other than "push" or "startGuide", null included, just finishes the activity
     * through a safe call; those two values set the guide flag and open MainActivity first.
     */
    private fun finishWithGuide() {
        if ("push" != from && "startGuide" != from) {
            activity?.finish()
            return
        } else {
            PreferenceUtils.putBoolean2("key_new_user_guide", true)
            startActivity(Intent(activity, MainActivity::class.java))
            activity!!.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * All four ids reach this method because onViewCreated registers this fragment as their
     * listener; each analytics bundle takes from and performance from SubscriptionActivity.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.close -> {
                val bundle = Bundle()
                bundle.putString("from", SubscriptionActivity.getFrom())
                bundle.putString("performance", SubscriptionActivity.getPerformance())
                AnalyticsTracker.trackEventWithBundle("subscription_close_click", bundle)
                finishWithGuide()
            }

            R.id.layout_btn1 -> {
                trackProductSelect("com.minovex.peace.lifetime")
                BillingManager.getInstance().purchase(activity, "com.minovex.peace.lifetime")
            }

            R.id.layout_btn2 -> {
                trackProductSelect("com.minovex.peace.monthly.3daystrial")
                BillingManager.getInstance().purchase(activity, "com.minovex.peace.monthly.3daystrial")
            }

            R.id.layout_btn3 -> {
                // Here the purchase is started before the analytics events are logged, the reverse
                // of the other two rows.
                BillingManager.getInstance().purchase(activity, "com.minovex.peace.yearly.freetrial")
                trackProductSelect("com.minovex.peace.yearly.freetrial")
            }
        }

    }

    /**
     * The same bundle is sent under two event names, so each row click counts once as a selection
     * and once as a continue click.
     */
    private fun trackProductSelect(product: String) {
        val bundle = Bundle()
        bundle.putString("product", product)
        bundle.putString("from", SubscriptionActivity.getFrom())
        bundle.putString("performance", SubscriptionActivity.getPerformance())
        AnalyticsTracker.trackEventWithBundle("subscription_product_select", bundle)
        AnalyticsTracker.trackEventWithBundle("subscription_continue_click", bundle)
    }
}
