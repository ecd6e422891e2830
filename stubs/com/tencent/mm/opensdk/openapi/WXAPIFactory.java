// Stand-in of the WeChat OpenSDK (com.tencent.mm.opensdk:wechat-sdk-android-without-mta) for this
// build, which no reachable registry serves. The IWXAPI made here plays the WeChat app on this
// machine: sendReq answers at once by starting the app's entry activity
// (<package>.wxapi.WXEntryActivity for sign-in, <package>.wxapi.WXPayEntryActivity for pay) with
// the answer in the intent, which handleIntent turns into onResp. A sign-in is granted with an
// authorisation code made here for the WeChat account signed in to this stand-in (see
// signInForTest); a payment always ends as cancelled by the user (unpaid).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class WXAPIFactory {

    /** The WeChat account signed in to this stand-in: openid, nickname, headimgurl ("" for none). */
    private static String[] account;

    private WXAPIFactory() {
    }

    /**
     * Signs an account in to this stand-in of the WeChat app. Without it, the account is one of
     * this device: a random openid kept in the stand-in's preferences, named after it.
     */
    public static synchronized void signInForTest(String openId, String nickname, String headImgUrl) {
        account = new String[]{openId, nickname, headImgUrl};
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI(context.getApplicationContext(), appId);
    }

    private static class StandInWXAPI implements IWXAPI {
        private final Context context;
        private String appId;

        StandInWXAPI(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return appId != null;
        }

        @Override
        public boolean isWXAppInstalled() {
            // This stand-in is the WeChat app.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (appId == null || req == null || !req.checkArgs()) {
                return false;
            }
            BaseResp resp;
            String entryActivity;
            if (req instanceof SendAuth.Req) {
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.errCode = BaseResp.ErrCode.ERR_OK;
                authResp.code = newAuthCode(context);
                authResp.state = ((SendAuth.Req) req).state;
                resp = authResp;
                entryActivity = ".wxapi.WXEntryActivity";
            } else if (req instanceof PayReq) {
                PayResp payResp = new PayResp();
                payResp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                payResp.prepayId = ((PayReq) req).prepayId;
                payResp.extData = ((PayReq) req).extData;
                resp = payResp;
                entryActivity = ".wxapi.WXPayEntryActivity";
            } else {
                return false;
            }
            resp.transaction = req.transaction;
            resp.openId = req.openId;

            Bundle extras = new Bundle();
            resp.toBundle(extras);
            String packageName = context.getPackageName();
            Intent intent = new Intent()
                    .setClassName(packageName, packageName + entryActivity)
                    .putExtras(extras)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getExtras() == null) {
                return false;
            }
            Bundle extras = intent.getExtras();
            switch (extras.getInt(BaseResp.KEY_TYPE)) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    handler.onResp(new SendAuth.Resp(extras));
                    return true;
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    handler.onResp(new PayResp(extras));
                    return true;
                default:
                    return false;
            }
        }

        /**
         * A one-time code that carries the signed-in account, so the stand-in of the app's server
         * can play WeChat's code exchange: base64url of {"openid","nickname","headimgurl","nonce"}.
         */
        private static String newAuthCode(Context context) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder nonce = new StringBuilder();
            for (byte b : bytes) {
                nonce.append(String.format("%02x", b));
            }
            synchronized (WXAPIFactory.class) {
                if (account == null) {
                    SharedPreferences prefs = context.getSharedPreferences("wechat_standin", Context.MODE_PRIVATE);
                    String openId = prefs.getString("openid", null);
                    if (openId == null) {
                        openId = "o" + nonce.substring(0, 27);
                        prefs.edit().putString("openid", openId).apply();
                    }
                    account = new String[]{openId, "WeChat " + openId.substring(1, 5), ""};
                }
                try {
                    String json = new JSONObject().put("openid", account[0]).put("nickname", account[1])
                            .put("headimgurl", account[2]).put("nonce", nonce).toString();
                    return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                            Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
