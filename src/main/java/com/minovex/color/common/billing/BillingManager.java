package com.minovex.color.common.billing;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.minovex.color.utils.format.StringFormatUtils;
import com.minovex.purchase.PurchaseManager;
import com.minovex.purchase.config.SkuProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's Google Play products and its view of them: prices, purchase and the VIP state, all
 * through com.minovex.purchase.PurchaseManager. PurchaseManager is initialised (App.initPurchase)
 * only in the google market; until it is, this shows no price, buys nothing and reports no VIP.
 */
public class BillingManager implements SkuProvider {

    private static final List<String> SUBSCRIPTION_SKUS = Arrays.asList(
            "com.minovex.peace.monthly",
            "com.minovex.peace.yearly",
            "com.minovex.peace.yearly.freetrial",
            "com.minovex.peace.monthly.3daystrial");
    private static final List<String> IN_APP_SKUS = Collections.singletonList("com.minovex.peace.lifetime");

    private static BillingManager instance;

    private BillingManager() {
    }

    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    @Override
    public List<String> getSubscriptionSkus() {
        return SUBSCRIPTION_SKUS;
    }

    @Override
    public List<String> getInAppSkus() {
        return IN_APP_SKUS;
    }

    /**
     * The store's formatted price, e.g. "$9.99"; null until the product details have arrived.
     */
    public String getPrice(String sku) {
        if (!PurchaseManager.getInstance().isInitialized()) {
            return null;
        }
        return PurchaseManager.getInstance().getPrice(sku);
    }

    /**
     * The price of the product that makes the user VIP, as a number (0 when there is none).
     */
    public float getPrice() {
        String price = getPrice(getProductId());
        return price == null ? 0f : StringFormatUtils.parseFirstFloat(price);
    }

    public void purchase(Activity activity, String sku) {
        if (PurchaseManager.getInstance().isInitialized()) {
            PurchaseManager.getInstance().purchase(activity, sku);
        }
    }

    public boolean isVip() {
        return getVipPurchase() != null;
    }

    /**
     * The sku of the purchase that makes the user VIP, or null.
     */
    public String getProductId() {
        Purchase purchase = getVipPurchase();
        return purchase == null ? null : purchase.getSku();
    }

    private Purchase getVipPurchase() {
        if (!PurchaseManager.getInstance().isInitialized()) {
            return null;
        }
        List<Purchase> purchases = PurchaseManager.getInstance().getPurchases();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (SUBSCRIPTION_SKUS.contains(purchase.getSku()) || IN_APP_SKUS.contains(purchase.getSku())) {
                    return purchase;
                }
            }
        }
        return null;
    }
}
