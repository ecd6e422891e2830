/*
 * Holds the list of SKU models, read back through one getter.
 */
package com.minovex.color.model.subscription;

import java.util.List;

/**
 * 会员商品数据
 */
public class PayData {
    List<PaySkuModel> skus;

    public List<PaySkuModel> getSkus() {
        return skus;
    }
}
