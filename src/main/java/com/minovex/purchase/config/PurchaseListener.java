package com.minovex.purchase.config;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * 商品回调
 */
public interface PurchaseListener {
    /**
     * 首先准备就绪
     */
    void onReady();

    /**购买后的回调
     *
     * @param purchases 购买的东西
     */
    void onPurchasesUpdated(List<Purchase> purchases);
}
