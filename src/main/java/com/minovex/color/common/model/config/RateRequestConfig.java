/*
 * Switches controlling when the app asks the user for a rating. There is a general switch and four
 * per-trigger flags: after the second and the seventh newly finished course, after a purchase, and
 * on the second app start. The class holds values only; how the general switch combines with the
 * trigger flags is left to its callers.
 */
package com.minovex.color.common.model.config;

public class RateRequestConfig {
    /**
     * 统管总开关
     */
    private boolean rateGeneralSwitch;

    /**
     * //第二新课程结束时请求rate
     */
    private boolean requestReviewAfter2ndFinish;
    /**
     * //第7新课程结束时请求rate
     */
    private boolean requestReviewAfter7thFinish;
    /**
     * //Purchase之后请求rate
     */
    private boolean requestReviewAfterPurchase;
    /**
     * //第二次启动时请求rate
     */
    private boolean requestReviewWhen2ndStartApp;

    //是否开启总开关
    public boolean isRateGeneralSwitch() {
        return rateGeneralSwitch;
    }

    public boolean isRequestReviewAfter2ndFinish() {
        return requestReviewAfter2ndFinish;
    }

    public boolean isRequestReviewAfter7thFinish() {
        return requestReviewAfter7thFinish;
    }

    public boolean isRequestReviewAfterPurchase() {
        return requestReviewAfterPurchase;
    }

    public boolean isRequestReviewWhen2ndStartApp() {
        return requestReviewWhen2ndStartApp;
    }
}
