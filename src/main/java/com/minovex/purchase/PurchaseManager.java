/*
 * A process-wide singleton that fronts in-app billing. init builds a BillingManager with the inner
 * callback and a PurchaseInventory of the configured SKU ids. Once billing is connected, the
 * callback requests details for subscription and one-time SKUs, stores each response in the
 * inventory so getPrice can answer, and notifies the app's listener. Purchase updates are copied
 * into the inventory before the listener sees them. queryInventory, getPrice, getPurchases and
 * purchase dereference fields that init sets, so init must run first.
 */
package com.minovex.purchase;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.minovex.purchase.billing.BillingManager;
import com.minovex.purchase.billing.PurchaseInventory;
import com.minovex.purchase.config.PurchaseListener;
import com.minovex.purchase.config.SkuProvider;
import com.minovex.purchase.sku.Sku;

import java.util.List;

/**
 * 应用内购买管理类
 * 1. 初始化：
 * {@link #init(Context, SkuProvider)}
 * 2. 准备就绪回调。
 * {@link PurchaseListener#onReady()}
 * 3. 查询商品信息
 * {@link #queryInventory(SkuDetailsResponseListener)}
 */
public class PurchaseManager {

    private static PurchaseManager instance;

    private Context context;
    private BillingManager billingManager;
    private PurchaseInventory inventory;
    private PurchaseListener listener;

    public void init(Context context, SkuProvider skuProvider) {
        this.context = context;
        billingManager = new BillingManager(context, new PurchaseCallback());
        inventory = new PurchaseInventory(skuProvider);
    }

    /**
     * 查询商品详细信息
     */
    public void queryInventory(final SkuDetailsResponseListener callback) {
        // "subs" and "inapp" match the getType values of the two Sku subclasses. The same callback
        // is called once per query, so it can fire twice.
        billingManager.querySkuDetails("subs", inventory.getSubscriptionSkus(), callback);
        billingManager.querySkuDetails("inapp", inventory.getInAppSkus(), callback);
    }

    /**
     * 获取SKU的价格
     */
    public String getPrice(String sku) {
        // Returns null for a null id, an unknown id, or an id whose details have not arrived yet.
        if (sku != null) {
            Sku s = inventory.getSku(sku);
            if (s != null && s.getDetails() != null) {
                return s.getDetails().getPrice();
            }
        }
        return null;
    }

    /**
     * 当前最新的购买信息
     */
    public List<Purchase> getPurchases() {
        // Null until the first purchases update reaches the inventory.
        return inventory.getPurchases();
    }

    /**
     * 开始购买
     */
    public void purchase(Activity activity, String sku) {
        if (sku != null) {
            Sku s = inventory.getSku(sku);
            if (s != null) {
                // A null old SKU means the flow does not replace an existing purchase. An id
                // missing from the inventory is silently ignored.
                billingManager.launchBillingFlow(activity, s.getSku(), null, s.getType());
            }
        }
    }

    private void checkBillingState() {
        int responseCode = billingManager.getResponseCode();
        if (responseCode != 0) {

        }
    }

    /**
     * Whether init has run; the methods above need it.
     */
    public boolean isInitialized() {
        return inventory != null;
    }

    public void setPurchaseListener(PurchaseListener listener) {
        this.listener = listener;
    }

    private PurchaseManager() {

    }

    /**
     * Creates the single instance lazily on the first call.
     */
    public static PurchaseManager getInstance() {
        if (instance == null) {
            synchronized (PurchaseManager.class) {
                if (instance == null) {
                    instance = new PurchaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * Bridges BillingManager events into the inventory and then into the app's listener.
     */
    private class PurchaseCallback implements PurchaseListener {

        @Override
        public void onReady() {
            // The detail queries are asynchronous, so the app's onReady below can run before any
            // price is available.
            queryInventory(new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                    // Code 0 is success. An empty list and an error code both lead to the same
                    // check.
                    if (responseCode == 0) {
                        if (skuDetailsList.size() == 0) {
                            // 检测错误原因
                            checkBillingState();
                        } else {
                            inventory.updateSkuDetails(skuDetailsList);
                        }
                    } else {
                        // 检测错误原因
                        checkBillingState();
                    }
                }
            });
            if (listener != null) {
                listener.onReady();
            }
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // The inventory is updated first, so a listener that calls getPurchases sees the new
            // list.
            inventory.setPurchases(purchases);
            if (listener != null) {
                listener.onPurchasesUpdated(purchases);
            }
        }
    }
}
