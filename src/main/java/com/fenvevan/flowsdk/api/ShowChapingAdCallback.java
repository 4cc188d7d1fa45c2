package com.fenvevan.flowsdk.api;

import com.bytedance.msdk.api.AdError;

/**
 * Events of an interstitial shown by GroMoreAdUtil.showChapingAd.
 */
public interface ShowChapingAdCallback {
    /**
     * onError carries only a message; show failures come through onInterstitialShowFail with the
     * AdError.
     */
    void onError(String msg);

    void onInterstitialShow();

    void onInterstitialShowFail(AdError adError);

    void onInterstitialAdClick();

    void onInterstitialClosed();

    void onAdOpened();

    void onAdLeftApplication();
}
