/*
 * A Sku typed "subs", so isSubscription returns true and it is queried and bought as a
 * subscription.
 */
package com.minovex.purchase.sku;

/**
 * 订阅商品
 */
public class SubscriptionSku extends Sku {

    public SubscriptionSku(String sku) {
        super(sku);
    }

    @Override
    public String getType() {
        return "subs";
    }
}
