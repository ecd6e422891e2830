/*
 * Posts analytics events as JSON to /analyze/event through the String overload of writeData. send
 * builds an object of the form {"event": event, "payload": {"item_id": itemId}}. For example,
 * send("trigger_ad", "42", cb) posts {"event":"trigger_ad","payload":{"item_id":"42"}}. The public
 * static strings are event names, JSON keys and ad name parts for callers; send itself uses none
 * of them.
 */
package com.minovex.color.common.model;

import com.minovex.color.common.http.request.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyzeEventManager extends HttpRequest {
    public static String EVENT_TYPE_SUBSCRIPTION_FROM = "subscription_from";
    public static String EVENT_TYPE_SUBSCRIPTION_ITEM_CLICK = "subscription_item_click";
    public static String EVENT_TYPE_TRIGGER_AD = "trigger_ad";

    public static String KEY_FROM = "from";
    public static String KEY_STATUS = "status";
    public static String KEY_TYPE = "type";

    public static String AD_NOAD_SUFFIX = "_noad";
    public static String AD_CANCEL_SUFFIX = "_cancel";
    public static String AD_SUCCESS_SUFFIX = "_success";
    public static String AD_SHOW_SUFFIX = "_show";
    public static String AD_PLATFORM = "platform";
    public static String AD_CLICK_SUFFIX = "_click";
    public static String AD_PREFIX = "ad_";

    public AnalyzeEventManager(){
        super("/analyze/event");
    }


    public void send(String event, String itemId, DataCallback callBack) {
        JSONObject json = new JSONObject();

        try {
            json.put("event", event);

            JSONObject payload = new JSONObject();
            // With org.json, putting a null itemId removes the key, so the payload is then an
            // empty object.
            payload.put("item_id", itemId);

            json.put("payload", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        writeData(json.toString(), callBack);
    }
}
