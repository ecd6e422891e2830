package com.minovex.color.model.subscription;

/**
 * A product tile of the China subscription page: sku id, name and price in whole yuan, and the
 * paired auto-renewing (discount) product, if any.
 */
public class ProductModel {
    public String id;
    public String name;
    public int price;
    public ProductModel discount;
}
