/*
 * Holds the configured SKUs keyed by id, together with the last reported purchases. The
 * constructor makes a Sku per id from the SkuProvider. The two getters split the ids by type for
 * detail queries, and updateSkuDetails attaches returned details to matching entries for price
 * lookups.
 */
package com.minovex.purchase.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.minovex.purchase.config.SkuProvider;
import com.minovex.purchase.sku.InAppSku;
import com.minovex.purchase.sku.Sku;
import com.minovex.purchase.sku.SubscriptionSku;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseInventory {

    private Map<String, Sku> skuMap = new HashMap<>();
    private List<Purchase> purchases;

    public PurchaseInventory(SkuProvider skuProvider) {
        // 加载ID
        if (skuProvider != null && skuProvider.getSubscriptionSkus() != null) {
            for (String sku : skuProvider.getSubscriptionSkus()) {
                skuMap.put(sku, new SubscriptionSku(sku));
            }
        }

        // In-app ids load after subscriptions, so an id listed in both ends up as an InAppSku. A
        // null provider or null lists leave the map empty.
        if (skuProvider != null && skuProvider.getInAppSkus() != null) {
            for (String sku : skuProvider.getInAppSkus()) {
                skuMap.put(sku, new InAppSku(sku));
            }
        }
    }

    public List<String> getSubscriptionSkus() {
        List<String> mSubsList = new ArrayList<>();
        // HashMap iteration, so the order of the returned ids is unspecified.
        for (Map.Entry<String, Sku> entry : skuMap.entrySet()) {
            Sku sku = entry.getValue();
            if (sku.isSubscription()) {
                mSubsList.add(sku.getSku());
            }
        }
        return mSubsList;
    }

    public List<String> getInAppSkus() {
        List<String> mSkuList = new ArrayList<>();
        for (Map.Entry<String, Sku> entry : skuMap.entrySet()) {
            Sku sku = entry.getValue();
            if (!sku.isSubscription()) {
                mSkuList.add(sku.getSku());
            }
        }
        return mSkuList;
    }

    public void setPurchases(List<Purchase> purchases) {
        // A null list is ignored and the previous purchases are kept. Otherwise the entries go
        // into a new list, so later changes to the caller's list do not affect it.
        if (purchases != null) {
            this.purchases = new ArrayList<>();
            this.purchases.addAll(purchases);
        }
    }

    public List<Purchase> getPurchases() {
        // Null until setPurchases receives a non-null list.
        return purchases;
    }

    public void updateSkuDetails(List<SkuDetails> skus) {
        if (skus != null) {
            for (SkuDetails skuDetails : skus) {
                Sku sku = skuMap.get(skuDetails.getSku());
                // Details for ids not in the map are skipped.
                if (sku != null) {
                    sku.setDetails(skuDetails);
                }
            }
        }
    }

    public Sku getSku(String sku) {
        return skuMap.get(sku);
    }
}
