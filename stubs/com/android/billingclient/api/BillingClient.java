// Stand-in of Google Play Billing Library 1.x (com.android.billingclient:billing) for this build,
// which no reachable registry serves. It plays the Play store's billing service on this machine:
// it lists the app's products from the small price table below, keeps the purchases it has granted
// in SharedPreferences, and answers every purchase flow as cancelled by the user (unpaid). Only a
// test's own call to answerPaidForTest(true) makes the next purchase flow answer paid. Answers
// reach the listeners on the main thread, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public @interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    /** The store's listing for this app: sku id, type, formatted price, price in micros, title. */
    private static final String[][] PRICE_TABLE = {
            {"com.minovex.peace.monthly", SkuType.SUBS, "$9.99", "9990000", "Monthly"},
            {"com.minovex.peace.yearly", SkuType.SUBS, "$59.99", "59990000", "Yearly"},
            {"com.minovex.peace.lifetime", SkuType.INAPP, "$99.99", "99990000", "Lifetime"},
            {"com.minovex.peace.yearly.freetrial", SkuType.SUBS, "$59.99", "59990000", "Yearly, free trial"},
            {"com.minovex.peace.monthly.3daystrial", SkuType.SUBS, "$9.99", "9990000", "Monthly, 3 days trial"},
    };
    private static final String CURRENCY = "USD";
    private static final String PREFS = "billingclient_standin";

    private static boolean answerPaidNext;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    /**
     * Called by tests only: with true, the next purchase flow is answered as paid (the purchase is
     * granted and kept); every other flow is answered USER_CANCELED.
     */
    public static void answerPaidForTest(boolean paid) {
        answerPaidNext = paid;
    }

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Always answers OK on the next main-loop turn and never calls onBillingServiceDisconnected;
     * the library's client binds to the Play Store service and can report a failed setup or a
     * later disconnect.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public int isFeatureSupported(String feature) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        return FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponse.OK : BillingResponse.FEATURE_NOT_SUPPORTED;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            postSkuDetails(listener, BillingResponse.SERVICE_DISCONNECTED, null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            String[] row = findListed(sku, params.getSkuType());
            if (row == null) {
                continue;
            }
            try {
                JSONObject json = new JSONObject();
                json.put("productId", row[0]);
                json.put("type", row[1]);
                json.put("price", row[2]);
                json.put("price_amount_micros", Long.parseLong(row[3]));
                json.put("price_currency_code", CURRENCY);
                json.put("title", row[4]);
                details.add(new SkuDetails(json.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        postSkuDetails(listener, BillingResponse.OK, details);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        // Reads only what this client's grants wrote to SharedPreferences; the library's
        // queryPurchases answers from the Play Store's cache of the account's purchases.
        return new Purchase.PurchasesResult(BillingResponse.OK, readOwned(skuType));
    }

    /**
     * Starts the (screenless) purchase flow. The outcome reaches the PurchasesUpdatedListener; the
     * returned code tells whether the flow could start.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity and params.getOldSku() are ignored and no purchase screen is shown; the
        // library opens the Play purchase UI from the activity, where oldSku replaces an existing
        // subscription.
        if (!ready) {
            postPurchasesUpdated(BillingResponse.SERVICE_DISCONNECTED, null);
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        String[] row = findListed(params.getSku(), params.getSkuType());
        if (row == null) {
            postPurchasesUpdated(BillingResponse.ITEM_UNAVAILABLE, null);
            return BillingResponse.ITEM_UNAVAILABLE;
        }
        List<Purchase> owned = readOwned(row[1]);
        for (Purchase purchase : owned) {
            if (purchase.getSku().equals(row[0])) {
                postPurchasesUpdated(BillingResponse.ITEM_ALREADY_OWNED, null);
                return BillingResponse.ITEM_ALREADY_OWNED;
            }
        }
        boolean paid = answerPaidNext;
        answerPaidNext = false;
        if (!paid) {
            postPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            return BillingResponse.OK;
        }
        Purchase purchase = grant(row[0], SkuType.SUBS.equals(row[1]));
        owned.add(purchase);
        writeOwned(row[1], owned);
        postPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
        return BillingResponse.OK;
    }

    private static String[] findListed(String sku, String skuType) {
        for (String[] row : PRICE_TABLE) {
            if (row[0].equals(sku) && row[1].equals(skuType)) {
                return row;
            }
        }
        return null;
    }

    private Purchase grant(String sku, boolean autoRenewing) {
        try {
            // The library gets the order id, token and time from Google Play; here they are made
            // locally from random values and the clock.
            long orderNumber = new SecureRandom().nextLong() & Long.MAX_VALUE;
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + orderNumber);
            json.put("packageName", context.getPackageName());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("autoRenewing", autoRenewing);
            // Nothing here holds a store key, so the purchase carries no signature.
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new, modifiable list on each call. */
    private List<Purchase> readOwned(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        String stored = prefs().getString(skuType, null);
        if (stored == null) {
            return owned;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                owned.add(new Purchase(array.getString(i), ""));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return owned;
    }

    private void writeOwned(String skuType, List<Purchase> owned) {
        JSONArray array = new JSONArray();
        for (Purchase purchase : owned) {
            array.put(purchase.getOriginalJson());
        }
        prefs().edit().putString(skuType, array.toString()).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void postSkuDetails(final SkuDetailsResponseListener listener, final int code,
                                final List<SkuDetails> details) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(code, details);
            }
        });
    }

    private void postPurchasesUpdated(final int code, final List<Purchase> purchases) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(code, purchases);
            }
        });
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No check that a listener was set; the library's build() throws IllegalArgumentException
         * without one.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
