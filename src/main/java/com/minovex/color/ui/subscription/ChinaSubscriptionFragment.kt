/*
 * Shows a paid-subscription screen with three price tiles (monthly, yearly, lifetime), an
 * auto-renew checkbox, two horizontal sample lists and a pay button. Products come from
 * SubscriptionPayHelper when the view is built; if the list is empty the content stays hidden, and
 * a SubscriptionUpdateEvent checks it again. Tapping a tile or the checkbox sets productId, which
 * is the id handed to SubscriptionPayHelper.pay, and productType, which is the label sent with
 * every analytics event. Paying needs a login: the button starts WeChat sign-in first, and
 * EventBus events for login and billing change the button text or finish the activity.
 */
package com.minovex.color.ui.subscription

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.minovex.color.App
import com.minovex.color.R
import com.minovex.color.common.event.BillingSucceedEvent
import com.minovex.color.common.event.SubscriptionUpdateEvent
import com.minovex.color.common.event.UserInfoChangedEvent
import com.minovex.color.common.ui.BaseLoadDataFragment
import com.minovex.color.model.course.Course
import com.minovex.color.model.subscription.ProductModel
import com.minovex.color.model.user.User
import com.minovex.color.model.user.UserProxy
import com.minovex.color.ui.main.MainActivity
import com.minovex.color.ui.me.WechatLogin
import com.minovex.color.utils.analytics.AnalyticsTracker
import com.minovex.color.utils.analytics.NetworkUtils
import com.minovex.color.utils.display.ActivityUtils
import com.minovex.color.utils.display.JsonUtils
import com.minovex.color.utils.display.PreferenceUtils
import com.minovex.color.utils.display.ScreenUtils
import com.minovex.color.utils.io.AssetReader
import com.umeng.analytics.MobclickAgent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChinaSubscriptionFragment : BaseLoadDataFragment(), View.OnClickListener {
    /**
     * Launch source read from the arguments. The values "startGuide", "start_guide_freetrial" and
     * "push" change where the user lands after billing or closing.
     */
    private var from: String? = null
    /**
     * Id charged on payment: the discount variant's id while the checkbox is selected, otherwise
     * the base product's id.
     */
    private var productId: String? = null
    /**
     * Read by position: index 0 backs the monthly tile, 1 the yearly tile and 2 the lifetime tile,
     * so drawing prices needs at least three entries.
     */
    private var products: ArrayList<ProductModel>? = null
    /**
     * Analytics label for the chosen product, sent with select, continue, close and purchase
     * events.
     */
    private var productType = "monthly_once"
    // Views of fragment_subscription_china, looked up by id.
    private val mScrollView: View get() = view!!.findViewById(R.id.mScrollView)!!
    /**
     * Each getter runs view!!.findViewById on every access, so these properties throw if read
     * while the fragment has no view.
     */
    private val layout_btn: TextView get() = view!!.findViewById(R.id.layout_btn)!!
    private val layout_price: View get() = view!!.findViewById(R.id.layout_price)!!
    private val layout_price1: View get() = view!!.findViewById(R.id.layout_price1)!!
    private val layout_price2: View get() = view!!.findViewById(R.id.layout_price2)!!
    private val layout_price3: View get() = view!!.findViewById(R.id.layout_price3)!!
    private val layout_price1_window: View get() = view!!.findViewById(R.id.layout_price1_window)!!
    private val layout_price2_window: View get() = view!!.findViewById(R.id.layout_price2_window)!!
    private val layout_price3_window: View get() = view!!.findViewById(R.id.layout_price3_window)!!
    private val img_checkbox: View get() = view!!.findViewById(R.id.img_checkbox)!!
    private val close: View get() = view!!.findViewById(R.id.close)!!
    private val layou_aotu_subscription: View get() = view!!.findViewById(R.id.layou_aotu_subscription)!!
    private val recyclerView1: RecyclerView get() = view!!.findViewById(R.id.recyclerView1)!!
    private val recyclerView2: RecyclerView get() = view!!.findViewById(R.id.recyclerView2)!!
    private val price1_title: TextView get() = view!!.findViewById(R.id.price1_title)!!
    private val price2_title: TextView get() = view!!.findViewById(R.id.price2_title)!!
    private val price3_title: TextView get() = view!!.findViewById(R.id.price3_title)!!
    private val price1: TextView get() = view!!.findViewById(R.id.price1)!!
    private val price2: TextView get() = view!!.findViewById(R.id.price2)!!
    private val price3: TextView get() = view!!.findViewById(R.id.price3)!!
    private val price1_last: TextView get() = view!!.findViewById(R.id.price1_last)!!
    private val price2_last: TextView get() = view!!.findViewById(R.id.price2_last)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key matches the one newInstance callers put in the bundle; without arguments, from
        // stays null and none of the guide or push branches apply.
        arguments?.run { from = getString(Factory.PARAM_FROM) }
        // Must happen before any event is posted, and it pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(localizeContext(context))
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?): View {
        // Inflated with attachToRoot false, and stored in rootView for the base class, which
        // attaches it itself.
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.fragment_subscription_china, container, false) as ViewGroup
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // initViews has just read the helper's list. For example, if the list is null or empty,
        // the size counts as 0, so the page is hidden and loading ends with true; otherwise it
        // ends with false.
        if (products?.size ?: 0 == 0) {
            mScrollView.visibility = View.INVISIBLE
            layout_btn.visibility = View.INVISIBLE
            finishLoading(true)
        } else {
            finishLoading(false)
        }
    }

    override fun onLoadData(refresh: Boolean) {
        super.onLoadData(refresh)
        // Nothing is read back here; the fragment reacts to new products only through
        // onSkuSucceedEvent.
        SubscriptionPayHelper.loadSkus()
    }

    private fun initViews() {
        // Keeps the helper's list reference; it is not read again in later events.
        products = SubscriptionPayHelper.products

        val screenWidth = ScreenUtils.getScreenWidth(activity)

        val params = layout_price.layoutParams
        // Keeps the price strip at a 144:375 ratio to the screen width. For example, a 1080 px
        // wide screen gives 1080 * 144 / 375 = 414 px after integer division.
        params.height = screenWidth * 144 / 375
        layout_price.layoutParams = params

        initSampleLists()

        layout_btn.text = if (UserProxy.getInstance().isLogin) getString(R.string.pay_now) else getString(R.string.login_pay_now)
        layout_price1.setOnClickListener(this)
        layout_price2.setOnClickListener(this)
        layout_price3.setOnClickListener(this)

        img_checkbox.setOnClickListener(this)
        close.setOnClickListener(this)
        layout_btn.setOnClickListener(this)
        layou_aotu_subscription.setOnClickListener(this)
        img_checkbox.isSelected = true
        layout_price1_window.isSelected = true
        layout_price2_window.isSelected = false
        layout_price3_window.isSelected = false
        price1_last.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        price2_last.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        // Final start state: checkbox unselected and the monthly tile selected, so struck-through
        // prices are hidden and productType "monthly_once" matches the base id of products[0].
        img_checkbox.isSelected = false
        setLastPricesVisible(img_checkbox.isSelected)

        if (products!!.size > 0) {
            productId = (if (img_checkbox.isSelected) products!![0].discount else products!![0]).id
            if (img_checkbox.isSelected) {
                updateDiscountPrices()
            } else {
                updatePriceTexts()
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBillingSucceedEvent(event: BillingSucceedEvent) {
        Log.e("wechat", "BillingSucceedEvent")
        // Reports whatever productType was last chosen, which may differ from the checkbox's
        // current state.
        logPurchaseFinished(productType)

        // For guide launches, the guide is marked done and MainActivity is opened before
        // finishing, so the user is not left on an empty task.
        if ("startGuide" == from || "start_guide_freetrial" == from) {
            PreferenceUtils.putBoolean2("key_new_user_guide", true)
            startActivity(Intent(activity, MainActivity::class.java))
        }
        activity!!.finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSucceedEvent(event: UserInfoChangedEvent) {
        Log.e("wechat", "onLoginSucceedEvent")
        // Set for every UserInfoChangedEvent; the user still has to tap again to pay.
        layout_btn.text = getString(R.string.pay_now)
        //登录成功后，如果是会员，则将页面finish掉
        if (User.isVipUser()) {
            activity!!.finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSkuSucceedEvent(event: SubscriptionUpdateEvent) {
        // Restores the views hidden in onViewCreated once products are present; the first tile's
        // product is charged until another is tapped.
        if (products?.size ?: 0 == 0) {
            mScrollView.visibility = View.INVISIBLE
            layout_btn.visibility = View.INVISIBLE
            finishLoading(true)
        } else {
            finishLoading(false)
            mScrollView.visibility = View.VISIBLE
            layout_btn.visibility = View.VISIBLE
            // A product the user already picked is kept; only an unset id falls back to the first
            // tile.
            if (productId == null) {
                productId = (if (img_checkbox.isSelected) products!![0].discount else products!![0]).id
            }
            if (img_checkbox.isSelected) updateDiscountPrices() else updatePriceTexts()
        }
    }

    private fun handleClose() {
        // Unlike the billing path, this branch matches "push" rather than "startGuide" before
        // marking the guide done and opening MainActivity.
        if ("push" == from || "start_guide_freetrial" == from) {
            PreferenceUtils.putBoolean2("key_new_user_guide", true)
            startActivity(Intent(activity, MainActivity::class.java))
            activity!!.finish()
        } else {
            activity?.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initSampleLists() {
        val slideLayoutManager = LinearLayoutManager(activity)
        slideLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        val slideLayoutManager2 = LinearLayoutManager(activity)
        slideLayoutManager2.orientation = LinearLayoutManager.HORIZONTAL

        // Both sample lists come from bundled JSON assets; the !! on the parsed arrays throws if
        // either file fails to parse.
        val json1 = AssetReader.readAssetProcessed(context, "subscription_sample.json")
        val samples1 = JsonUtils.fromJson(json1, Array<Course>::class.java)
        val json2 = AssetReader.readAssetProcessed(context, "subscription_sample2.json")
        val samples2 = JsonUtils.fromJson(json2, Array<Course>::class.java)
        val adapter1 = SubscriptionSampleAdapter(activity!!, samples1!!)
        val adapter2 = SubscriptionSampleAdapter(activity!!, samples2!!)
        recyclerView1.layoutManager = slideLayoutManager
        recyclerView2.layoutManager = slideLayoutManager2
        recyclerView1.isFocusable = false
        recyclerView2.isFocusable = false
        recyclerView1.adapter = adapter1
        recyclerView2.adapter = adapter2
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.close -> {
                handleClose()
                // Logged after handleClose, which may already have called finish on the activity.
                logCloseClick(productType)
            }

            R.id.img_checkbox, R.id.layou_aotu_subscription -> {
                // For example, with the yearly tile selected, turning the box on gives index 1 and
                // charges products[1].discount. With the lifetime tile selected, indexOfFirst
                // gives -1 and productId is left alone, since lifetime has a single id.
                img_checkbox.isSelected = !img_checkbox.isSelected
                setLastPricesVisible(img_checkbox.isSelected)
                // The selected monthly or yearly tile now charges the variant the box shows.
                val tile = listOf(layout_price1_window, layout_price2_window).indexOfFirst { it.isSelected }
                if (tile >= 0 && products!!.size > tile) {
                    productId = (if (img_checkbox.isSelected) products!![tile].discount else products!![tile]).id
                }
                if (img_checkbox.isSelected) {
                    updateDiscountPrices()
                } else {
                    updatePriceTexts()
                }
            }

            R.id.layout_btn -> {
                // When logged out, the tap only starts sign-in; payment needs a second tap after
                // onLoginSucceedEvent updates the button.
                if (!UserProxy.getInstance().isLogin) {
                    //loading
                    ActivityUtils.showLoading(activity, activity?.getString(R.string.doing))
                    WechatLogin(activity!!).startSignIn()
                } else {
                    startPayment()
                    // Logged as soon as the dialog opens, whether or not the user then pays.
                    logContinueClick(productType)
                }
            }

            R.id.layout_price1 -> {
                layout_price1_window.isSelected = true
                layout_price2_window.isSelected = false
                layout_price3_window.isSelected = false

                // For example, with the box selected this charges products[0].discount under
                // "monthly"; with it cleared, products[0] under "monthly_once".
                productType = if (img_checkbox.isSelected) "monthly" else "monthly_once"
                productId = (if (img_checkbox.isSelected) products!![0].discount else products!![0]).id
                logProductSelect(productType)
            }

            R.id.layout_price2 -> {
                layout_price1_window.isSelected = false
                layout_price2_window.isSelected = true
                layout_price3_window.isSelected = false

                productType = if (img_checkbox.isSelected) "yearly" else "yearly_once"
                productId = (if (img_checkbox.isSelected) products!![1].discount else products!![1]).id
                logProductSelect(productType)
            }

            R.id.layout_price3 -> {
                layout_price1_window.isSelected = false
                layout_price2_window.isSelected = false
                layout_price3_window.isSelected = true

                // The lifetime product has no recurring variant, so label and id are the same in
                // both modes.
                productType = "liftime"
                // Needs a third product; with fewer entries this index throws.
                productId = products!![2].id
                logProductSelect(productType)
            }
        }
    }

    /**
     * Only the monthly and yearly tiles have a struck-through old price; the lifetime tile has
     * none.
     */
    private fun setLastPricesVisible(visible: Boolean) {
        if (!visible) {
            price1_last.visibility = View.GONE
            price2_last.visibility = View.GONE
        } else {
            price1_last.visibility = View.VISIBLE
            price2_last.visibility = View.VISIBLE
        }
    }

    /**
     * All four log helpers attach the same from and performance values, read from
     * SubscriptionActivity, so events can be grouped by entry point.
     */
    private fun logProductSelect(product: String) {
        val params = Bundle()
        params.putString("product", product)
        params.putString("from", SubscriptionActivity.getFrom())
        params.putString("performance", SubscriptionActivity.getPerformance())
        AnalyticsTracker.trackEventWithBundle("subscription_product_select", params)
    }

    private fun logContinueClick(product: String) {
        val params = Bundle()
        params.putString("product", product)
        params.putString("from", SubscriptionActivity.getFrom())
        params.putString("performance", SubscriptionActivity.getPerformance())
        AnalyticsTracker.trackEventWithBundle("subscription_continue_click", params)
    }

    private fun logCloseClick(product: String) {
        val params = Bundle()
        params.putString("product", product)
        params.putString("from", SubscriptionActivity.getFrom())
        params.putString("performance", SubscriptionActivity.getPerformance())
        AnalyticsTracker.trackEventWithBundle("subscription_close_click", params)
    }

    private fun logPurchaseFinished(product: String) {
        val params = Bundle()
        params.putString("product", product)
        params.putString("from", SubscriptionActivity.getFrom())
        params.putString("performance", SubscriptionActivity.getPerformance())
        // The platform is always "weixin" here, and a Umeng custom event is sent alongside the
        // tracked one.
        params.putString("platform", "weixin")
        AnalyticsTracker.trackEventWithBundle("did_finish_purchase", params)

        MobclickAgent.onEvent(App.appContext, "__cust_event_4")
    }

    private fun startPayment() {
        val payWayDialog = PayWayDialog(context)
        payWayDialog.show()
        // The listener is set after show; only onPay is handled, so closing the dialog by other
        // means just leaves the screen as it was.
        payWayDialog.setOnPayListener(object : PayWayDialog.OnPayListener {
            override fun onPay() {
                payWayDialog.dismiss()
                // network type 0: no connection
                if (NetworkUtils.getNetworkType(context) == 0) {
                    Toast.makeText(context, context?.getString(R.string.network_error), Toast.LENGTH_SHORT).show()
                } else {
                    //loading
                    ActivityUtils.showLoading(activity, activity?.getString(R.string.doing))
                    // Charges whatever productId the last tile or checkbox tap set.
                    SubscriptionPayHelper.pay(activity!!, productId!!)
                }
            }
        })
    }

    /**
     * Prices are truncated, not rounded. For example, a price of 30.9 is shown as "¥ 30". Indices
     * 0 to 2 must exist.
     */
    private fun updatePriceTexts() {
        if (products == null) return
        price1_title.text = products!![0].name
        price1.text = "¥ ${products!![0].price.toInt()}"
        price2_title.text = products!![1].name
        price2.text = "¥ ${products!![1].price.toInt()}"
        price3_title.text = products!![2].name
        price3.text = "¥ ${products!![2].price.toInt()}"
    }

    /**
     * The discounted price takes the main slot and the base price moves to the struck-through
     * slot. The lifetime tile keeps its base product because it has no discount variant.
     */
    private fun updateDiscountPrices() {
        if (products == null) return
        price1_title.text = products!![0].discount.name
        price1.text = "¥ ${products!![0].discount.price.toInt()}"
        price1_last.text = "¥ ${products!![0].price.toInt()}"
        price2_title.text = products!![1].discount.name
        price2.text = "¥ ${products!![1].discount.price.toInt()}"
        price2_last.text = "¥ ${products!![1].price.toInt()}"
        price3_title.text = products!![2].name
        price3.text = "¥ ${products!![2].price.toInt()}"
    }

    override fun getScreenName(): String = "FreeTrialNew"

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object Factory {
        /**
         * The bundle becomes the fragment's arguments, which onCreate reads for PARAM_FROM.
         */
        fun newInstance(bundle: Bundle?): Fragment =
                ChinaSubscriptionFragment().apply { arguments = bundle }

        private const val PARAM_FROM = "params_from"
    }
}
