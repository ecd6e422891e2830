// Stand-in of the WeChat OpenSDK (com.tencent.mm.opensdk:wechat-sdk-android-without-mta) for this
// build, which no reachable registry serves. The IWXAPI made here plays the WeChat app on this
// machine: sendReq answers at once by starting the app's entry activity
// (<package>.wxapi.WXEntryActivity for sign-in, <package>.wxapi.WXPayEntryActivity for pay) with
// the answer in the intent, which handleIntent turns into onResp. A sign-in is granted with an
// authorisation code made here; a payment always ends as cancelled by the user (unpaid).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.security.SecureRandom;

public class WXAPIFactory {

    private WXAPIFactory() {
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
                authResp.code = newAuthCode();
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

        private static String newAuthCode() {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder code = new StringBuilder();
            for (byte b : bytes) {
                code.append(String.format("%02x", b));
            }
            return code.toString();
        }
    }
}
