/*
 * Sends a purchase request for one SKU and the current user, writing both as a JSON body and
 * reporting to the callback.
 */
package com.minovex.color.model.subscription;

import com.minovex.color.common.http.request.HttpRequest;
import com.minovex.color.model.user.UserProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager extends HttpRequest {
    public PayManager() {
        super("/peace/v1/purchase/weixin", true);
    }

    public void pay(String sku, final DataCallback callback) {
        mParams.put("sku", sku);
        mParams.put("userId", UserProxy.getInstance().getUserId());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sku", sku);
            // When no user is logged in the ID is null, and org.json then leaves the userId key
            // out of the body.
            jsonObject.put("userId", UserProxy.getInstance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        writeData(jsonObject.toString(), callback);
    }
}
