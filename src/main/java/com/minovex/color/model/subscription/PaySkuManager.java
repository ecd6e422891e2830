/*
 * Fetches the SKU list from its endpoint through the shared read call, reporting to the callback.
 */
package com.minovex.color.model.subscription;

import com.minovex.color.common.http.request.HttpRequest;

public class PaySkuManager extends HttpRequest {
    public PaySkuManager() {
        super("/peace/v1/sku", true);
    }

    public void initData(final DataCallback callback) {
        readData(mParams, callback);
    }
}
