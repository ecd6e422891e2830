/*
 * Requests one discover tab (package, single or sound) from the discover endpoint through
 * readData. It can also read the last sound-tab response back from HttpCache without a network
 * call.
 */
package com.minovex.color.model.meditation;

import com.minovex.color.App;
import com.minovex.color.common.data.PeaceConfig;
import com.minovex.color.common.http.request.HttpRequest;
import com.minovex.color.common.recommend.HttpCache;
import com.minovex.color.model.sound.MeditationSoundData;
import com.minovex.color.utils.display.JsonUtils;

public class MeditationManager extends HttpRequest {

    public MeditationManager() {
        super("/peace/v1/discover", true);
    }

    public void getData(String tab, DataCallback callback) {
        // Clearing first drops any earlier tab value, so each call sends only its own tab.
        mParams.clear();
        mParams.put("tab", tab);
        readData(mParams, callback);
    }

    public void getPackageData(DataCallback callback) {
        getData("package", callback);
    }

    public void getSinglesData(DataCallback callback) {
        getData("single", callback);
    }

    public void getSoundData(DataCallback callback) {
        getData("sound", callback);
    }

    public static MeditationSoundData getSoundDataFromLocal() {
        try {
            // The key is rebuilt by hand as the base URL plus the sound-tab query. It must match
            // the key under which the sound response was cached.
            String json = HttpCache.getInstance(App.appContext).getCache(PeaceConfig.getApiBaseUrl() + "/peace/v1/discover?tab=sound", false);
            return JsonUtils.fromJson(json, MeditationSoundData.class);
        } catch (Exception e) {
            // Any read or parse failure is logged and yields null.
            e.printStackTrace();
            return null;
        }
    }
}
