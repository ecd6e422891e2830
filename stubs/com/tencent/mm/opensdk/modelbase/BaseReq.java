// Stand-in of the WeChat OpenSDK for this build: a request the app sends to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();

    /** Whether the request carries what WeChat needs to act on it. */
    public abstract boolean checkArgs();
}
