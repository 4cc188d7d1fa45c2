package com.fenvevan.flowsdk.api;

import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;

/**
 * The result of GroMoreAdUtil.loadSplash; a loaded ad is passed back to showSplash.
 */
public interface LoadSplashAdCallback {
    void onSplashAdLoadFail(int code, String msg);

    void onSplashAdLoadSuccess(int code, GMSplashAd splashAd);

    /**
     * A timeout carries no code or message, unlike a load failure.
     */
    void onAdLoadTimeout();
}
