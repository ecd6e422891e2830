/*
 * Receives WeChat SDK results for both login and payment. onCreate and onNewIntent pass the intent
 * to the SDK, which calls back into onResp. Cancels and errors show a toast, hide the loading view
 * and finish. A successful login sends the auth code to the app server. A successful payment
 * starts server-side order confirmation, retried through delayHandler every 2 seconds. On success
 * the VIP flag is stored, a billing event is posted and the purchase is reported to AppsFlyer.
 */
package com.minovex.color.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.event.BillingSucceedEvent;
import com.minovex.color.common.http.request.HttpRequest;
import com.minovex.color.model.subscription.ConfirmOrderManager;
import com.minovex.color.model.user.WechatLoginHelper;
import com.minovex.color.ui.subscription.SubscriptionPayHelper;
import com.minovex.color.utils.display.ActivityUtils;
import com.minovex.color.utils.display.PreferenceUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    /**
     * Counts confirmation attempts, starting at 1 for the request sent by startPayConfirm.
     */
    private int retryCount = 1;
    /**
     * Created in startPayConfirm; delayHandler reuses it for every retry.
     */
    private ConfirmOrderManager orderManager;

    /**
     * Handles the result of each confirm request: "success" true completes the payment, while
     * false, cancel or failure schedule another attempt after 2000 ms.
     */
    HttpRequest.DataCallback confirmListener = new HttpRequest.DataCallback() {
        @Override
        public void onDataSuccess(boolean isNetResource, String data) {
            try {
                JSONObject object = new JSONObject(data);
                if (!object.getBoolean("success")) {
                    delayHandler.sendEmptyMessageDelayed(1, 2000);
                } else {
                    onPaymentSuccess();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDataCancel(String message) {
            delayHandler.sendEmptyMessageDelayed(1, 2000);
        }

        @Override
        public void onDataFailed(String message) {
            delayHandler.sendEmptyMessageDelayed(1, 2000);
        }
    };

    /**
     * Created with the activity on the main thread, so retries and the final failure toast run
     * there.
     */
    Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Trace: attempt 1 fails, 1 < 5 so the count becomes 2 and attempt 2 is sent. This
            // continues until attempt 5 fails with the count at 5, which shows the failure toast.
            // That makes at most five confirm requests.
            if (retryCount < 5) {
                retryCount++;
                orderManager.doConfirm(confirmListener);
            } else {
                Toast.makeText(App.appContext, getString(R.string.pay_failed), Toast.LENGTH_LONG).show();
                ActivityUtils.hideLoading();
                finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause called in pairs.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("wechat", " WXEntryActivity onCreate");
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        try {
            // The launching intent carries the SDK result, which is delivered back through the two
            // callbacks below.
            wxApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("wechat", "WXEntryActivity onNewIntent");
        // Makes later getIntent() calls return this newer intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e("wechat", " WXEntryActivity onReq req");
        // Requests from WeChat only clear the loading view; the activity stays open.
        ActivityUtils.hideLoading();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("wechat", "WXEntryActivity resp = " + baseResp.getType());
        String result;
        // error code of the response; type 5 is a payment, otherwise a login
        switch (baseResp.errCode) {
            case 0:
                handleResp(baseResp);
                break;
            // Each non-zero code chooses a payment or login message with the same type-5 test,
            // then closes the screen.
            case -2:
                result = baseResp.getType() == 5 ? getString(R.string.pay_cancel) : getString(R.string.login_cancel);
                Toast.makeText(App.appContext, result, Toast.LENGTH_LONG).show();
                ActivityUtils.hideLoading();
                finish();
                break;
            case -4:
                result = baseResp.getType() == 5 ? getString(R.string.pay_failed) : getString(R.string.login_failed);
                Toast.makeText(App.appContext, result, Toast.LENGTH_LONG).show();
                ActivityUtils.hideLoading();
                finish();
                break;
            case -5:
                result = baseResp.getType() == 5 ? getString(R.string.pay_error) : getString(R.string.login_error);
                Toast.makeText(App.appContext, result, Toast.LENGTH_LONG).show();
                ActivityUtils.hideLoading();
                finish();
                break;
            default:
                Toast.makeText(App.appContext, "errcode_unknown", Toast.LENGTH_LONG).show();
                ActivityUtils.hideLoading();
                finish();
                break;
        }
    }

    /**
     * Runs only after the server confirms the order. finish() only schedules the activity's end,
     * so the reporting below still runs.
     */
    private void onPaymentSuccess() {
        Toast.makeText(App.appContext, getString(R.string.pay_success), Toast.LENGTH_LONG).show();
        ActivityUtils.hideLoading();
        // Stored before BillingSucceedEvent is posted, so subscribers that read the flag see true.
        PreferenceUtils.putBoolean2("last_record_is_vip", true);
        EventBus.getDefault().post(new BillingSucceedEvent());
        finish();
        // The getExtra value (the paid product's sku) is matched against known ids to choose
        // product and revenue. Unknown ids are reported with productId "null" and revenue 0.
        String sku = SubscriptionPayHelper.INSTANCE.getExtra();
        if (sku != null) {
            String productId = "null";
            int revenue = 0;
            switch (sku) {
                case "5c2346e388a3272404800e2b":
                    productId = "year_once";
                    revenue = 258;
                    break;
                case "5c2346f888a3272404800e2c":
                    productId = "month_once";
                    revenue = 30;
                    break;
                case "5c23470b88a3272404800e2d":
                    productId = "life_time";
                    revenue = 998;
                    break;
                default:
            }

            // Example: sku "5c2346e388a3272404800e2b" reports revenue 258 with content type
            // "year_once" and the raw sku as content id, in RMB.
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put(AFInAppEventParameterName.REVENUE, revenue);
            eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, productId);
            eventValue.put(AFInAppEventParameterName.CONTENT_ID, sku);
            eventValue.put(AFInAppEventParameterName.CURRENCY, "RMB");
            AppsFlyerLib.getInstance().trackEvent(App.appContext, AFInAppEventType.PURCHASE, eventValue);
        }
    }

    private void handleResp(BaseResp baseResp) {
        // type 5: payment result, type 1: login authorization
        if (baseResp.getType() == 5) {
            startPayConfirm();
        } else if (baseResp.getType() == 1) {
            Log.e("wechat", "COMMAND_SENDAUTH");
            // Login responses are SendAuth.Resp. The code is sent to the app server, and the
            // callback hides the loading view and finishes once that is done.
            String code = ((SendAuth.Resp) baseResp).code;
            WechatLoginHelper.INSTANCE.doLoginToColorServer(this, code, () -> {
                ActivityUtils.hideLoading();
                finish();
            });
        }
    }

    private void startPayConfirm() {
        // The loading view stays up across retries and is hidden only when the confirmation
        // finally succeeds or fails.
        ActivityUtils.showLoading(this, getString(R.string.pay_loading_for_result));
        orderManager = new ConfirmOrderManager(SubscriptionPayHelper.INSTANCE.getOrderId());
        orderManager.doConfirm(confirmListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the screen closes only through the finish() calls in the result
        // paths.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
