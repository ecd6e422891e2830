package com.minovex.color.model.subscription;

/**
 * One WeChat Pay product as the sku list answer sends it; price is in fen (1/100 yuan).
 */
public class PaySkuModel {
    private String sku;
    private String name;
    private int price;

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }
}
