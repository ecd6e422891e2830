package com.minovex.purchase.config;

import java.util.List;

/**
 * 商品列表
 */
public interface SkuProvider {
    /**
     * 订阅的所有商品
     */
    List<String> getSubscriptionSkus();

    /**
     * 一次性的所有商品
     */
    List<String> getInAppSkus();
}
