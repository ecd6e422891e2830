/*
 * Loads the subscription products from a server and starts WeChat payments for them. loadSkus
 * sends the SKU request through PaySkuManager. SkuLoadCallback parses the reply with Gson and lets
 * updateProducts rebuild the shared products list, after which a SubscriptionUpdateEvent is
 * posted. pay sends the product id through PayManager, and PayCallback passes the reply to
 * launchWeChatPay. launchWeChatPay builds a PayReq, stores orderId and the product id in extra,
 * and sends the request.
 */
package com.minovex.color.ui.subscription

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.minovex.color.App
import com.minovex.color.common.event.SubscriptionUpdateEvent
import com.minovex.color.common.http.request.HttpRequest
import com.minovex.color.model.subscription.PayData
import com.minovex.color.model.subscription.PayManager
import com.minovex.color.model.subscription.PaySkuManager
import com.minovex.color.model.subscription.PaySkuModel
import com.minovex.color.model.subscription.ProductModel
import com.minovex.color.R
import com.minovex.color.utils.display.ActivityUtils
import com.minovex.color.utils.display.JsonUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

object SubscriptionPayHelper {

    /**
     * Shared, mutable list; it is refilled only when a reply carries at least one SKU, always in
     * the order product1, product2, product3.
     */
    val products = ArrayList<ProductModel>()
    /**
     * Written only by launchWeChatPay, just before sendReq, so it holds the order id of the most
     * recent payment request that was sent.
     */
    var orderId: String? = null
        private set
    var extra: String? = null
        private set

    /**
     * 发起支付：先通过 PayManager 获取支付参数，成功后调起微信支付，失败时提示错误信息
     */
    fun pay(activity: Activity, productId: String) {
        // Each call builds a new PayManager. On success the response goes to launchWeChatPay; on
        // cancel or failure (or pay arguments that cannot be read) the loading dialog the page
        // showed is hidden and a message is shown as a long toast.
        PayManager().pay(productId, PayCallback(activity, productId))
    }


    fun loadSkus() {
        PaySkuManager().initData(SkuLoadCallback())
    }

    private class SkuLoadCallback : HttpRequest.DataCallback() {
        /**
         * If Gson yields null, updateProducts ignores it and the list keeps its previous contents.
         */
        override fun onDataSuccess(fromCache: Boolean, jsonString: String) {
            val payData: PayData? = JsonUtils.getGson().fromJson(jsonString, PayData::class.java)
            updateProducts(payData)
        }

        override fun onDataCancel(error: String) {
            // The update event is posted on cancel and failure as well, with the products left
            // unchanged, so subscribers hear back whatever the outcome.
            EventBus.getDefault().post(SubscriptionUpdateEvent())
        }

        override fun onDataFailed(message: String) {
            EventBus.getDefault().post(SubscriptionUpdateEvent())
        }

    }

    private class PayCallback(private val activity: Activity, private val productId: String) : HttpRequest.DataCallback() {
        override fun onDataSuccess(fromCache: Boolean, jsonString: String) {
            // A reply missing any expected key raises JSONException, which is routed into the
            // failure path with the pay_error text.
            try {
                launchWeChatPay(activity, jsonString, productId)
            } catch (e: JSONException) {
                onDataFailed(App.appContext.getString(R.string.pay_error))
            }
        }

        override fun onDataCancel(error: String) {
            ActivityUtils.hideLoading()
            Toast.makeText(App.appContext, error, Toast.LENGTH_LONG).show()
        }

        override fun onDataFailed(message: String) {
            ActivityUtils.hideLoading()
            Toast.makeText(App.appContext, message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The reply's "prePayArguments" value is itself a JSON string and is parsed a second time.
     * Each getString throws if its key is missing, and orderId is read last, so any such error
     * leaves orderId and extra unchanged and sends nothing. packageValue is the fixed "Sign=WXPay"
     * string used by WeChat app payment.
     */
    private fun launchWeChatPay(context: Context, payArgumentsJson: String, extra: String) {
        val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true)
        api.registerApp("YOUR_WECHAT_APP_ID")
        val wxJson = JSONObject(payArgumentsJson)
        val wxPayJson = JSONObject(wxJson.getString("prePayArguments"))
        val req = PayReq()
        req.appId = "YOUR_WECHAT_APP_ID"
        req.partnerId = wxPayJson.getString("partnerid")
        req.prepayId = wxPayJson.getString("prepayid")
        req.packageValue = "Sign=WXPay"
        req.nonceStr = wxPayJson.getString("noncestr")
        req.timeStamp = wxPayJson.getString("timestamp")
        req.sign = wxPayJson.getString("sign")
        SubscriptionPayHelper.orderId = wxJson.getString("orderId")
        SubscriptionPayHelper.extra = extra
        api.sendReq(req)
    }

    /**
     * Five fixed SKU ids are assumed present: the first two become product1 and its discount, the
     * next two become product2 and its discount, and the last becomes product3. Prices are divided
     * by 100 in integer arithmetic, so 1999 becomes 19 and 600 becomes 6. If an id is absent, its
     * !! throws after products has already been cleared.
     */
    private fun updateProducts(data: PayData?) {
        if (data != null && data.skus != null && data.skus.size != 0) {
            products.clear()
            val modelA = findSkuById("5c2346f888a3272404800e2c", data.skus)
            val modelB = findSkuById("5c2346cd88a3272404800e2a", data.skus)
            val product1 = ProductModel()
            product1.id = modelA!!.sku
            product1.name = modelA.name
            product1.price = if (modelA.price == 0) 0 else modelA.price / 100
            val product1Discount = ProductModel()
            product1Discount.id = modelB!!.sku
            product1Discount.name = modelB.name
            product1Discount.price = if (modelB.price == 0) 0 else modelB.price / 100
            product1.discount = product1Discount
            val modelC = findSkuById("5c2346e388a3272404800e2b", data.skus)
            val modelD = findSkuById("5c2346bc88a3272404800e29", data.skus)
            val product2 = ProductModel()
            product2.id = modelC!!.sku
            product2.name = modelC.name
            product2.price = if (modelC.price == 0) 0 else modelC.price / 100
            val product2Discount = ProductModel()
            product2Discount.id = modelD!!.sku
            product2Discount.name = modelD.name
            product2Discount.price = if (modelD.price == 0) 0 else modelD.price / 100
            product2.discount = product2Discount
            val modelE = findSkuById("5c23470b88a3272404800e2d", data.skus)
            val product3 = ProductModel()
            product3.id = modelE!!.sku
            product3.name = modelE.name
            product3.price = if (modelE.price == 0) 0 else modelE.price / 100
            products.add(product1)
            products.add(product2)
            products.add(product3)
            EventBus.getDefault().post(SubscriptionUpdateEvent())
        }
    }

    /**
     * A linear scan that returns the first SKU whose sku equals skuId, so with duplicates the
     * earliest wins; returns null if none match.
     */
    private fun findSkuById(skuId: String, skus: List<PaySkuModel>): PaySkuModel? {
        for (skuModel in skus) {
            if (skuModel.sku == skuId) {
                return skuModel
            }
        }
        return null
    }

}
