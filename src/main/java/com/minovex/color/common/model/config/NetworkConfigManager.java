package com.minovex.color.common.model.config;

import android.content.Context;

import com.minovex.color.App;
import com.minovex.color.common.CommonDataManager;
import com.minovex.color.common.http.request.HttpRequest;
import com.minovex.color.utils.display.JsonUtils;
import com.minovex.color.utils.io.StreamUtils;

public class NetworkConfigManager extends HttpRequest {
    public NetworkConfigManager() {
        super(System.getProperty("peace.server", "https://config-api.example") + "/matrix/clientConfig/getConfig", true);
    }

    /**
     * Sends the version of the config already held. If none is loaded yet, or reading it throws,
     * it sends "1".
     */
    public void getNetworkConfig() {
        String version;
        try {
            version = String.valueOf(CommonDataManager.getInstance().getConfig().getConfigVersion());
        } catch (Exception e) {
            version = "1";
        }
        mParams.put("configVersion", version);
        readData(mParams, new DataCallback() {
            @Override
            public void onDataSuccess(boolean fromCache, String data) {
                CommonConfig config = JsonUtils.fromJson(data, CommonConfig.class);
                // Only a version above 0 is accepted. It replaces the config in memory and is
                // saved to commonConfig.json in private storage. The connection is built with
                // cacheEnabled true, so this may run first with cached data and then with fresh
                // data.
                if (config != null && config.getConfigVersion() > 0) {
                    CommonDataManager.getInstance().setConfig(config);
                    try {
                        StreamUtils.writeString(data, App.appContext.openFileOutput("commonConfig.json", Context.MODE_PRIVATE));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Failures and cancels are ignored, and the config held before stays in use.
            @Override
            public void onDataCancel(String error) {

            }

            @Override
            public void onDataFailed(String error) {

            }
        });
    }
}
