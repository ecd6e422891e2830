/*
 * Holds the options for an initialization run, with setters that return this so calls can be
 * chained. Only the context and the default config file name are checked by checkNecessaryParams.
 * The debug flag and the listener are optional.
 */
package com.minovex.abtest.model;

import android.content.Context;

import com.minovex.abtest.ABTestManager;

public class ABTestSettings {
    private boolean isDebug;
    private Context context;
    private String defaultConfigFileName;
    private ABTestManager.InitListener initListener;

    public ABTestSettings setContext(Context context) {
        this.context = context;
        return this;
    }

    public ABTestSettings setInitListener(ABTestManager.InitListener initListener) {
        this.initListener = initListener;
        return this;
    }

    public ABTestSettings setDebug(boolean debug) {
        isDebug = debug;
        return this;
    }

    public ABTestSettings setDefaultConfigFileName(String defaultConfigFileName) {
        this.defaultConfigFileName = defaultConfigFileName;
        return this;
    }

    /**
     * Returns false if either the context or the default config file name is null. The listener
     * and the debug flag are never checked.
     */
    public boolean checkNecessaryParams() {
        if (context == null) {
            return false;
        }
        if (defaultConfigFileName == null) {
            return false;
        }
        return true;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public Context getContext() {
        return context;
    }

    public ABTestManager.InitListener getInitListener() {
        return initListener;
    }

    public String getDefaultConfigFileName() {
        return defaultConfigFileName;
    }
}
