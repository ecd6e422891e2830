/*
 * Wraps a Play Billing BillingClient. The constructor connects at once and, when setup succeeds,
 * calls the listener's onReady and then loads owned purchases. Each operation goes through
 * executeWhenReady, which runs it directly while connected and otherwise starts a new connection,
 * running it only if that setup returns code 0. Purchases from queryPurchases and from the
 * client's purchase callback both arrive in onPurchasesUpdated, which forwards only successful
 * lists. connected and responseCode are the shared state, written by the connection callbacks.
 */
package com.minovex.purchase.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.minovex.purchase.config.PurchaseListener;

import java.util.List;

/***
 * 应用内购买管理类
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    private BillingClient billingClient;
    private PurchaseListener listener;
    /**
     * -1 until the first setup finishes; afterwards the code of the latest setup.
     */
    private int responseCode = -1;
    /**
     * Set true by a setup with code 0 and false on disconnect; executeWhenReady checks it.
     */
    private boolean connected;

    public BillingManager(Context context, PurchaseListener listener) {
        Log.d(TAG, "Creating Billing client.");
        this.listener = listener;
        // Registering this as listener sends purchase-flow results to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context).setListener(this).build();
        Log.d(TAG, "Starting setup.");
        startSetup(new Runnable() {
            @Override
            public void run() {
                // The listener runs first, so PurchaseManager's detail queries are issued before
                // the purchases query.
                BillingManager.this.listener.onReady();
                Log.d(TAG, "Setup successful. Querying inventory.");
                queryPurchases();
            }
        });
    }

    /**
     * 初始化
     */
    public void startSetup(final Runnable runnable) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                Log.d(TAG, "Setup finished. Response code: " + billingResponseCode);
                // When setup fails, the runnable never runs and the operation is dropped without
                // any callback.
                if (billingResponseCode == 0) {
                    connected = true;
                    if (runnable != null) {
                        runnable.run();
                    }
                }
                // This is written after the runnable, so code inside the runnable that reads
                // getResponseCode sees the previous value (-1 on the first setup).
                responseCode = billingResponseCode;
            }

            // Clearing connected makes the next executeWhenReady call reconnect before it runs its
            // operation.
            @Override
            public void onBillingServiceDisconnected() {
                // Called when service is disconnected.
                connected = false;
            }
        });
    }


    /***
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    public void queryPurchases() {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // This library call returns its result directly rather than through a callback.
                Purchase.PurchasesResult result = billingClient.queryPurchases("inapp");
                Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                        + "ms");
                // If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported2()) {
                    Purchase.PurchasesResult subscriptionResult = billingClient.queryPurchases("subs");
                    Log.i(TAG, "Querying purchases and subscriptions elapsed time: "
                            + (System.currentTimeMillis() - time) + "ms");
                    // Subscription purchases are appended to the in-app list only when the
                    // subscription query succeeded and both lists exist; otherwise only the in-app
                    // purchases are reported.
                    if (subscriptionResult.getResponseCode() == 0
                            && subscriptionResult.getPurchasesList() != null
                            && result.getPurchasesList() != null) {
                        result.getPurchasesList()
                                .addAll(subscriptionResult.getPurchasesList());
                    } else {
                        Log.e(TAG, "Got an error response trying to query subscription purchases");
                    }
                } else if (result.getResponseCode() == 0) {
                    Log.i(TAG, "Skipped subscription purchases query since they are not supported");
                } else {
                    Log.w(TAG, "queryPurchasedList() got an error response code: " + result.getResponseCode());
                }

                // Only the in-app query's code decides whether anything is reported, so a failed
                // subscription query still reports the in-app list.
                if (result.getResponseCode() != 0) {
                    Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode()
                            + ") was bad - quitting");
                } else {
                    Log.d(TAG, "Query inventory was successful.");
                    // Passing code 0 sends query results down the same path as purchase-flow
                    // results.
                    onPurchasesUpdated(0, result.getPurchasesList());
                }
            }
        });
    }

    /**
     * 购买成功回调
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // 0 is success and 1 is a user cancel. Every other code is only logged, so the listener
        // hears nothing on failure.
        if (responseCode == 0) {
            listener.onPurchasesUpdated(purchases);
        } else if (responseCode == 1) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + responseCode);
        }
    }

    /**
     * Query sku details, these details can be displayed to the user.
     */
    public void querySkuDetails(final String skuType, final List<String> skus,
                                final SkuDetailsResponseListener
                                        callback) {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skus).setType(skuType);
                // The response is asynchronous and is passed through unchanged, code and list
                // included. A null callback discards it.
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        if (callback != null) {
                            callback.onSkuDetailsResponse(responseCode, skuDetailsList);
                        }
                    }
                });
            }
        });
    }

    /**
     * Launching the in-app Google Play purchase flow.
     *
     * @param activity The activity that invokes the flow.
     * @param skuId    Sku id
     */
    public void launchBillingFlow(final Activity activity, final String
            skuId, final String oldSkuId, final String mSkuType) {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkuId != null));
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                        .setSku
                                (skuId)
                        .setType(mSkuType);
                // With a null oldSkuId no replacement is requested; PurchaseManager always passes
                // null.
                BillingFlowParams flowParams = builder.setOldSku(oldSkuId).build();
                billingClient.launchBillingFlow(activity, flowParams);
            }
        });
    }

    /***
     * Response code of the last setup attempt
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Checks if subscriptions are supported for current client
     * <p>Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED.
     */
    public boolean areSubscriptionsSupported2() {
        // 0 means the feature is supported. Any other code, including a disconnect, is logged and
        // treated as not supported.
        int responseCode = billingClient.isFeatureSupported("subscriptions");
        if (responseCode != 0) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == 0;
    }

    /***
     * If ready, simply execute the operation. Otherwise connect the client and execute the
     * operation when the service is connected.
     *
     * @param runnable Operation that requires the service to be in READY state.
     */
    private void executeWhenReady(final Runnable runnable) {
        // When disconnected, the operation runs only if reconnection succeeds. onReady is not
        // repeated, because only the constructor's runnable calls it.
        if (connected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time
            startSetup(runnable);
        }
    }
}
