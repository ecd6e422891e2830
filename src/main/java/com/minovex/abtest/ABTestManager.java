package com.minovex.abtest;

import android.content.Context;
import android.util.Log;

import com.minovex.abtest.model.ABTestData;
import com.minovex.abtest.model.ABTestInitTask;
import com.minovex.abtest.model.ABTestSettings;

/**
 * Entry point of the A/B test library. init gives this install its stable group id and loads the
 * experiments at once (the last server answer cached on disk, else the bundled asset), so the data
 * can be read right after init; then the A/B server is asked in the background and its answer
 * replaces the data and the disk cache.
 */
public class ABTestManager {

    private static final String TAG = "ABTestManager";
    private static ABTestManager instance;

    private ABTestData data;

    public interface InitListener {
        /**
         * Runs on the main thread once the server request has ended, with the data in use.
         */
        void onInitSuccess(ABTestData data);

        /**
         * Runs on the main thread when the server could not be reached; the cached or bundled data
         * stays in use.
         */
        void onInitFailure();
    }

    private ABTestManager() {
    }

    public static synchronized ABTestManager getInstance() {
        if (instance == null) {
            instance = new ABTestManager();
        }
        return instance;
    }

    public void init(ABTestSettings settings) {
        if (!settings.checkNecessaryParams()) {
            Log.e(TAG, "init: a context and a default config file name are required");
            return;
        }
        Context context = settings.getContext();
        data = new ABTestData();
        data.loadOrGenerateGroupId(context);
        data.loadDataFromAssetsOrDisk(context, settings.getDefaultConfigFileName());
        new ABTestInitTask(data).execute(settings);
    }

    /**
     * Null before init.
     */
    public ABTestData getAbTestData() {
        return data;
    }

    /**
     * The string under key in the experiment of this category, or null when there is none.
     */
    public String getStringValue(String category, String key) {
        return data.getString(category, key);
    }
}
