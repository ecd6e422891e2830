/*
 * Builds a request for one order's path from its ID, then reads it and hands the result to the
 * callback.
 */
package com.minovex.color.model.subscription;

import com.minovex.color.common.http.request.HttpRequest;

public class ConfirmOrderManager extends HttpRequest {
    public ConfirmOrderManager(String orderID) {
        super("/peace/v1/order/" + orderID, false);
    }

    public void doConfirm(final DataCallback callback) {
        readData(mParams, callback);
    }
}
