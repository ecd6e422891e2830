// Stand-in of the WeChat OpenSDK for this build: WeChat's answer to a request, carried to the app's
// entry activity in the extras of an intent.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    /**
     * These keys belong to this stub alone and are not the ones the OpenSDK writes, so fromBundle
     * only reads back bundles that this toBundle filled.
     */
    public static final String KEY_TYPE = "wxapi_standin_type";
    private static final String KEY_ERR_CODE = "wxapi_standin_err_code";
    private static final String KEY_ERR_STR = "wxapi_standin_err_str";
    private static final String KEY_TRANSACTION = "wxapi_standin_transaction";
    private static final String KEY_OPEN_ID = "wxapi_standin_open_id";

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
        bundle.putString(KEY_ERR_STR, errStr);
        bundle.putString(KEY_TRANSACTION, transaction);
        bundle.putString(KEY_OPEN_ID, openId);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
        errStr = bundle.getString(KEY_ERR_STR);
        transaction = bundle.getString(KEY_TRANSACTION);
        openId = bundle.getString(KEY_OPEN_ID);
    }
}
