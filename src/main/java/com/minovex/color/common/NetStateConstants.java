/*
 * Builds the network-state broadcast action once, as the package name App reports followed by
 * ".NETSTATECHANGE".
 */
package com.minovex.color.common;

import com.minovex.color.App;

public interface NetStateConstants {

    String NET_STATE_CHANGE_ACTION = App.getAppPackageName() + ".NETSTATECHANGE";

}
