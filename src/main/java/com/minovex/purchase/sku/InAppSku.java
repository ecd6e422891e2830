/*
 * A Sku whose type is the one-time product string "inapp".
 */
package com.minovex.purchase.sku;

/**
 * 一次性商品
 */
public class InAppSku extends Sku {
    public InAppSku(String sku) {
        super(sku);
    }

    @Override
    public String getType() {
        return "inapp";
    }
}
