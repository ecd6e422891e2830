// Stand-in of the WeChat OpenSDK for this build: a WeChat Pay order to pay (its arguments come from
// the app's server).
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }

    @Override
    public boolean checkArgs() {
        for (String arg : new String[]{appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign}) {
            if (arg == null || arg.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
