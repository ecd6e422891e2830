// Stand-in of the AppsFlyer SDK for this build: names of in-app events.
package com.appsflyer;

public interface AFInAppEventType {
    String PURCHASE = "af_purchase";
}
