/*
 * Base for a product entry. It keeps the id and the details fetched for it, while subclasses fix
 * the type string that isSubscription compares against "subs".
 */
package com.minovex.purchase.sku;

import com.android.billingclient.api.SkuDetails;

/**
 * 商品类
 */
public abstract class Sku {
    protected String sku;
    protected SkuDetails details;

    public Sku(String sku) {
        this.sku = sku;
    }

    /**
     * 商品ID
     */
    public String getSku() {
        return sku;
    }

    /**
     * 商品类型
     */
    public abstract String getType();

    /**
     * 是不是订阅商品
     */
    public boolean isSubscription() {
        return "subs".equals(getType());
    }

    public SkuDetails getDetails() {
        return details;
    }

    public void setDetails(SkuDetails details) {
        this.details = details;
    }
}
