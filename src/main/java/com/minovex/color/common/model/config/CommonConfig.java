/*
 * Configuration sent by the server and turned into this object by NetworkConfigManager through
 * JsonUtils.fromJson. It has getters only, so its values come from deserializing the response.
 * NetworkConfigManager adopts a new copy only when configVersion is above 0, and it sends the held
 * version back as the configVersion request parameter.
 */
package com.minovex.color.common.model.config;

/**
 * 下发配置
 * */
public class CommonConfig {
    //距离上次quit显示时间的间隔
    private int quitReasonInterval;
    //什么天显示quit dialog
    private int quitReasonStart;
    //后台版本
    private int configVersion;
    /**
     * Nested review-prompt switches, exposed through getRateRequestConfig.
     */
    private RateRequestConfig rateRequest;

    //是否启动动画需要现实订阅页
    private boolean showSplashSubscription;
    //是否显示正念，免费试用
    private boolean meditationFreeTrial;


    public int getQuitReasonInterval() {
        return quitReasonInterval;
    }

    public int getQuitReasonStart() {
        return quitReasonStart;
    }

    public int getConfigVersion() {
        return configVersion;
    }

    public RateRequestConfig getRateRequestConfig() {
        return rateRequest;
    }

    public boolean isShowSplashSubscription() {
        return showSplashSubscription;
    }

    public boolean isMeditationFreeTrial() {
        return meditationFreeTrial;
    }
}
